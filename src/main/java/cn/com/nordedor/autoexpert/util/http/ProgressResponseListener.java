/*
 * Callback that receives transferred byte counts; FileProgressResponseListener implements it.
 */
package cn.com.nordedor.autoexpert.util.http;

public interface ProgressResponseListener {
    void transferred(long num);
}
