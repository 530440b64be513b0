package cn.com.nordedor.autoexpert.widget;

import android.app.Dialog;
import android.content.Context;

import cn.com.nordedor.autoexpert.R;

/**
 * Loading indicator shown over a screen while a request runs.
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context) {
        super(context, R.style.customProgressDialog);
        setContentView(R.layout.custom_progress_dialog_layout);
    }

    /**
     * true: Back or a touch outside cancels it; false: it stays until dismiss() is called.
     */
    public void setTouchAble(boolean touchAble) {
        setCancelable(touchAble);
        setCanceledOnTouchOutside(touchAble);
    }
}
