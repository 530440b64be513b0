/*
 * Dialog showing the given days text, with a confirm button labelled "立即登录" for an anonymous user
 * or "我知道了" otherwise, and a cancel button. Each button calls its own listener and then dismisses.
 * Every dismissal, whether by a button or by any other route, reports through the dismiss-state
 * listener whether confirm caused it. All three listeners are called without a null check, so they
 * must be supplied.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

/**
 * Shown on the discussion list the first time a day: how many days the user has come. An
 * anonymous user is offered the login instead of a plain acknowledgement.
 */
public class DiscussLoginDayDialog extends Dialog {

    /**
     * Set only by the confirm click, so the dismiss listener reports false for cancel, back or any
     * other dismissal.
     */
    private boolean bConfirm = false;
    private OnConfirm2ClickListener mConfirmListener;
    private OnCancel2ClickListener mCancelListener;

    public interface OnConfirm2ClickListener {
        void onConfirmClickListener();
    }

    public interface OnCancel2ClickListener {
        void onCancelClickListener();
    }

    public interface OnDismiss2StateListener {
        void onDismissStateListener(boolean isConfirm);
    }

    public DiscussLoginDayDialog(Activity context, String days, boolean isAnony,
            OnConfirm2ClickListener confirmListener, OnCancel2ClickListener cancelListener,
            final OnDismiss2StateListener dismissStateListener) {
        super(context, R.style.cornersDialog1);
        this.mConfirmListener = confirmListener;
        this.mCancelListener = cancelListener;

        View view = View.inflate(context, R.layout.discuss_login_day_dialog_layout, null);
        ((TextView) view.findViewById(R.id.daysTV)).setText(days);
        TextView confirmTV = (TextView) view.findViewById(R.id.confirmTV);
        confirmTV.setText(isAnony ? "立即登录" : "我知道了");
        confirmTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before dismiss(), because the dismiss callback reads it.
                bConfirm = true;
                mConfirmListener.onConfirmClickListener();
                dismiss();
            }
        });
        view.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCancelListener.onCancelClickListener();
                dismiss();
            }
        });
        // Runs after every dismissal, including the ones the two buttons trigger, so callers get
        // exactly one state report per close.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dismissStateListener.onDismissStateListener(bConfirm);
            }
        });
        setContentView(view);
    }
}
