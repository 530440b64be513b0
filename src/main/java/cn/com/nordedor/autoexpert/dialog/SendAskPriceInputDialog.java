/*
 * Collects a name, a mobile number and a city for a price request in a dialog pinned to the bottom
 * edge at full screen width, then passes the loan and replacement choices to the caller. The
 * constructor builds a Handler that shows or hides the soft keyboard and queues the show message
 * from onShow. It then calls initView, which fills the fields from saved preferences and from the
 * application's current city and wires every listener. Choosing a city leaves the dialog through
 * startActivityForResult, and changeCity reloads the city label and id from the application.
 * Confirm checks its inputs in a fixed order, saves the name and phone, notifies the confirm
 * listener and dismisses, and the dismiss listener then reports whether confirmation happened.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.choosecar.SelectCityActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import org.apache.commons.lang.StringUtils;

public class SendAskPriceInputDialog extends Dialog{

	private Context mContext;
	
	private MessageDialog messageDialog = null;
	private Handler mHandler = null;
	/**
	 * Sending the show code from onShow through this handler runs the keyboard request on a later
	 * turn of the main loop, after the dialog window is up rather than while it is still being
	 * attached.
	 */
	private final static int HANDLER_MESSAGE_SHOW_SOFT_INPUT = 1000; // 显示输入法
	private final static int HANDLER_MESSAGE_HIDE_SOFT_INPUT = 1001; // 隐藏输入法

	private OnConfirm2ClickListener mConfirmListener;
	private OnCancel2ClickListener mCancelListener;
	private OnDismiss2StateListener mDismissStateListener;

	/**
	 * Set to true only after every check passes and a confirm listener exists. The dismiss
	 * listener reads it, so any other way of closing the dialog reports false.
	 */
	private boolean bConfirm = false;

	private boolean isCheck = false;
	
	private CheckBox mReplaceCb;
	private RadioButton mFullRb,mLoanRb;
	
	private EditText mNameET,mPhoneET;
	private TextView mCityTV;
	private View mConfirmTV;
	
	/**
	 * Kept in step with the city label whenever initView or changeCity reads the application's
	 * city.
	 */
	private String mCityId;

	/**
	 * The host Activity receives the city selection in its onActivityResult under this request
	 * code.
	 */
	public final static int ASKPRICE_A_FLOW_GET_CITY_REQUEST_CODE = 999;
	
	public SendAskPriceInputDialog(Context context,
			OnConfirm2ClickListener confirmListener,
			OnCancel2ClickListener cancelListener,
			OnDismiss2StateListener dismissStateListener) {
		super(context, R.style.shareDialog);
		this.mContext = context;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		this.mDismissStateListener = dismissStateListener;

		// A Handler built with no Looper binds to the constructing thread's looper, so the dialog
		// must be created on the main thread. The hide case clears the keyboard for both the name
		// and phone fields' window tokens.
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLER_MESSAGE_SHOW_SOFT_INPUT: {
						InputMethodManager inputMethodManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(mNameET, 0);
						break;
					}
					case HANDLER_MESSAGE_HIDE_SOFT_INPUT: {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(mNameET.getApplicationWindowToken(), 0);
						InputMethodManager imm1 = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm1.hideSoftInputFromWindow(mPhoneET.getApplicationWindowToken(), 0);
					}
				}
			}
		};

		this.setOnShowListener(new OnShowListener() {
			
			@Override
			public void onShow(DialogInterface dialog) {
				mHandler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_SOFT_INPUT);
				PartnerManager.getInstance().umengEvent(mContext, "QUERY_NAME_OPEN");
			}

		});
		
		// The layout is inflated before the window is sized. Bottom gravity plus the application's
		// screen width makes the dialog span the whole bottom edge.
		initView(R.layout.send_askprice_input_dialog_layout);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes(); 
		dialogWindow.setGravity(Gravity.BOTTOM); 
		lp.width = ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth();
		dialogWindow.setAttributes(lp);
	}

	@SuppressWarnings("deprecation")
	private void initView(int id) {

		// The root view is captured as final so the listeners below can look up the delete icons
		// and the agreement checkbox by id.
		final View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
		
		mNameET = (EditText) view.findViewById(R.id.name_et);
		mPhoneET = (EditText) view.findViewById(R.id.phone_et);
		mCityTV = (TextView) view.findViewById(R.id.city_tv);
		mConfirmTV = view.findViewById(R.id.confirm_tv);
		mReplaceCb = (CheckBox) view.findViewById(R.id.replace_cb);
		mFullRb = (RadioButton) view.findViewById(R.id.full_rb);
		mLoanRb = (RadioButton) view.findViewById(R.id.loan_rb);

		// append leaves the cursor after the saved name. The delete icon starts visible only when
		// a value was filled in, and the text watchers below keep it in sync afterward.
		if (StringUtils.isNotBlank(SharedPreferencesManager.getInstance().getAskPriceName(mContext))) {
			mNameET.append(SharedPreferencesManager.getInstance().getAskPriceName(mContext));
			view.findViewById(R.id.del_name).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.del_name).setVisibility(View.INVISIBLE);
		}
		
		if (StringUtils.isNotBlank(SharedPreferencesManager.getInstance().getPhone(mContext))) {
			mPhoneET.append(SharedPreferencesManager.getInstance().getPhone(mContext));
			view.findViewById(R.id.del_phone).setVisibility(View.VISIBLE);
		}else{
			view.findViewById(R.id.del_phone).setVisibility(View.INVISIBLE);
		}

		// When the application has no city, the label keeps its layout text and mCityId stays
		// null, so confirm will show the choose-city message if that text is blank.
		if (StringUtils.isNotBlank(((SosocarApplication) mContext.getApplicationContext()).getCity())) {
			mCityTV.setText(((SosocarApplication) mContext.getApplicationContext()).getCity());
			mCityId = ((SosocarApplication) mContext.getApplicationContext()).getCity_id();
		}
		
		// 过滤输入中文
		InputFilter filter = new InputFilter() {

			// Rejects the whole inserted chunk if any character fails Util.isChinese. Returning ""
			// drops it and returning null accepts it unchanged. For example, pasting one character
			// that passes together with one Latin letter inserts nothing.
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Util.isChinese(String.valueOf(source.charAt(i)))) {
						return "";
					}
				}
				return null;
			}
		};
		// The character filter runs first, then the length cap of 5, so the field holds at most
		// five accepted characters.
		mNameET.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(5) });
		
		view.findViewById(R.id.del_name).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNameET.setText("");
			}
		});
		
		// Shows the delete icon whenever the name is non-empty, including when text is cleared by
		// the delete icon.
		mNameET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtils.isNotEmpty(s.toString())) {
					view.findViewById(R.id.del_name).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.del_name).setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		view.findViewById(R.id.del_phone).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mPhoneET.setText("");
			}
		});
		
		mPhoneET.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtils.isNotEmpty(s.toString())) {
					view.findViewById(R.id.del_phone).setVisibility(View.VISIBLE);
				}else{
					view.findViewById(R.id.del_phone).setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mCityTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The cast requires the dialog to be built with an Activity context. Any other
				// Context type throws ClassCastException here.
				Intent it = new Intent(mContext,SelectCityActivity.class);
				it.putExtra("action", false);
				it.putExtra("title_key", 1);
				((Activity)mContext).startActivityForResult(it, ASKPRICE_A_FLOW_GET_CITY_REQUEST_CODE);
			}
		});
		
		mConfirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Checks run in this order: agreement, name, phone, then city. Each failure shows
				// one message and stops, so later fields are not checked.
				if (!((CheckBox)view.findViewById(R.id.agrreement_cb)).isChecked()) {
					Toast.makeText(mContext, "请勾选《服务协议&隐私条款》", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// After trimming, a name shorter than 2 is rejected. With the 5-character cap,
				// accepted names are 2 to 5 characters long.
				final String name = mNameET.getText().toString().trim();
				if (StringUtils.isBlank(name)) {
					// The message dialog is created on first use and reused for every later
					// validation message until the dialog is dismissed.
					if (SendAskPriceInputDialog.this.messageDialog == null) {
						SendAskPriceInputDialog.this.messageDialog = new MessageDialog(SendAskPriceInputDialog.this.mContext);
					}
					SendAskPriceInputDialog.this.messageDialog.showDialogMessage("请输入称呼");
				}else if (name.length() < 2) {
					if (SendAskPriceInputDialog.this.messageDialog == null) {
						SendAskPriceInputDialog.this.messageDialog = new MessageDialog(SendAskPriceInputDialog.this.mContext);
					}
					SendAskPriceInputDialog.this.messageDialog.showDialogMessage("请输入正确的称呼");
				}else {
					
					final String phone = mPhoneET.getText().toString().trim();
					// Util.isMobileNumber alone decides whether the trimmed phone text is
					// accepted.
					if (!Util.isMobileNumber(phone)) {
						if (SendAskPriceInputDialog.this.messageDialog == null) {
							SendAskPriceInputDialog.this.messageDialog = new MessageDialog(SendAskPriceInputDialog.this.mContext);
						}
						SendAskPriceInputDialog.this.messageDialog.showDialogMessage("请输入正确的手机号");
					}else {
						
						// Validation reads the label text, not mCityId.
						String city = mCityTV.getText().toString().trim();
						if (StringUtils.isBlank(city)) {
							if (SendAskPriceInputDialog.this.messageDialog == null) {
								SendAskPriceInputDialog.this.messageDialog = new MessageDialog(SendAskPriceInputDialog.this.mContext);
							}
							SendAskPriceInputDialog.this.messageDialog.showDialogMessage("请选择购车城市");
						}else {
							// Saved before the callback so the next dialog opens with these values
							// filled in.
							SharedPreferencesManager.getInstance().saveAskPriceName(mContext, name);
							SharedPreferencesManager.getInstance().setPhone(mContext, phone);
							
							if (mConfirmListener != null) {
								// Only the loan radio button and the replacement checkbox are
								// read, and the full-payment radio button is not consulted.
								mConfirmListener.onConfirmClickListener(mLoanRb.isChecked(), mReplaceCb.isChecked());
								bConfirm = true;
							}
							// dismiss triggers the OnDismissListener below, which reports bConfirm
							// to the caller.
							dismiss();
							PartnerManager.getInstance().umengEvent(mContext, "QUERY_NAME_SUBMIT");
						}
						
					}
					
				}
				
			}
		});
		// Drops the cached message dialog so a new one is built next time. The dismiss-state
		// listener is called without a null check, so callers must supply one.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (SendAskPriceInputDialog.this.messageDialog != null) {
					SendAskPriceInputDialog.this.messageDialog = null;
				}
				mDismissStateListener.onDismissStateListener(bConfirm);
			}
		});
		
		// Opens HomeWebView with the privacy agreement URL and a fixed title. Only the agreement
		// text view uses this listener.
		View.OnClickListener itemOnClickListener = new View.OnClickListener() {
            // 实现onClick方法
            public void onClick(View v) {
            	Intent it = new Intent(mContext,HomeWebView.class);
    			it.putExtra("url", ApiEndpoints.PRIVACY_AGREEMENT_URL);
    			it.putExtra("title", "嗖嗖买车网络服务协议");
    			mContext.startActivity(it);
            }
        };
        
		view.findViewById(R.id.agreement_tv).setOnClickListener(itemOnClickListener);
        
        // Tapping anywhere in the agreement row toggles the checkbox that confirm requires.
        view.findViewById(R.id.agrreement_ll).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((CheckBox)view.findViewById(R.id.agrreement_cb)).setChecked(!((CheckBox)view.findViewById(R.id.agrreement_cb)).isChecked());
			}
		});
        
		// The content view is set only after every view is found and wired.
		this.setContentView(view);

	}

	/**
	 * Receives whether the loan option and the replacement option were checked at confirm.
	 */
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener(boolean isLoan, boolean isReplace);
	}

	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}
	
	public interface OnDismiss2StateListener {
		void onDismissStateListener(boolean isConfirm);
	}
	
	/**
	 * Re-reads the application's current city name and id into the dialog. It overwrites the label
	 * even when the application's city is blank.
	 */
	public void changeCity() {
		
		if (mCityTV != null) {
			mCityTV.setText(((SosocarApplication) mContext.getApplicationContext()).getCity());
			mCityId = ((SosocarApplication) mContext.getApplicationContext()).getCity_id();
		}
		
	}
	
}
