package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import cn.com.nordedor.autoexpert.R;

/**
 * Notice dialog built from a layout with a confirm button (R.id.confirmTV) and optionally a
 * cancel button (R.id.cancelTV). Either button closes it.
 */
public class ExposeDialog extends Dialog {

    private OnConfirm2ClickListener mConfirmListener;

    public interface OnConfirm2ClickListener {
        void onConfirmClick(String exposeString);
    }

    public ExposeDialog(Context context, OnConfirm2ClickListener confirmListener) {
        this(context, R.layout.expose_dialog_layout, confirmListener);
    }

    public ExposeDialog(Context context, int layoutResId, OnConfirm2ClickListener confirmListener) {
        super(context, R.style.cornersDialog1);
        this.mConfirmListener = confirmListener;
        View view = View.inflate(context, layoutResId, null);
        view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mConfirmListener != null) {
                    // None of the layouts has an input, so there is no text to hand on.
                    mConfirmListener.onConfirmClick("");
                }
            }
        });
        View cancel = view.findViewById(R.id.cancelTV);
        if (cancel != null) { // tip layouts have only the confirm button
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        setContentView(view);
    }
}
