/*
 * Builds a multipart/form-data body for Apache HttpClient. Text fields are written first in
 * insertion order, then each file with a guessed content type, then the closing boundary.
 * getContentLength computes the byte count in advance from the same header builders that writeTo
 * uses, so the two must change together. While file bytes stream out, a running total across all
 * files goes to the optional progress listener.
 */
package cn.com.nordedor.autoexpert.util.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * multipart/form-data 请求体：文字字段（同名覆盖）在前，文件在后，结尾总是写结束分隔线。
 * 写出文件时把已写的文件字节数报给进度监听。
 */
public class MultipartEntity implements HttpEntity {

    private static final String CRLF = "\r\n";

    /**
     * A random value per instance keeps it unlikely to appear inside field data; every part and
     * the Content-Type header use this same string.
     */
    private final String boundary = "----AutoExpert" + UUID.randomUUID().toString().replace("-", "");
    /**
     * Insertion order sets write order; putting an existing name replaces its value but keeps its
     * first position.
     */
    private final Map<String, String> stringParts = new LinkedHashMap<String, String>();
    /**
     * Parallel to files: index i in both lists describes one part.
     */
    private final List<String> fileNames = new ArrayList<String>();
    private final List<File> files = new ArrayList<File>();
    private ProgressResponseListener listener;

    public void addPart(String name, String value) {
        stringParts.put(name, value);
    }

    /**
     * isLast不再需要：结束分隔线在writeTo最后统一写出
     */
    public void addPart(String name, File file, boolean isLast) {
        // Unlike text fields, repeated names are kept, and each call adds another file part.
        fileNames.add(name);
        files.add(file);
    }

    public void setProgressResponseListener(ProgressResponseListener listener) {
        this.listener = listener;
    }

    private byte[] stringPartBytes(String name, String value) {
        return bytes("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"" + CRLF
                + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
                + value + CRLF);
    }

    private byte[] fileHeadBytes(String name, File file) {
        // A null guess falls back to application/octet-stream.
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return bytes("--" + boundary + CRLF
                + "Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + file.getName() + "\"" + CRLF
                + "Content-Type: " + (type != null ? type : "application/octet-stream") + CRLF
                + "Content-Transfer-Encoding: binary" + CRLF + CRLF);
    }

    private byte[] endBytes() {
        return bytes("--" + boundary + "--" + CRLF);
    }

    private static byte[] bytes(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public long getContentLength() {
        // Must match writeTo byte for byte: the same builders give UTF-8 byte lengths, and each
        // file adds its size plus the CRLF written after it (two ASCII chars, so two bytes).
        long length = endBytes().length;
        for (Map.Entry<String, String> e : stringParts.entrySet()) {
            length += stringPartBytes(e.getKey(), e.getValue()).length;
        }
        for (int i = 0; i < files.size(); i++) {
            length += fileHeadBytes(fileNames.get(i), files.get(i)).length + files.get(i).length() + CRLF.length();
        }
        return length;
    }

    @Override
    public Header getContentType() {
        return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        for (Map.Entry<String, String> e : stringParts.entrySet()) {
            out.write(stringPartBytes(e.getKey(), e.getValue()));
        }
        // Not reset per file, so two files of 10 and 5 bytes report 10, then 15.
        long transferred = 0;
        byte[] buffer = new byte[8192];
        for (int i = 0; i < files.size(); i++) {
            out.write(fileHeadBytes(fileNames.get(i), files.get(i)));
            InputStream in = new FileInputStream(files.get(i));
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    transferred += len;
                    if (listener != null) {
                        listener.transferred(transferred);
                    }
                }
            } finally {
                in.close();
            }
            // Ends the file data before the next boundary; getContentLength counts these two
            // bytes.
            out.write(bytes(CRLF));
        }
        out.write(endBytes());
        out.flush();
    }

    @Override
    public boolean isRepeatable() {
        // Each writeTo rebuilds the headers from the fields and reopens the files, so the body can
        // be written again.
        return true;
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public boolean isStreaming() {
        return false;
    }

    @Override
    public Header getContentEncoding() {
        return null;
    }

    @Override
    public InputStream getContent() {
        throw new UnsupportedOperationException("use writeTo");
    }

    @Override
    public void consumeContent() {
    }
}
