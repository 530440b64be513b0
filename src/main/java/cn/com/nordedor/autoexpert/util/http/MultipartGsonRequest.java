/*
 * GsonRequest subclass that sends a multipart body. It passes null params to the parent, so the
 * parent builds the form fields. getBody copies every field from getParams into a
 * MultipartRequestParams, attaches the progress listener, adds each file under one part name and
 * writes the entity into a byte array. httpEntity is set only inside getBody, so
 * getBodyContentType relies on getBody having run first.
 */
package cn.com.nordedor.autoexpert.util.http;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;

public class MultipartGsonRequest<T> extends GsonRequest<T> {

    private FileProgressResponseListener fileProgressResponseListener;
    private MultipartRequestParams params = null;
    private HttpEntity httpEntity = null;
    MultipartEntity multipartEntity;
    private List<File> mFileParts;
    private String mFilePartName;
    /**
     * Holds the flag of the file currently being added; it is overwritten on each loop pass.
     */
    private boolean isLast;


    public MultipartGsonRequest(Context c, int method, String url, Class<T> clazz, Response.Listener<T> listener, GsonErrorListener errorListener, MultipartRequestParams params) {
        // This constructor has no progress listener, so null is attached in getBody.
        super(c, method, url, clazz, listener, errorListener, null);
        this.params = params;
    }

    public MultipartGsonRequest(Context c, int method, String url, Class<T> clazz, Response.Listener<T> listener, GsonErrorListener errorListener, FileProgressResponseListener fileProgressResponseListener, MultipartRequestParams params) {
        super(c, method, url, clazz, listener, errorListener, null);
        this.params = params;
        this.fileProgressResponseListener = fileProgressResponseListener;
    }

    public MultipartGsonRequest(Context c, int method, String url, Class<T> clazz, Response.Listener<T> listener, GsonErrorListener errorListener, FileProgressResponseListener fileProgressResponseListener, String filePartName, List<File> fileParts, MultipartRequestParams params) {
        // The only constructor that sets files; with the other two, buildMultipartEntity adds
        // nothing.
        super(c, method, url, clazz, listener, errorListener, null);
        this.mFilePartName = filePartName;
        this.mFileParts = fileParts;
        this.params = params;
        this.fileProgressResponseListener = fileProgressResponseListener;
    }

    private void buildMultipartEntity(MultipartRequestParams params) {
        // A null or empty file list leaves the entity with form fields only.
        if (mFileParts != null && mFileParts.size() > 0) {
            int index = 0;
            for (File file : mFileParts) {
                // Only the final file is flagged as last: with three files the flags are false,
                // false, true.
                if (index < mFileParts.size() - 1) {
                    isLast = false;
                } else {
                    isLast = true;
                }
                params.getMultipartEntity().addPart(mFilePartName, file, isLast);
                index++;
            }
            // The total content length after all files are added is logged together with the file
            // count.
            long l = params.getMultipartEntity().getContentLength();
            Log.i("YanZi-volley", mFileParts.size() + "个，长度：" + l);
        }
    }

    /**
     * Returns the raw POST or PUT body to be sent.
     *
     * @throws AuthFailureError in the event of auth failure
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null params gets an empty MultipartRequestParams, so the form fields still have
        // somewhere to go.
        if (params == null) {
            params = new MultipartRequestParams();
        }
        // The listener may be null when the first constructor was used.
        params.setProgressResponseListener(fileProgressResponseListener);
        //将请求参数添加到params里面
        for (String s : getParams().keySet()) {
            params.put(s, getParams().get(s));
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        if (params != null) {
            // httpEntity is taken before the files are added by buildMultipartEntity.
            httpEntity = params.getEntity();
            buildMultipartEntity(params);
            try {
                // An IOException fails the request instead of returning a partial or empty body.
                httpEntity.writeTo(bos);
            } catch (IOException e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }
        return bos.toByteArray();
    }

    /**
     * Returns the content type of the POST or PUT body.
     */
    @Override
    public String getBodyContentType() {
        // Throws NullPointerException if it is called before getBody has set httpEntity.
        return httpEntity.getContentType().getValue();
    }

    private static class FileWrapper {
        public InputStream inputStream;
        public String fileName;
        public String contentType;

        public FileWrapper(InputStream inputStream, String filename, String contentType) {
            this.inputStream = inputStream;
            this.fileName = filename;
            this.contentType = contentType;
        }

        public String getFileName() {
            // A null file name becomes "nofilename".
            return (fileName != null) ? fileName : "nofilename";
        }

    }


}
