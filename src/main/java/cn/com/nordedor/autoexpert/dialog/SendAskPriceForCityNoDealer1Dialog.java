/*
 * Shows the ask-price prompt for a region that has no dealer. The message names the city, with the
 * city name in a highlight color. Confirm passes the city id to its listener and marks the dialog
 * as confirmed. Cancel notifies its own listener. Each dismissal reports the confirmed flag to the
 * dismiss-state listener.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.util.SpannableBuilder;

import org.apache.commons.lang.StringUtils;

/**
 * 说明: 针对无区域经销商的提交询底价dialog
 * 
 */
public class SendAskPriceForCityNoDealer1Dialog extends Dialog {
	
	private Context mContext;
	private TextView contentTV;
	private TextView confirmTV;
	private TextView cancelTV;
	
	private String mContentText0 = "";
	private String mContentText1 = "";
	private String mCityName = "";
	private String mCityId = "";
	private String mCancelText = "";
	private String mConfirmText = "";
	/**
	 * Set only when confirm actually reached the listener with a non-blank city id. It is reported
	 * on dismiss.
	 */
	private boolean bConfirm = false;
	
	private OnConfirm2ClickListener mConfirmListener;
	private OnCancel2ClickListener mCancelListener;
	private OnDismiss2StateListener mDismissStateListener;
	
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener(String cityId);
	}
	
	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}
	
	public interface OnDismiss2StateListener {
		void onDismissStateListener(boolean bConfirm);
	}

	public SendAskPriceForCityNoDealer1Dialog(Context context, String contentText0, String contentText1, String cityName, String cityId,
			String confirmText, String cancelText, OnConfirm2ClickListener confirmListener, 
			OnCancel2ClickListener cancelListener, OnDismiss2StateListener dismissStateListener) {
		super(context, R.style.cornersDialog1);
		this.mContext = context;
		this.mContentText0 = contentText0;
		this.mContentText1 = contentText1;
		this.mCityName = cityName;
		this.mCityId = cityId;
		this.mCancelText = cancelText;
		this.mConfirmText = confirmText;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		this.mDismissStateListener = dismissStateListener;
		initView(R.layout.send_askprice_for_city_nodealer_dialog1_layout);
	}
	
	private void initView(int layoutID) {
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(layoutID, null);
		
		contentTV = (TextView)view.findViewById(R.id.contentTV);
		// The styled message is built only when all three parts are non-blank. Otherwise the
		// layout's own text stays in place. For example, "A", city "B" and "C" produce "ABC" with
		// only "B" colored.
		if(StringUtils.isNotBlank(mContentText0) && StringUtils.isNotBlank(mContentText1) && StringUtils.isNotBlank(mCityName)) {
			SpannableBuilder builder = new SpannableBuilder();
			builder.addSpanStyle(mContentText0, null);
			builder.addSpanStyle(mCityName, new ForegroundColorSpan(mContext.getResources().getColor(R.color.yellow_color_main3)));
			builder.addSpanStyle(mContentText1, null);
			contentTV.setText(builder.build());
		}
		
		confirmTV = (TextView)view.findViewById(R.id.confirmTV);
		if(StringUtils.isNotBlank(mConfirmText)) {
			confirmTV.setText(mConfirmText);
		}
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A blank city id or a missing listener skips the callback and leaves bConfirm
				// false, but the dialog still closes.
				if(StringUtils.isNotBlank(mCityId) && mConfirmListener!=null) {
					mConfirmListener.onConfirmClickListener(mCityId);
					bConfirm = true;
				}
				dismiss();
			}
		});
		
		cancelTV = (TextView)view.findViewById(R.id.cancelTV);
		// A blank cancel text keeps the layout's default label. There is no stored-text fallback
		// here.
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
		
		// Called with no null check, so a dismiss-state listener must always be supplied.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDismissStateListener.onDismissStateListener(bConfirm);
			}
		});
		setContentView(view);
	}
}
