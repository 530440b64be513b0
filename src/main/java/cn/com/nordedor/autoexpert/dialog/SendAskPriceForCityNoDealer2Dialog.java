/*
 * Shows a reminder when a region has no dealer. It has one confirm action and a close button.
 * Non-blank constructor texts replace the layout's default texts. Each dismissal tells the
 * dismiss-state listener whether confirm reached its listener.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

import org.apache.commons.lang.StringUtils;

/**
 * 说明: 针对无区域经销商的提醒dialog
 * 
 */
public class SendAskPriceForCityNoDealer2Dialog extends Dialog {
	
	private Context mContext;
	private TextView contentTV;
	private TextView confirmTV;
	private View cancelTV;
	
	private String mContentText = "";
	private String mConfirmText = "";
	/**
	 * Turns true only when a confirm listener exists and has been called. Closing by any other
	 * path leaves it false.
	 */
	private boolean bConfirm = false;
	
	private OnConfirm2ClickListener mConfirmListener;
	private OnCancel2ClickListener mCancelListener;
	private OnDismiss2StateListener mDismissStateListener;
	
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener();
	}
	
	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}
	
	public interface OnDismiss2StateListener {
		void onDismissStateListener(boolean bConfirm);
	}

	public SendAskPriceForCityNoDealer2Dialog(Context context, String contentText,
			String confirmText, OnConfirm2ClickListener confirmListener, 
			OnCancel2ClickListener cancelListener, OnDismiss2StateListener dismissStateListener) {
		super(context, R.style.cornersDialog1);
		this.mContext = context;
		this.mContentText = contentText;
		this.mConfirmText = confirmText;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		this.mDismissStateListener = dismissStateListener;
		initView(R.layout.send_askprice_for_city_nodealer_dialog2_layout);
	}
	
	private void initView(int layoutID) {
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(layoutID, null);
		
		contentTV = (TextView)view.findViewById(R.id.contentTV);
		// Blank text keeps the layout's own wording. Unlike the region dialog, there is no
		// fallback to stored text.
		if(StringUtils.isNotBlank(mContentText)) {
			contentTV.setText(mContentText);
		}
		
		confirmTV = (TextView)view.findViewById(R.id.confirmTV);
		if(StringUtils.isNotBlank(mConfirmText)) {
			confirmTV.setText(mConfirmText);
		}
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a confirm listener, the button only closes the dialog and the flag stays
				// false.
				if(mConfirmListener!=null) {
					mConfirmListener.onConfirmClickListener();
					bConfirm = true;
				}
				dismiss();
			}
		});
		
		// The close control is looked up as a plain View, so the layout may use any view type for
		// it.
		cancelTV = view.findViewById(R.id.close_btn);
		cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCancelListener!=null) {
					mCancelListener.onCancelClickListener();
				}
				dismiss();
			}
		});
		
		// The listener is called without a null check on every dismissal, so callers must supply
		// one.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDismissStateListener.onDismissStateListener(bConfirm);
			}
		});
		setContentView(view);
	}
}
