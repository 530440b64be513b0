package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;

import org.apache.commons.lang.StringUtils;

/**
 * 预约保险dialog (QuoteDetailActivity). Confirm leaves the dialog open: the caller closes it when
 * the booking succeeds, so after an error the user can try again. Cancel closes it.
 */
public class InsuranceDialog extends Dialog {
	
	private Context mContext;
	private TextView contentTV;
	private TextView confirmTV;
	private TextView cancelTV;
	
	private String mContentText = "";
	private String mCancelText = "";
	private String mConfirmText = "";
	
	private OnConfirm2ClickListener mConfirmListener;
	private OnCancel2ClickListener mCancelListener;
	
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener();
	}
	
	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}

	
	/**
	 * confirmText comes before cancelText here. There is no dismiss listener, so callers learn the
	 * outcome only from the click listeners.
	 */
	public InsuranceDialog(Context context, String contentText,
			String confirmText, String cancelText, OnConfirm2ClickListener confirmListener, 
			OnCancel2ClickListener cancelListener) {
		super(context, R.style.cornersDialog1);
		this.mContext = context;
		this.mContentText = contentText;
		this.mCancelText = cancelText;
		this.mConfirmText = confirmText;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		initView(R.layout.order_insurance_dialog_layout);
	}
	
	private void initView(int layoutID) {
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService("layout_inflater");
		View view = layoutInflater.inflate(layoutID, null);
		// A blank text keeps the layout's own text.
		contentTV = (TextView)view.findViewById(R.id.contentTV);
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
				if(mConfirmListener!=null) {
					mConfirmListener.onConfirmClickListener();
				}
			}
		});
		
		cancelTV = (TextView)view.findViewById(R.id.cancelTV);
		if(StringUtils.isNotBlank(mCancelText)) {
			cancelTV.setText(mCancelText);
		}
		cancelTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mCancelListener!=null) {
					mCancelListener.onCancelClickListener();
				}
				dismiss();
			}
		});
		setContentView(view);
	}
}
