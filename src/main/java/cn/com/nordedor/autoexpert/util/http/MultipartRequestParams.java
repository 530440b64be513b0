/*
 * Holds one MultipartEntity for its whole life. Fields and the listener go straight into it, and
 * both getters return that same object, so files added later through getMultipartEntity are also
 * sent.
 */
package cn.com.nordedor.autoexpert.util.http;

import org.apache.http.HttpEntity;

/**
 * multipart请求的字段；getEntity()与getMultipartEntity()是同一个对象，之后加入的文件也会写出
 */
public class MultipartRequestParams {

    private final MultipartEntity multipartEntity = new MultipartEntity();

    public void put(String key, String value) {
        multipartEntity.addPart(key, value);
    }

    public void setProgressResponseListener(ProgressResponseListener listener) {
        multipartEntity.setProgressResponseListener(listener);
    }

    public HttpEntity getEntity() {
        return multipartEntity;
    }

    public MultipartEntity getMultipartEntity() {
        return multipartEntity;
    }
}
