/*
 * Shows short toasts with either a given text or a fixed message picked by an error code. Calls
 * from any thread end up on the main looper.
 */
package cn.com.nordedor.autoexpert.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示信息（Toast）。任何线程都可调用，显示总在主线程
 */
public class MessageDialog {

    /** 服务器返回异常 */
    private static final int CODE_SERVER_ERROR = 1;
    /** 网络无响应 */
    private static final int CODE_NETWORK_ERROR = 2;

    private final Context mContext;
    /**
     * Bound to the main looper, so calls from background threads can post the toast there.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public MessageDialog(Context context) {
        mContext = context;
    }

    public void showDialogMessage(final String message) {
        // On the main thread the toast shows at once. From other threads it is posted, so it
        // appears after the call has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Codes other than 1 and 2 show nothing.
     */
    public void showDialogMessage(int code) {
        if (code == CODE_SERVER_ERROR) {
            showDialogMessage("服务器异常，请稍后再试");
        } else if (code == CODE_NETWORK_ERROR) {
            showDialogMessage("网络连接失败，请检查网络设置");
        }
    }
}
