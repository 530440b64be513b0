/*
 * Drives the SMS verification-code screen reached with a "type" extra: 0 changes the phone number,
 * 1 verifies it, 2 recovers a password and 3 registers. onCreate reads the extras, picks the
 * layout and title, and init wires the views and starts a 60-second resend countdown straight
 * away. The countdown view doubles as the resend button: it calls getChangePhone for type 0 or
 * getRegistCode otherwise. The confirm button sends the typed code through updatePhoneCode for
 * type 0 or checkRegistCode otherwise, and a true result reaches succeed, which acts per type.
 * Every request carries sVolleyTag, so onDestroy can cancel what is still pending.
 */
package cn.com.nordedor.autoexpert.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class RegistCodeActivity extends SubPageFragmentActivity {

	/**
	 * Volley tag shared by every request from this instance, so cancelAllRequest in onDestroy
	 * cancels only this screen's requests.
	 */
	private String sVolleyTag = "";
	private String type = "";// 类型（0.修改手机号；1.验证手机号；2.找回密码；3.注册账号）
	/**
	 * Server-side code purpose sent by getRegistCode; it stays empty for type 0, whose resend goes
	 * through getChangePhone instead.
	 */
	private String typeURI = "";
	private String phone = "";
	/**
	 * Only read by getChangePhone, which sends it next to the new number in phone.
	 */
	private String old_phone = "";
	private CustomProgressDialog progressDialog;
	private TextView phone_view;
	private EditText code_edit;
	/**
	 * Trimmed contents of code_edit, captured when confirm is pressed and then reused by the
	 * request and by succeed for type 2.
	 */
	private String code;
	private String testCode;
	private Chronometer timer;
	private TextView confirm_btn;
	/**
	 * Seconds left before a resend is allowed; the tick listener counts it down and puts it back
	 * to 60 once it reaches 0.
	 */
	private int time_left = 60;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The tag joins the class name with a value from Util.getCurTimeLong.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		type = getIntent().getStringExtra("type");
		// Only registration (type 3) uses its own layout; every other type shares
		// check_regist_code, so both layouts must define the view ids looked up in init.
		if (type.equals("3")) {
			setContentView(R.layout.regist_code_step);
		} else {
			setContentView(R.layout.check_regist_code);
		}
		phone = getIntent().getStringExtra("phone");
		old_phone = getIntent().getStringExtra("old_phone");
		// For type 0 typeURI is left empty.
		if ("1".equals(type)) {
			getActionBar().setTitle("验证手机号");
			typeURI = "bind_phone";
		} else if ("0".equals(type)) {
			getActionBar().setTitle("修改手机号");
		} else if ("2".equals(type)) {
			getActionBar().setTitle("找回密码");
			typeURI = "forget_password";
		} else if ("3".equals(type)) {
			getActionBar().setTitle("注册");
			typeURI = "register";
		}
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		init();
	}

	private void init() {
		progressDialog = new CustomProgressDialog(this);
		phone_view = (TextView) findViewById(R.id.phone_code);
		phone_view.setText("验证码已发送至" + phone);
		code_edit = (EditText) findViewById(R.id.code);
		// All three callbacks are empty, so typing has no effect; the code is read only when
		// confirm is pressed.
		code_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		timer = (Chronometer) findViewById(R.id.timer);
		timer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// With time_left at 60, the first tick shows "59秒可重发"; after 60 ticks it reads 0,
				// and the next tick stops the chronometer, shows "重新发送" and re-enables it for a
				// click.
				if (time_left == 0) {
					timer.stop();
					timer.setText("重新发送");
					timer.setEnabled(true);
					time_left = 60;
				} else {
					time_left--;
					timer.setText(time_left + "秒可重发");
					// Keeping the view disabled while counting stops a new code from being
					// requested before the countdown ends.
					timer.setEnabled(false);
				}
			}
		});
		timer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if ("0".equals(type)) {
					progressDialog.show();
					getChangePhone();
				} else {
					progressDialog.show();
					getRegistCode();
				}

			}
		});
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				code = code_edit.getText().toString().trim();
				// An empty or whitespace-only entry sends no request and only shows a prompt.
				if (StringUtils.isNotEmpty(code)) {
					if ("0".equals(type)) {
						progressDialog.show();
						updatePhoneCode();
					} else {
						progressDialog.show();
						checkRegistCode();
					}
				}else
                {
                    messageDialog.showDialogMessage("请输入验证码");
                }
			}

		});
		// Starts the countdown at once because the screen already states that a code was sent to
		// phone.
		timer.start();
	}

    /**
     * 校验验证码
     */
    private void checkRegistCode(){
        // Sends the phone, the entered code, the client secret and the push registration id so the
        // server can check the code.
        String url = ApiEndpoints.CHECK_CODE_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("phone", phone);
        params.put("code", code);
        // A user id is added only for type 1, and only when the logged-in user's id is not empty.
        if ("1".equals(type) && StringUtils.isNotEmpty(((SosocarApplication)getApplication()).getLoginBean().getUser().getId())) {
            params.put("user_id",((SosocarApplication)getApplication()).getLoginBean().getUser().getId());
        }
        params.put("client_secret", ((SosocarApplication)getApplication()).getClient_secret());
	    params.put("device_token",PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
                Request.Method.POST, url,
                BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {
                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        // A response whose result is false neither calls succeed nor dismisses the
                        // progress dialog.
                        if (baseBean.isResult()) {
                            succeed();
                        }
                    }
                }, new GsonErrorListener(RegistCodeActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError volleyError) {
                dismissProgressDialog();
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(RegistCodeActivity.this, gsonRequest, sVolleyTag);

    }
	/**
	 * 获取验证码
	 */
	private void getRegistCode() {
		// Asks the server to send a new code for typeURI; it runs only from the resend click for
		// types other than 0.
		String url = ApiEndpoints.SEND_CODE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", typeURI);
		if ("1".equals(type) && StringUtils.isNotEmpty(((SosocarApplication)getApplication()).getLoginBean().getUser().getId())) {
			params.put("user_id",((SosocarApplication)getApplication()).getLoginBean().getUser().getId());
		}
		params.put("client_secret", ((SosocarApplication)getApplication()).getClient_secret());
		// Unix time in seconds from integer division, e.g. 1234567 ms becomes "1234"; the same
		// value is sent as "time" and built into sms_secret.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("time", time);
		try {
			// sms_secret is the DES encryption of "phone|time" under a fixed key string, so the
			// server can match it against the phone and time fields sent with it.
			params.put("sms_secret", DESUtil.encryptDES((phone + "|" + time), "CHANGEME"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(this.getClass().getSimpleName() + " getRegistCode DESUtil fail");
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url,
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (baseBean.isResult()) {
							// Restarts the chronometer; time_left was already put back to 60 when
							// the previous countdown ended.
							timerStart();
							dismissProgressDialog();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						dismissProgressDialog();
					}
				}, params);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

	}

	/**
	 * Resend path for type 0: sends the old and new numbers with the same time-based sms_secret as
	 * getRegistCode, here built from the new number.
	 */
	private void getChangePhone() {
		String url = ApiEndpoints.CHANGE_PHONE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("old_phone", old_phone);
		params.put("new_phone", phone);
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		params.put("time", time);
		try {
			params.put("sms_secret", DESUtil.encryptDES((phone + "|" + time), "CHANGEME"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(this.getClass().getSimpleName() + " getRegistCode DESUtil fail");
		}
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url,
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (baseBean.isResult()) {
							timerStart();
							dismissProgressDialog();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						dismissProgressDialog();
					}
				}, params);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	/**
	 * Confirm path for type 0: submits the new number and the entered code to the update-phone
	 * endpoint.
	 */
	private void updatePhoneCode() {
		String url = ApiEndpoints.UPDATE_PHONE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("code", code);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this, Request.Method.POST, url,
				BaseJsonBean.class, new Response.Listener<BaseJsonBean>() {

					@Override
					public void onResponse(BaseJsonBean baseBean) {
						if (baseBean.isResult()) {
							succeed();
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						dismissProgressDialog();
					}
				}, params);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed first so it does not outlive the activity, then pending requests
		// with this screen's tag are cancelled before the superclass runs.
		if ((progressDialog != null) && (progressDialog.isShowing())) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

	/**
	 * Called only after a true result from checkRegistCode or updatePhoneCode; it closes the
	 * progress dialog and then acts on type.
	 */
	private void succeed() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if ("1".equals(type)) {// 验证手机号
			// 成功
			messageDialog.showDialogMessage( "验证成功");
            // Type 1 stores the access token and user from the application's LoginBean, marks the
            // session as not anonymous and broadcasts "refresh_bargain_order_status" locally.
            LoginBean.LoginDataBean data = ((SosocarApplication) getApplication()).getLoginBean();
            SharedPreferencesManager.getInstance().setAccessToken(this, data.getToken().getAccess_token());
            SharedPreferencesManager.getInstance().setLoggedUserBean(this, data.getUser());
            SharedPreferencesManager.getInstance().setAnony(this, false);
            Intent broadcastIntent = new Intent("refresh_bargain_order_status");
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
            localBroadcastManager.sendBroadcast(broadcastIntent);
            // finishAffinity needs API 16 (Jelly Bean); older devices instead restart the intent
            // kept by the application with FLAG_ACTIVITY_CLEAR_TOP to unwind the stack, then clear
            // that stored intent.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                Intent it = ((SosocarApplication)getApplication()).getLoginBeforeIntent();
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
            	((SosocarApplication)getApplication()).clearLoginBeforeIntent();
            }else{
                finishAffinity();
			}

		} else if ("2".equals(type)) {
			messageDialog.showDialogMessage( "验证成功");
			// Password recovery goes on to ResetPswActivity with the phone and the verified code;
			// this screen stays on the back stack.
			Intent it = new Intent(this, ResetPswActivity.class);
			it.putExtra("phone", phone);
			it.putExtra("code", code);
			startActivity(it);
		} else if ("3".equals(type)) {
			messageDialog.showDialogMessage( "验证成功");
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
                Intent it = ((SosocarApplication)getApplication()).getLoginBeforeIntent();
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);
                ((SosocarApplication)getApplication()).clearLoginBeforeIntent();
            }else{
                finishAffinity();
			}

		} else if ("0".equals(type)) {
			messageDialog.showDialogMessage( "修改成功");
			// The new number is saved locally and this screen closes.
			SharedPreferencesManager.getInstance().setPhone(this, phone);
			finish();
		}
	}

	/**
	 * Dismisses only when the dialog exists and is showing.
	 */
	private void dismissProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Disables the view before starting so it cannot be clicked again until the tick listener
	 * re-enables it.
	 */
	private void timerStart() {
		timer.setEnabled(false);
		timer.start();
	}
}
