/*
 * Callbacks for one Luban.launch: onStart, then onSuccess or onError.
 */
package cn.com.nordedor.autoexpert.util.luban;

import java.io.File;

/**
 * 压缩回调，都在主线程
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
