/*
 * Shows the ask-price prompt for a dealer, with confirm and cancel buttons. InsuranceDialog reuses
 * it unchanged. For each of the content, confirm and cancel texts, a non-blank constructor
 * argument wins; otherwise the text comes from the ask-more list in SharedPreferencesManager. Each
 * button calls its listener if one is present and then dismisses the dialog. There is no
 * dismiss-state callback.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 说明: 针对经销商的提交询底价dialog
 * 
 */
public class SendAskPriceForDealerDialog extends Dialog {
	
	private Context mContext;
	private TextView contentTV;
	private TextView confirmTV;
	private TextView cancelTV;
	
	private String mContentText = "";
	private String mCancelText = "";
	private String mConfirmText = "";
	
	private OnConfirm2ClickListener mConfirmListener;
	private OnCancel2ClickListener mCancelListener;
	
	/**
	 * Read once per initView from SharedPreferencesManager, and used only for the texts the caller
	 * left blank.
	 */
	private List<String> localText;
	
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener();
	}
	
	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}

	
	public SendAskPriceForDealerDialog(Context context, String contentText,
			String confirmText, String cancelText, OnConfirm2ClickListener confirmListener, 
			OnCancel2ClickListener cancelListener) {
		super(context, R.style.cornersDialog1);
		this.mContext = context;
		this.mContentText = contentText;
		this.mCancelText = cancelText;
		this.mConfirmText = confirmText;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		initView(R.layout.send_askprice_for_dealer_dialog_layout);
	}
	
	private void initView(int layoutID) {
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(layoutID, null);
		localText = SharedPreferencesManager.getInstance().getAskMoreText(mContext);
		
		contentTV = (TextView)view.findViewById(R.id.contentTV);
		// Null, empty or whitespace-only content falls back to the first stored entry. If the list
		// is null or empty, the layout's text is kept.
		if(StringUtils.isNotBlank(mContentText)) {
			contentTV.setText(mContentText);
		}else if(localText!=null && !localText.isEmpty()){
			contentTV.setText(localText.get(0));
		}
		
		confirmTV = (TextView)view.findViewById(R.id.confirmTV);
		if(StringUtils.isNotBlank(mConfirmText)) {
			confirmTV.setText(mConfirmText);
		}else if(localText!=null && !localText.isEmpty()){
			confirmTV.setText(localText.get(2));
		}
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the region dialogs, no confirmed flag is kept, so callers learn about a
				// confirm only through this listener.
				if(mConfirmListener!=null) {
					mConfirmListener.onConfirmClickListener();
				}
				dismiss();
			}
		});
		
		cancelTV = (TextView)view.findViewById(R.id.cancelTV);
		if(StringUtils.isNotBlank(mCancelText)) {
			cancelTV.setText(mCancelText);
		}else if(localText!=null && !localText.isEmpty()){
			cancelTV.setText(localText.get(1));
		}
		cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null cancel listener is allowed. The dialog still closes.
				if(mCancelListener!=null) {
					mCancelListener.onCancelClickListener();
				}
				dismiss();
			}
		});
		setContentView(view);
	}
}
