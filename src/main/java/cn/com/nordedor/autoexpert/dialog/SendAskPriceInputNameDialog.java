/*
 * Asks for a short Chinese name, a gender choice and, when the saved configure-car count is
 * non-zero, a replacement-car flag, then saves the name with a title suffix and reports to the
 * caller. The constructor stores the title, content and confirm texts and the listeners, builds a
 * Handler whose show message from onShow raises the keyboard, and calls initView. initView loads a
 * saved text list so that a blank title or confirm argument falls back to that list, then wires
 * the input filter, the checkbox toggle and the confirm handler. On dismiss, the dismiss-state
 * listener learns whether confirm completed.
 */
package cn.com.nordedor.autoexpert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SendAskPriceInputNameDialog extends Dialog{

	private Context mContext;

	private RadioGroup rg_gender;

	private RadioButton rb_male;

	private RadioButton rb_female;

	private LinearLayout ll_replacement_car;

	private View v_line;

	private TextView titleTV;

	private EditText contentET;

	private TextView txtv_replacement_car;

	private CheckBox cb;

	private TextView confirmTV;

	/**
	 * Blank values here select the saved fallback texts in initView.
	 */
	private String mTitleText = "";

	private String mContentText = "";

	private String mConfirmText = "";

	private MessageDialog messageDialog = null;
	private Handler mHandler = null;
	private final static int HANDLER_MESSAGE_SHOW_SOFT_INPUT = 1000; // 显示输入法
	private final static int HANDLER_MESSAGE_HIDE_SOFT_INPUT = 1001; // 隐藏输入法
	private OnConfirm2ClickListener mConfirmListener;

	/**
	 * Loaded from preferences in initView. Entry 0 supplies the title and entry 1 supplies the
	 * confirm label when the matching argument is blank.
	 */
	private List<String> localText;


	private OnCancel2ClickListener mCancelListener;
	private OnDismiss2StateListener mDismissStateListener;

	/**
	 * Becomes true only when confirm succeeds and a confirm listener exists. It is read by the
	 * dismiss listener.
	 */
	private boolean bConfirm = false;

	/**
	 * Recomputed on each confirm from the row's visibility and the checkbox state.
	 */
	private boolean isCheck = false;

	public SendAskPriceInputNameDialog(Context context, String titleText, String contentText, String confirmText,
			OnConfirm2ClickListener confirmListener,
			OnCancel2ClickListener cancelListener,
			OnDismiss2StateListener dismissStateListener) {
		super(context, R.style.cornersDialog1);
		this.mContext = context;
		this.mTitleText = titleText;
		this.mContentText = contentText;
		this.mConfirmText = confirmText;
		this.mConfirmListener = confirmListener;
		this.mCancelListener = cancelListener;
		this.mDismissStateListener = dismissStateListener;

		// Bound to the constructing thread's looper, so the dialog must be created on the main
		// thread.
		this.mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case HANDLER_MESSAGE_SHOW_SOFT_INPUT: {
						InputMethodManager inputMethodManager = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(contentET, 0);
						break;
					}
					case HANDLER_MESSAGE_HIDE_SOFT_INPUT: {
						InputMethodManager imm = (InputMethodManager) mContext
								.getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(contentET.getApplicationWindowToken(), 0);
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
		
		initView(R.layout.send_askprice_input_name_dialog_layout);

	}

	@SuppressWarnings("deprecation")
	private void initView(int id) {

		final View view = ((LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
		// Read before the widgets are set up so the title and confirm fallbacks are available.
		localText = SharedPreferencesManager.getInstance().getFillNameText(mContext);

		titleTV = (TextView) view.findViewById(R.id.titleTV);
		if (StringUtils.isNotBlank(mTitleText)) {
			titleTV.setText(mTitleText);
		}else if (localText != null && !localText.isEmpty()){
			titleTV.setText(localText.get(0));
		}

		contentET = (EditText) view.findViewById(R.id.contentET);
		if (StringUtils.isNotBlank(mContentText)) {
			contentET.setText(mContentText);
		}

		// 过滤输入中文
		InputFilter filter = new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
									   int dstart, int dend) {
				for (int i = start; i < end; i++) {
					if (!Util.isChinese(String.valueOf(source.charAt(i)))) {
						return "";
					}
				}
				return null;
			}
		};
		// Same filter rule as the character check: any failing character drops the whole
		// insertion. The length cap here is 3.
		contentET.setFilters(new InputFilter[] { filter, new InputFilter.LengthFilter(3) });

		rg_gender = (RadioGroup) view.findViewById(R.id.rg_gender);
		// A gender change only sends an event key to PartnerManager. The checked button itself is
		// read at confirm time.
		rg_gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				PartnerManager.getInstance().umengEvent(mContext, "QUERY_NAME_SEX");
			}
			
		});
		rb_male = (RadioButton) view.findViewById(R.id.rb_male);
		rb_female = (RadioButton) view.findViewById(R.id.rb_female);

		ll_replacement_car = (LinearLayout) view.findViewById(R.id.ll_replacement_car);
		v_line = view.findViewById(R.id.v_line);

		cb = (CheckBox) view.findViewById(R.id.cb);

		txtv_replacement_car = (TextView)view.findViewById(R.id.txtv_replacement_car);

		// Tapping the label flips the checkbox, so the label acts as part of the checkbox.
		txtv_replacement_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (cb.isChecked())
				{
					cb.setChecked(false);
				}else
				{
					cb.setChecked(true);
				}
			}
		});

		confirmTV = (TextView) view.findViewById(R.id.confirmTV);
		if (StringUtils.isNotBlank(mConfirmText)) {
			confirmTV.setText(mConfirmText);
		}else if (localText != null && !localText.isEmpty()){
			// The confirm label falls back to the second saved entry.
			confirmTV.setText(localText.get(1));
		}
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This blank check uses the untrimmed field text.
				if (StringUtils.isBlank(contentET.getText().toString())) {
					if (SendAskPriceInputNameDialog.this.messageDialog == null) {
						SendAskPriceInputNameDialog.this.messageDialog = new MessageDialog(SendAskPriceInputNameDialog.this.mContext);
					}
					SendAskPriceInputNameDialog.this.messageDialog.showDialogMessage("请输入称呼");
				}else {
					String priceName = contentET.getText().toString();

					// When no title is present, one is appended by gender. For example, a
					// one-character entry with the female button checked gets 女士, and any other
					// gender state, including none checked, gets 先生.
					if (!priceName.contains("先生") && !priceName.contains("女士") && !priceName.contains("小姐"))
					{
						// 性别勾选
						if (rb_female.isChecked()) {
							priceName += "女士";
						}else {
							priceName += "先生";
						}
					}else {

						// An entry that already contains a title must be at least 3 characters.
						// With the 3-character cap, only one character plus a two-character title
						// passes. A title typed alone, at length 2, is rejected.
						if (3>priceName.length()) {
							if (SendAskPriceInputNameDialog.this.messageDialog == null) {
								SendAskPriceInputNameDialog.this.messageDialog = new MessageDialog(SendAskPriceInputNameDialog.this.mContext);
							}
							SendAskPriceInputNameDialog.this.messageDialog.showDialogMessage("请输入称呼");
							return;

						}
					}

					// The saved name includes any appended title, but the listener below receives
					// only the raw field text.
					SharedPreferencesManager.getInstance().saveAskPriceName(mContext, priceName);

					if (mConfirmListener != null) {
						// When the replacement row is hidden, the flag is false whatever the
						// checkbox state. Otherwise it mirrors the checkbox.
						if (ll_replacement_car.getVisibility()==View.GONE)
						{
							isCheck = false;
						}else
						{
							if (cb.isChecked())
							{
								isCheck = true;
							}else
							{
								isCheck = false;
							}
						}
						mConfirmListener.onConfirmClickListener(contentET.getText().toString(),isCheck);
						bConfirm = true;
					}
					// Dismissing triggers the dismiss listener, which reports bConfirm.
					dismiss();
					PartnerManager.getInstance().umengEvent(mContext, "QUERY_NAME_SUBMIT");
				}
			}
		});
		// Clears the cached message dialog and calls the dismiss-state listener without a null
		// check, so callers must supply one.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (SendAskPriceInputNameDialog.this.messageDialog != null) {
					SendAskPriceInputNameDialog.this.messageDialog = null;
				}
				mDismissStateListener.onDismissStateListener(bConfirm);
			}
		});

		// A saved configure-car count of zero hides the replacement row and its divider line,
		// which also forces isCheck to false on confirm.
		if (SharedPreferencesManager.getInstance().getConfigureCarCount(mContext)==0)
		{
			ll_replacement_car.setVisibility(View.GONE);
			v_line.setVisibility(View.GONE);
		}else
		{
			ll_replacement_car.setVisibility(View.VISIBLE);
			v_line.setVisibility(View.VISIBLE);
		}
		this.setContentView(view);

	}

	/**
	 * Receives the field text as typed, without the appended title, and the replacement-car flag.
	 */
	public interface OnConfirm2ClickListener {
		void onConfirmClickListener(String name, boolean isReplace);
	}

	public interface OnCancel2ClickListener {
		void onCancelClickListener();
	}
	
	public interface OnDismiss2StateListener {
		void onDismissStateListener(boolean isConfirm);
	}
	
}
