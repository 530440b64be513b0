package cn.com.nordedor.autoexpert.dialog;

import android.content.Context;

/**
 * 预约保险dialog (QuoteDetailActivity): the dealer ask dialog under its own name.
 */
public class InsuranceDialog extends SendAskPriceForDealerDialog {

	public InsuranceDialog(Context context, String contentText,
			String confirmText, String cancelText, OnConfirm2ClickListener confirmListener, 
			OnCancel2ClickListener cancelListener) {
		super(context, contentText, confirmText, cancelText, confirmListener, cancelListener);
	}
}
