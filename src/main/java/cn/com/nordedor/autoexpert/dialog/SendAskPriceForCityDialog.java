/*
 * Shows the ask-price prompt for a region, with an optional checkbox row that appears only when
 * the stored configured-car count is non-zero. Blank content or confirm texts fall back to a text
 * list kept in SharedPreferencesManager. Confirm passes the checkbox state to its listener,
 * counting a hidden row as unchecked, and marks the dialog as confirmed. Every dismissal then
 * reports that flag to the dismiss-state listener, so the caller can tell a confirm from any other
 * way of closing.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 说明: 针对区域的提交询底价dialog
 * 
 */
public class SendAskPriceForCityDialog extends Dialog {
	
	private Context mContext;
	private LinearLayout ll_replacement_car;
	private View v_line;
	private TextView contentTV;
	private TextView confirmTV;
	private View cancelTV;
	private CheckBox cb;
	private TextView txtv_replacement_car;
	/**
	 * Loaded anew by initView, and read only when the texts given to the constructor are blank.
	 */
	private List<String> localText;
	
	private String mContentText = "";
	private String mConfirmText = "";
	/**
	 * Becomes true only after the confirm listener has run. The dismiss listener reports it, so
	 * closing, cancelling or confirming with no listener all report false.
	 */
	private boolean bConfirm = false;
	/**
	 * Recomputed on each confirm click from the row's visibility and the checkbox, then passed to
	 * the confirm listener.
	 */
	private boolean isCheck = false;
	
	private OnConfirm2ClickListener mConfirmListener;
	private OnCancel2ClickListener mCancelListener;
	private OnDismiss2StateListener mDismissStateListener;
	
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener(boolean isCheck);
	}
	
	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}
	
	public interface OnDismiss2StateListener {
		void onDismissStateListener(boolean bConfirm);
	}

	public SendAskPriceForCityDialog(Context context, String contentText, String confirmText, 
			OnConfirm2ClickListener confirmListener, OnCancel2ClickListener cancelListener,
			OnDismiss2StateListener dismissStateListener) {
		super(context, R.style.cornersDialog1);
		this.mContext = context;
		this.mContentText = contentText;
		this.mConfirmText = confirmText;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		this.mDismissStateListener = dismissStateListener;
		// Runs inside the constructor, after every field is set, because initView reads those
		// fields to fill the views.
		initView(R.layout.send_askprice_for_city_dialog_layout);
	}
	
	private void initView(int layoutID) {
		LayoutInflater layoutInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = layoutInflater.inflate(layoutID, null);
		localText = SharedPreferencesManager.getInstance().getSendAskPriceText(mContext);
		
		ll_replacement_car = (LinearLayout) view.findViewById(R.id.ll_replacement_car);
		v_line = view.findViewById(R.id.v_line);
		cb = (CheckBox) view.findViewById(R.id.cb);
		txtv_replacement_car = (TextView) view.findViewById(R.id.txtv_replacement_car);
		
		// Lets a tap on the label toggle the checkbox, just as a tap on the box itself would.
		txtv_replacement_car.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(cb.isChecked()) {
					cb.setChecked(false);
				}else {
					cb.setChecked(true);
				}
			}
		});
		
		contentTV = (TextView)view.findViewById(R.id.contentTV);
		// isNotBlank treats null, empty and whitespace-only text as missing, and only then is the
		// stored list used.
		if(StringUtils.isNotBlank(mContentText)) {
			contentTV.setText(mContentText);
		}else if(localText!=null&&!localText.isEmpty()){
			contentTV.setText(localText.get(0));
		}
		
		confirmTV = (TextView)view.findViewById(R.id.confirmTV);
		if(StringUtils.isNotBlank(mConfirmText)) {
			confirmTV.setText(mConfirmText);
		}else if(localText!=null&&!localText.isEmpty()){
			confirmTV.setText(localText.get(1));
		}
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mConfirmListener!=null) {
					// A hidden row always counts as unchecked, even if the box was left ticked.
					if(ll_replacement_car.getVisibility() == View.GONE) {
						isCheck = false;
					}else {
						if (cb.isChecked()) {
							isCheck = true;
						}else {
							isCheck = false;
						}
					}
					mConfirmListener.onConfirmClickListener(isCheck);
					bConfirm = true;
				}
				dismiss();
			}
		});
		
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
		
		// Fires after each dismiss, whichever button caused it. The listener is called without a
		// null check, so the constructor must be given one.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mDismissStateListener.onDismissStateListener(bConfirm);
			}
		});
		
		// The checkbox row and its divider line are shown or hidden together, based on the stored
		// configured-car count, each time the view is built.
		if(SharedPreferencesManager.getInstance().getConfigureCarCount(mContext) == 0) {
			ll_replacement_car.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}else {
			ll_replacement_car.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		}
		
		setContentView(view);
	}
}
