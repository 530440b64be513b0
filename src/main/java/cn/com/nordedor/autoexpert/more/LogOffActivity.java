/*
 * Runs the account-cancellation step that needs an SMS code. It reads the bound phone from shared
 * preferences and shows it masked, then lets the user request a code and submit it. Both the
 * send-code request and the log-off request are Volley POSTs tagged with sVolleyTag, so onDestroy
 * can cancel any that are still pending. A successful send starts a 60-second countdown on the
 * Chronometer, and its tick listener reads the deadline stored in the view's tag. A successful
 * log-off wipes application state and several preference files, then opens LogOffSucceedActivity
 * and finishes this screen.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.SendCodeBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharePreferenceUtil;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 注销账号，提交验证码界面
 */
public class LogOffActivity extends BaseFragmentActivity{
	private static final String LOGTAG = "LogOffActivity:";
	/**
	 * Built in onCreate from the class name plus the current time, so each instance has its own
	 * tag and cancelling by it drops only this screen's requests.
	 */
	private String sVolleyTag = "";

	private TextView mPhoneTV;
	private View mApplyTV;
	private EditText mCheckCodeET;
	private String mPhone;
	private Chronometer mSendCheckCodeCH;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.log_off_layout);
		setTitle("注销账号");
		initViews();
		initData();
	}

	@Override
	public void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}
	
	@Override
	protected void onDestroy() {
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}


	private void initViews() {
		mPhoneTV = (TextView) findViewById(R.id.phone_tv);
		mPhone = SharedPreferencesManager.getInstance().getPhone(this);
		// Masking needs at least 11 characters; a blank or shorter number leaves the text view as
		// laid out. Example: 13812345678 keeps the first three characters and everything from
		// index 7 on, giving 138****5678.
		if(StringUtils.isNotBlank(mPhone) && mPhone.length() >= 11){
			mPhoneTV.setText("绑定手机：" + mPhone.substring(0, 3) + "****" + mPhone.substring(7));
		}
		mCheckCodeET = (EditText)findViewById(R.id.et_checkCode);
		mSendCheckCodeCH =(Chronometer) findViewById(R.id.ch_sendCheckCode);
		mSendCheckCodeCH.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				sendCheckCode();
			}
		});
		mSendCheckCodeCH.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener(){
			@Override
			public void onChronometerTick(Chronometer chronometer) {
				// The tag holds the deadline in whole seconds of elapsedRealtime, set by
				// sendCheckCode's success handler. For example, a tag of 1060 read at second 1045
				// shows a wait of 15. Ticks only start after start(), which is called after the
				// tag is set.
				long waitTime = (Long) chronometer.getTag() - SystemClock.elapsedRealtime() /1000;
	            if(waitTime > 0){
	                chronometer.setText("（"+ waitTime + "）" + "重新获取");
	            }else{
	                chronometer.setText("重新获取");
	                chronometer.stop();
	                chronometer.setEnabled(true);
	            }
			}
		});
		mSendCheckCodeCH.setText("获取验证码");
		
		mApplyTV = findViewById(R.id.apply_tv);
		mApplyTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Rejects blank input and anything shorter than four characters before any request
				// is made; longer codes go to the server unchecked.
				if(StringUtils.isBlank(mCheckCodeET.getText().toString()) || 4 > mCheckCodeET.getText().toString().length()){
					Toast.makeText(LogOffActivity.this, "请输入验证码",Toast.LENGTH_SHORT).show();
					return;
				}
				logOff();
			}
		});
	}

	private void initData() {
	}
	
    /**
     * Builds form fields for a log-off code request: phone, code type, client secret, device name,
     * push registration id, longitude, latitude and a timestamp in seconds. The loading view shown
     * here is hidden by either listener.
     */
    private void sendCheckCode() {
    	showLoadingView(false);
    	Map<String,String> params = new HashMap<String, String>();
		params.put("phone", mPhone);
		params.put("type", "code_logoff");			
		String client_secret = ((SosocarApplication) getApplication()).getClient_secret();
		params.put("client_secret", client_secret);
		String device_name = Util.getDevice_name(this);
		params.put("device_name",device_name);
		String deviceToken = PushAgent.getInstance(
				getApplicationContext()).getRegistrationId();//获取友盟的device_token
		params.put("device_token", deviceToken);
		
		double lon = ((SosocarApplication) getApplication()).getLongitude();
		double lat = ((SosocarApplication) getApplication()).getLatitude();
		params.put("lon", lon + "");
		params.put("lat", lat + "");
		
		// The same seconds value goes into both the time field and the encrypted sms_secret, so
		// the two fields have to stay in step.
		String time = String.valueOf(System.currentTimeMillis() / 1000);// 精确到秒
		params.put("time", time);
		// If encryption throws, the error is logged to file and the request is still sent, just
		// without sms_secret.
		try {
			params.put("sms_secret",
					DESUtil.encryptDES(mPhone + "|" + time, "YOUR_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName()
					+ " getRegistCode DESUtil fail");
		}
		// 1: POST
		GsonRequest<SendCodeBean> gsonRequest = new GsonRequest<SendCodeBean>(this,
				Request.Method.POST, ApiEndpoints.SEND_CODE_URL, SendCodeBean.class,
				new Response.Listener<SendCodeBean>() {
					@Override
					public void onResponse(SendCodeBean baseBean) {
						dismissLoadingView();
						messageDialog.showDialogMessage("已发送");
						// Stores a deadline 60 seconds ahead for the tick listener. Disabling the
						// chronometer blocks repeat sends until the countdown reaches zero.
						mSendCheckCodeCH.setTag(SystemClock.elapsedRealtime() /1000 + 60);
						mSendCheckCodeCH.setText("（60）重新获取");
						mSendCheckCodeCH.start();	
						mSendCheckCodeCH.setEnabled(false);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}
    
    /**
     * Submits the trimmed code with the same device and location fields as sendCheckCode, but
     * without phone or time. The success listener ignores the parsed body and goes straight to
     * clear().
     */
    private void logOff() {
    	showLoadingView(false);
    	String url = ApiEndpoints.LOG_OFF;
		Map<String,String> map = new HashMap<String, String>();
		map.put("code", mCheckCodeET.getText().toString().trim());
		String client_secret = ((SosocarApplication) getApplication()).getClient_secret();
		map.put("client_secret", client_secret);
		String device_name = Util.getDevice_name(this);
		map.put("device_name",device_name);
		String deviceToken = PushAgent.getInstance(
				getApplicationContext()).getRegistrationId();//获取友盟的device_token
		map.put("device_token", deviceToken);
		
		double lon = ((SosocarApplication) getApplication()).getLongitude();
		double lat = ((SosocarApplication) getApplication()).getLatitude();
		map.put("lon", lon + "");
		map.put("lat", lat + "");
		// 1: POST
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
				Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseJsonBean) {
						dismissLoadingView();
						clear();
					}
				}, new GsonErrorListener(LogOffActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, map);
		VolleyRequestQueueManager.getInstance().addRequest(LogOffActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * Deletes the application's serialized file and global fields, empties each named preference
     * file, and then opens the success screen. finish() takes this screen off the back stack.
     */
    private void clear(){
    	showLoadingView(false);
    	//全局变量清除
    	((SosocarApplication) getApplication()).delSerFile();
    	((SosocarApplication) getApplication()).clearGlobalVariable();
    	
    	//数据清除
    	SharePreferenceUtil.clear(this, "sysInfo");
    	SharePreferenceUtil.clear(this, "setings");
    	SharePreferenceUtil.clear(this, "others");
    	SharePreferenceUtil.clear(this, "nickInfo");
    	SharePreferenceUtil.clear(this, "AskPriceInfo");
    	SharePreferenceUtil.clear(this, "ConfigureCarCount");
    	SharePreferenceUtil.clear(this, "anony_info");
    	SharePreferenceUtil.clear(this, "city_info");
    	SharePreferenceUtil.clear(this, "model_subscribe");
    	
    	Intent intent = new Intent(LogOffActivity.this, LogOffSucceedActivity.class);
    	startActivity(intent);
    	finish();
    }
}
