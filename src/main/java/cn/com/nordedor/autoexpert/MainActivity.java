/*
 * Launch screen that runs a fixed chain: an AsyncTask opens DBHelper off the main thread, its
 * completion sends the version request, and the response or failure calls startNext, which picks
 * the guide or the home screen. The destroyed flag and the request cancellation in onDestroy stop
 * that chain once the screen is gone. When the response asks for a database update, a detached
 * thread downloads, unpacks and applies it while navigation goes on without waiting.
 */
package cn.com.nordedor.autoexpert;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import cn.com.nordedor.autoexpert.beans.VersionBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Launcher. Prepares the bundled car database, asks the server for the version answer, then opens
 * GuideActivity (first run or after an upgrade) or HomeActivity.
 */
public class MainActivity extends Activity {
    private static final String LOGTAG = "MainActivity:";
    /**
     * Request code that lets onActivityResult recognise the guide's result.
     */
    private static final int REQUEST_GUIDE = 1;
    /**
     * Set in onDestroy and checked when the database task completes, so no request is sent for a
     * finished screen.
     */
    private boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        new PrepareDataBaseTask().execute();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        // Drops pending requests queued under this activity, so their listeners cannot start
        // another screen after it is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The guide either opened HomeActivity itself or was left with back (SYSTEM_EXIT): the
        // launcher closes in both cases.
        if (REQUEST_GUIDE == requestCode) {
            finish();
        }
    }

    /**
     * getInstance copies autodata.db from the assets on first use (createDataBase).
     */
    private class PrepareDataBaseTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            // Called only for its side effect of creating the helper; it runs off the main thread
            // because the first call may copy the database file.
            DBHelper.getInstance(getApplicationContext());
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!destroyed) {
                requestVersion();
            }
        }
    }

    /**
     * Waits for the answer, because HomeActivity reads isNewsHidden in onCreate. A failed request
     * keeps the stored values and goes on.
     */
    private void requestVersion() {
        Map<String, String> map = new HashMap<String, String>();
        // The stored db_version is the only parameter, and it changes only after updateDataBase
        // has applied an update.
        map.put("db_version", SharedPreferencesManager.getInstance().getDb_version(this));
        GsonRequest<VersionBean> gsonRequest = new GsonRequest<VersionBean>(this, Request.Method.POST, ApiEndpoints.VERSION_API,
                VersionBean.class, new Response.Listener<VersionBean>() {
                    @Override
                    public void onResponse(VersionBean bean) {
                        VersionBean.VersionDataBean data = bean.getData();
                        SharedPreferencesManager.getInstance().setIsNewsHidden(MainActivity.this, data.isNewsHidden());
                        SharedPreferencesManager.getInstance().setNewUpdate(MainActivity.this, data.getUpgrade());
                        // The update runs on its own thread and startNext follows at once, so the
                        // next screen may open on the old database.
                        if (data.getDb_update()) {
                            updateDataBase(getApplicationContext(), data);
                        }
                        startNext();
                    }
                }, new GsonErrorListener() {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // A failure still moves on, so an offline start reaches the guide or the
                        // home screen with the stored flags.
                        startNext();
                    }
                }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest);
    }

    private void startNext() {
        // getShareVersionCode is -1 until GuideActivity has stored the running version.
        if (SharedPreferencesManager.getInstance().getShareVersionCode(this)
                != ((GlobalVariable) getApplication()).getVersionCode()) {
            // Started for a result, so the launcher stays until the guide returns and
            // onActivityResult finishes it; for example, a stored 12 with an installed 13 shows
            // the guide, while 13 and 13 go home.
            startActivityForResult(new Intent(this, GuideActivity.class), REQUEST_GUIDE);
        } else {
            startActivity(new Intent(this, HomeActivity.class));
            // Finished at once, so Back from the home screen does not return to the launcher.
            finish();
        }
    }

    /**
     * Downloads the newer database (a patch when the answer carries one) to DBHelper's update file,
     * unpacks its entry into the download cache where DBHelper looks for it, and applies it. Runs
     * on its own thread with the application context, so it outlives this screen.
     */
    private static void updateDataBase(final Context context, final VersionBean.VersionDataBean data) {
        new Thread() {
            @Override
            public void run() {
                VersionBean.DbPatch patch = data.getDb_patch();
                // Full and patch downloads both go to the same update file and overwrite any
                // earlier one.
                File zip = new File(DBHelper.getDBDir(context) + DBHelper.DBUpFileName);
                try {
                    // A non-null db_patch takes precedence; otherwise the full database URL is
                    // used.
                    InputStream in = new URL(patch != null ? patch.getDownload_url() : data.getDb_download_url()).openStream();
                    copy(in, zip);
                    // The cast holds because the caller passes getApplicationContext(), which is
                    // the application object.
                    unzipFirstEntry(zip, ((SosocarApplication) context).getAppDefaultCacheDownloadPath());
                    if (patch != null) {
                        DBHelper.upDataBaseForPatch(context, patch.getHash_file());
                    } else {
                        DBHelper.upDataBase(context);
                    }
                    // Stored only after the apply step returns, so a failed download or unzip
                    // leaves db_version unchanged and the next launch reports the old version
                    // again.
                    SharedPreferencesManager.getInstance().setDb_version(context, data.getDb_version());
                } catch (IOException e) {
                    FileUtil.saveLog(LOGTAG + "updateDataBase|" + e);
                }
            }
        }.start();
    }

    private static void unzipFirstEntry(File zip, String dir) throws IOException {
        ZipFile zipFile = new ZipFile(zip);
        try {
            // Only the first entry is unpacked; any further entries are ignored.
            ZipEntry entry = zipFile.entries().nextElement();
            File out = new File(dir, entry.getName());
            // Rejects entry names such as ../x whose canonical path falls outside dir; the added
            // separator also stops a sibling such as dirX from matching dir as a prefix.
            if (!out.getCanonicalPath().startsWith(new File(dir).getCanonicalPath() + File.separator)) {
                throw new IOException("Invalid entry name: " + entry.getName());
            }
            // Entry names may contain subfolders, so the parent directories are created before
            // writing.
            out.getParentFile().mkdirs();
            copy(zipFile.getInputStream(entry), out);
        } finally {
            zipFile.close();
        }
    }

    private static void copy(InputStream in, File file) throws IOException {
        // Creates or truncates the file; both streams are closed in finally, so callers hand
        // ownership of in to this method.
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int length;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            out.close();
            in.close();
        }
    }
}
