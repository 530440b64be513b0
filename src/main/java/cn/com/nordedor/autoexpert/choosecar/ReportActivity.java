/*
 * Guides the user through a complaint about a price quote, one step at a time. Answering the first
 * radio group reveals the second section and its timeline marks. Answering the second group either
 * reveals the third section or ends the flow with a fail dialog. Submitting posts both answers,
 * the written reason and the quote id from the intent, then shows a success dialog whose confirm
 * returns RESULT_OK to the caller. Requests are tagged per instance and cancelled in onDestroy.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.dialog.ExposeDialog;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/***
 * 投诉报价
 */
public class ReportActivity extends BaseFragmentActivity implements View.OnClickListener {

	/**
	 * Per-instance request tag, set in onCreate from the class name plus the current time.
	 */
	private String sVolleyTag = "";

	private RadioGroup dealGroup = null;
	private RadioGroup performGroup = null;
	private RadioButton canDealRadioButton = null;
	private RadioButton noDealRadioButton = null;
	private RadioButton canPerformRadioButton = null;
	private RadioButton noPerformRadioButton = null;

	private LinearLayout firstLayout = null;
	private LinearLayout secondLayout = null;
	private LinearLayout thirdLayout = null;

	private TextView timeLineF = null;
	private TextView timeLineS = null;
	private TextView timeLinePointS = null;
	private TextView timeLinePointT = null;

	private TextView submitView = null;
	private EditText reasonEditText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setTitle("投诉报价");
		setContentView(R.layout.report_layout);
		initView();
	}

	private void initView() {
		dealGroup = (RadioGroup) findViewById(R.id.rg_deal);
		performGroup = (RadioGroup) findViewById(R.id.rg_perform);
		canDealRadioButton = (RadioButton) findViewById(R.id.rb_canDeal);
		canDealRadioButton.setOnClickListener(this);
		noDealRadioButton = (RadioButton) findViewById(R.id.rb_noDeal);
		noDealRadioButton.setOnClickListener(this);
		canPerformRadioButton = (RadioButton) findViewById(R.id.rb_canPerform);
		canPerformRadioButton.setOnClickListener(this);
		noPerformRadioButton = (RadioButton) findViewById(R.id.rb_noPerform);
		noPerformRadioButton.setOnClickListener(this);
		firstLayout = (LinearLayout) findViewById(R.id.ll_firstLayout);
		secondLayout = (LinearLayout) findViewById(R.id.ll_secondLayout);
		thirdLayout = (LinearLayout) findViewById(R.id.ll_thirdLayout);
		timeLineF = (TextView) findViewById(R.id.tv_timeLineF);
		timeLineS = (TextView) findViewById(R.id.tv_timeLineS);
		timeLinePointS = (TextView) findViewById(R.id.tv_timeLinePointS);
		timeLinePointT = (TextView) findViewById(R.id.tv_timeLinePointT);
		submitView = (TextView) findViewById(R.id.tv_submit);
		submitView.setOnClickListener(this);
		reasonEditText = (EditText) findViewById(R.id.et_reportreason);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rb_canDeal:
		case R.id.rb_noDeal:
			// Both choices are locked after the first pick, so each answer can be given only once
			// and the steps only move forward.
			canDealRadioButton.setEnabled(false);
			noDealRadioButton.setEnabled(false);
			secondLayout.setVisibility(View.VISIBLE);
			timeLineF.setVisibility(View.VISIBLE);
			timeLinePointS.setVisibility(View.VISIBLE);
			break;
		case R.id.rb_canPerform:
		case R.id.rb_noPerform:
			canPerformRadioButton.setEnabled(false);
			noPerformRadioButton.setEnabled(false);
			// A radio button's check is applied before its click listener runs, so the groups
			// already hold the new answers. A "no" to either question continues to the third
			// section; two "yes" answers show the fail dialog instead.
			if (dealGroup.getCheckedRadioButtonId() == R.id.rb_noDeal
					|| performGroup.getCheckedRadioButtonId() == R.id.rb_noPerform) {
				thirdLayout.setVisibility(View.VISIBLE);
				timeLineS.setVisibility(View.VISIBLE);
				timeLinePointT.setVisibility(View.VISIBLE);
			} else {
				showDialog(false);
			}
			break;
		case R.id.tv_submit:
			String content = reasonEditText.getText().toString();
			// isBlank treats whitespace-only text as empty, so a reason of "   " also shows the
			// prompt.
			if (StringUtils.isBlank(content)) {
				messageDialog.showDialogMessage("请填写投诉理由");
			} else {
				submit(content);
			}
			break;
		}
	}
	
	/**
	 * The dialog cannot be closed with back or an outside touch, so its confirm button is the only
	 * exit. Both outcomes finish the activity, but only success sets RESULT_OK.
	 */
	private void showDialog(final boolean isSuccess){
		int layoutID;
		if (isSuccess) {
			layoutID = R.layout.report_success_dialog_layout;
		} else {
			layoutID = R.layout.report_fail_dialog_layout;
		}
		ExposeDialog exposeDialog = new ExposeDialog(this, layoutID,
				new ExposeDialog.OnConfirm2ClickListener() {
					@Override
					public void onConfirmClick(String exposeString) {
						if (isSuccess) {
							setResult(RESULT_OK);
						}
						finish();
					}
				});
		exposeDialog.setCancelable(false);
		exposeDialog.setCanceledOnTouchOutside(false);
		exposeDialog.show();
	}

	private void submit(String content) {
		// The loading view shown here is dismissed in both the success and the error callback.
		showLoadingView(false);
		Map<String, String> params = new HashMap<String, String>();
		params.put("reply_price_id", getIntent().getStringExtra("reply_price_id"));
		params.put("content", content);
		// "0" is sent only when the "can" option is checked. Anything else, including no selection
		// (id -1), sends "1"; type2 below follows the same rule.
		params.put("type1", (dealGroup.getCheckedRadioButtonId() == R.id.rb_canDeal ? "0" : "1") + "");
		params.put("type2", (performGroup.getCheckedRadioButtonId() == R.id.rb_canPerform ? "0" : "1") + "");

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST,
				ApiEndpoints.QUOTED_PRICE_DETAIL_EXPOSE_URL, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean arg0) {
						dismissLoadingView();
						showDialog(true);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On error only the loading view is cleared, so the form stays open and
						// can be submitted again.
						dismissLoadingView();
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The lifecycle is forwarded to PartnerManager in both onPause and onResume, so its pause
		// and resume hooks stay paired.
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onDestroy() {
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
}
