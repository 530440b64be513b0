/*
 * Dialog with a text field prefilled with the given name. Confirm passes the raw text, untrimmed
 * and possibly empty, to the confirm listener and then dismisses. The cancel button calls cancel()
 * rather than dismiss(). That way it reaches the cancel listener once through the same
 * OnCancelListener that handles back and outside touches.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cn.com.nordedor.autoexpert.R;

/**
 * Edits the name used on ask-price forms. The field starts with the current name; confirm hands
 * the typed text (blank included) to the listener.
 */
public class ModifyAskPriceNameDialog extends Dialog {

    private EditText contentET;
    private OnConfirm2ClickListener mConfirmListener;
    private OnCancel2ClickListener mCancelListener;

    public interface OnConfirm2ClickListener {
        void onConfirmClickListener(String input);
    }

    public interface OnCancel2ClickListener {
        void onCancelClickListener();
    }

    public ModifyAskPriceNameDialog(Context context, String name,
            OnConfirm2ClickListener confirmListener, OnCancel2ClickListener cancelListener) {
        super(context, R.style.cornersDialog1);
        this.mConfirmListener = confirmListener;
        this.mCancelListener = cancelListener;

        View view = View.inflate(context, R.layout.modify_askprice_name_dialog_layout, null);
        contentET = (EditText) view.findViewById(R.id.contentET);
        contentET.setText(name);
        // Puts the cursor after the prefilled name, so for "Li" it sits at 2 and typing appends.
        contentET.setSelection(contentET.getText().length());

        view.findViewById(R.id.confirmTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() does not go through the OnCancelListener, so confirming never also
                // reports a cancel.
                mConfirmListener.onConfirmClickListener(contentET.getText().toString());
                dismiss();
            }
        });
        view.findViewById(R.id.cancelTV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so the OnCancelListener below runs and the
                // cancel listener is told.
                cancel();
            }
        });
        // Back, an outside touch and the cancel button all end here.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mCancelListener.onCancelClickListener();
            }
        });
        setContentView(view);
    }
}
