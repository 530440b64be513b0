package cn.com.nordedor.autoexpert.exception;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * File helpers and the app log. The log is written once a log directory is set, which GlobalVariable
 * does at start (the application's log path); before that saveLog is silent. saveLog is called from
 * Volley's network thread as well as the main thread, so it is synchronized and never throws.
 */
public class FileUtil {
    private static final String TAG = "autoexpert";
    private static final String LOG_FILE = "autoexpert.log";
    private static String sLogDir = null;

    /** Turns the log on: logcat plus a file in this directory. */
    public static synchronized void setLogDir(String dir) {
        sLogDir = dir;
    }

    public static synchronized void saveLog(String msg) {
        if (sLogDir == null) {
            return;
        }
        Log.d(TAG, String.valueOf(msg));
        FileWriter writer = null;
        try {
            File dir = new File(sLogDir);
            dir.mkdirs();
            File file = new File(dir, LOG_FILE);
            writer = new FileWriter(file, true);
            writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())
                    + " " + msg + "\n");
        } catch (IOException e) {
            Log.w(TAG, "saveLog failed: " + e);
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isFileExist(String dir, String fileName) {
        return new File(dir, fileName).exists();
    }

    public static String getTimeFileName() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    /** A name ending in "/" creates that directory; otherwise an empty file (with its parents). */
    public static void createFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        if (name.endsWith(File.separator)) {
            file.mkdirs();
        } else {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
    }
}
