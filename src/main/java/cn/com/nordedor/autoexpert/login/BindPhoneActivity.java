/*
 * Links a phone number to an account that arrived through QQ or WeChat sign-in, chosen by the
 * "source" intent extra, and logs the user in with it. initViews wires the inputs: the confirm
 * button is enabled only while both the phone and code fields are non-blank. Requesting a code
 * posts to the send-code endpoint and starts a 60-second countdown on the Chronometer; confirming
 * posts the phone and code with the third-party IDs to the login endpoint, stores the returned
 * token and user settings, then closes this screen and the login screen. Both requests share
 * sVolleyTag so onDestroy can cancel them together, and Back is ignored until a token exists.
 */
package cn.com.nordedor.autoexpert.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.beans.SendCodeBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class BindPhoneActivity extends BaseFragmentActivity {
	/**
	 * Tagging requests with the class name plus the creation time lets onDestroy cancel only this
	 * instance's requests, not those of other screens.
	 */
	private String sVolleyTag = ""; // 网络请求队列标记, 取当前类的名字加时间戳

	private EditText username = null;
	private EditText checkCode = null;
	/** 获取验证码 */
	private Chronometer sendCheckCode = null;
	/** 清除手机号输入框中数据 */
	private View delUserNameView = null;
	/** 确定按钮 **/
	private TextView comfirm_btn = null;

	/**
	 * onActivityResult closes this screen only when a result comes back with this code and
	 * RESULT_OK.
	 */
	private static final int START_ACCOUNT_LOGIN_REQUEST_CODE = 100;
	private TextView confirmTV,contentTV;
	
	private Boolean bindPhone = true;
	/**已绑定手机号登录提示框**/
	private AlertDialog  mAlertDialog = null;
	private boolean isShowUserInfo = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.bind_phone);
		setTitle("绑定手机");
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		// The token is written by bindPhone's success handler, so before a successful bind the
		// press is swallowed and the user cannot leave this screen with Back.
		String access_token = SharedPreferencesManager.getInstance()
				.getToken(this);
		// 未登录时不允许返回
		if (!StringUtils.isBlank(access_token)) {
			super.onBackPressed();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int responeCode, Intent data) {
		// Any other request code or result code leaves the screen open.
		if (requestCode == START_ACCOUNT_LOGIN_REQUEST_CODE
				&& responeCode == RESULT_OK) {
			finish();// 当登录成功后，关闭此界面
			return;
		}
	}

	private void initViews() {
		
		isShowUserInfo = getIntent().getBooleanExtra("isShowUserInfo", false);
		
		// The dialog layout is inflated once and reused; sendCheckCode fills contentTV with the
		// server message before showing it.
		View viewDialog = View.inflate(getApplicationContext(), R.layout.already_bind_dialog_layout, null);
		confirmTV = (TextView)viewDialog.findViewById(R.id.confirmTV);
		contentTV = (TextView)viewDialog.findViewById(R.id.contentTV);
		confirmTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(mAlertDialog.isShowing()){
					mAlertDialog.dismiss() ;
				}
				
				// Confirming ends the whole screen, so a code request answered with error 1007
				// stops the binding flow here.
				finish();
				
			}
		});
		
		mAlertDialog = new AlertDialog.Builder(BindPhoneActivity.this).setView(viewDialog).create() ;
		
		
		comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
		// Starts disabled; both text watchers below recompute this, e.g. phone "13800000000" with
		// an empty code keeps it disabled until a code is typed.
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				bindPhone();
			}
		});
		username = (EditText) findViewById(R.id.username);
		username.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isNotEmpty(s.toString())) {
					delUserNameView.setVisibility(View.VISIBLE);
				} else {
					delUserNameView.setVisibility(View.INVISIBLE);
				}
				// Both watchers repeat the same check because either field may be the last one
				// edited.
				if (StringUtils.isBlank(username.getText().toString())
						|| StringUtils.isBlank(checkCode.getText().toString())) {
					comfirm_btn.setEnabled(false);// 控制绑定按钮可用状态
				} else {
					comfirm_btn.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		checkCode = (EditText) findViewById(R.id.et_checkCode);
		checkCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (StringUtils.isBlank(username.getText().toString())
						|| StringUtils.isBlank(checkCode.getText().toString())) {
					comfirm_btn.setEnabled(false);// 控制绑定按钮可用状态
				} else {
					comfirm_btn.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		sendCheckCode = (Chronometer) findViewById(R.id.ch_sendCheckCode);
		sendCheckCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The check is only "starts with 1 and has exactly 11 characters": "13800000000"
				// sends a code, "23800000000" or a 10-digit number shows the error message.
				String s = username.getText().toString();
				if (StringUtils.isBlank(s)) {
					messageDialog.showDialogMessage("请输入11位手机号码");
				} else if (s.startsWith("1") && s.length() == 11) {
					sendCheckCode();
				} else {
					messageDialog.showDialogMessage("请输入正确的手机号码");
				}
			}
		});
		sendCheckCode
				.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					@Override
					public void onChronometerTick(Chronometer chronometer) {
						// tag 保存倒计时结束的时间(秒)
						long waitTime = ((long) chronometer.getTag())
								- (SystemClock.elapsedRealtime() / 1000);
						if (waitTime > 0) {
							chronometer.setText("（" + waitTime + "）重新获取");
						} else {
							chronometer.setText("重新获取");
							chronometer.stop();
							// Stopping the chronometer ends the ticks, and re-enabling it allows
							// another request; sendCheckCode disabled it when the countdown began.
							chronometer.setEnabled(true);
						}
					}
				});
		sendCheckCode.setText("获取验证码");

		delUserNameView = findViewById(R.id.input_text_del_view);
		delUserNameView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username.setText("");
			}
		});
		
		// The prefill runs last because appending text fires the username watcher, which uses
		// delUserNameView and checkCode; both are assigned only above this point.
		username.append(SharedPreferencesManager.getInstance()
				.getLoginName(this));

	}

	/** 发送验证码接口 */
	private void sendCheckCode() {
		// Builds the form for the send-code endpoint. The result either opens the already-bound
		// dialog or starts the resend countdown.
		showLoadingView(false);
		Map<String, String> map = new HashMap<String, String>();
		String phone = username.getText().toString().trim();
		map.put("phone", phone);
		// A "source" of "qq" selects the QQ code type; any other value selects the WeChat type.
		if (getIntent().getStringExtra("source").equals("qq")) {
			map.put("type", "qq_code_login");
		} else {
			map.put("type", "wx_code_login");
		}
		map.put("client_secret",
				((SosocarApplication) getApplication()).getClient_secret());
		// The time in seconds is sent both as a plain field and inside sms_secret as "phone|time",
		// so both must use this same value.
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		map.put("time", time);
		try {
			map.put("sms_secret",
					DESUtil.encryptDES(phone + "|" + time, "YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName()
					+ " getRegistCode DESUtil fail");
		}

		GsonRequest<SendCodeBean> gsonRequest = new GsonRequest<SendCodeBean>(
				this, Request.Method.POST, ApiEndpoints.SEND_CODE_URL,
				SendCodeBean.class, new Response.Listener<SendCodeBean>() {
					@Override
					public void onResponse(SendCodeBean baseBean) {
						// A data object with error_code 1007 shows the server message in the
						// already-bound dialog. Any other reply, including one with no data,
						// counts as sent and starts the countdown.
						if(baseBean.getData()!=null&&baseBean.getData().getError_code()==1007){
							contentTV.setText(baseBean.getData().getMessage());
							mAlertDialog.show() ;							
						}else{
							dismissLoadingView();
							messageDialog.showDialogMessage("已发送");
							sendCheckCode
							.setTag(SystemClock.elapsedRealtime() / 1000 + 60);
					sendCheckCode.setText("（" + 60 + "）重新获取");
					sendCheckCode.start();
					sendCheckCode.setEnabled(false);
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();

					}
				}, map);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	/** 手机号登陆接口 */
	private void bindPhone() {
		// Posts a phone-code login that also carries the third-party IDs, so the server can link
		// them to this phone.
		showLoadingView(false);
		String url = ApiEndpoints.LOGIN_URL;
		Map<String, String> map = new HashMap<String, String>();
		// The server receives the literal prefix "checkCode" followed by the phone as the
		// username, with the SMS code as the password.
		map.put("username", "checkCode" + username.getText().toString().trim());
		map.put("password", checkCode.getText().toString().trim());
		map.put("client_secret",
				((SosocarApplication) getApplication()).getClient_secret());
		map.put("device_name", Util.getDevice_name(this));
		String deviceToken = PushAgent.getInstance(getApplicationContext()).getRegistrationId();
		map.put("device_token", deviceToken);

		// The application object supplies the coordinates, which are sent as their decimal string
		// form.
		double lon = ((SosocarApplication) getApplication()).getLongitude();
		double lat = ((SosocarApplication) getApplication()).getLatitude();
		map.put("lon", lon + "");
		map.put("lat", lat + "");

		// QQ sign-ins send only the stored QQ open ID; any other source sends the WeChat open ID
		// and union ID read from preferences.
		if(getIntent().getStringExtra("source").equals("qq")){
			map.put("qq_login", SharedPreferencesManager.getInstance().getQQOpenID(this));
		}else{
			map.put("wx_login", SharedPreferencesManager.getInstance().getwxOpenID(this));
			map.put("wx_unionid", SharedPreferencesManager.getInstance().getwxUnionID(this));
		}
		map.put("nickname", getIntent().getStringExtra("nickName"));
		
		GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this,
				Request.Method.POST, url, LoginBean.class,
				new Response.Listener<LoginBean>() {
					public void onResponse(LoginBean loginBean) {
						dismissLoadingView();
						// The success path saves the token and user, then marks the session as not
						// anonymous. Each of the six user flags below maps to a push preference: 1
						// turns it on and any other value turns it off, e.g. smsPower 0 disables
						// message push.
						LoginBean.LoginDataBean ld = loginBean.getData();
						SharedPreferencesManager.getInstance().setQQOpenID(BindPhoneActivity.this, loginBean.getData().getUser().getQqLogin());
						// 保存access_token
						SharedPreferencesManager.getInstance().setAccessToken(
								BindPhoneActivity.this, ld.getToken().getAccess_token());
						// 保存用户信息
						SharedPreferencesManager.getInstance().setLoggedUserBean(
								BindPhoneActivity.this, ld.getUser());
						// 保存匿名登录状态(是/否)
						SharedPreferencesManager.getInstance().setAnony(
								BindPhoneActivity.this, false);
						if (ld.getUser().getSmsPower() == 1) {
							SharedPreferencesManager.getInstance().setMsgPush(
									BindPhoneActivity.this, true);
						} else {
							SharedPreferencesManager.getInstance().setMsgPush(
									BindPhoneActivity.this, false);
						}
						if (ld.getUser().getDisFree() == 1) {
							SharedPreferencesManager.getInstance().setPush(
									BindPhoneActivity.this, true);
						} else {
							SharedPreferencesManager.getInstance().setPush(
									BindPhoneActivity.this, false);
						}
						
						if (ld.getUser().getTest() == 1) {
							SharedPreferencesManager.getInstance().setTestPush(
									BindPhoneActivity.this, true);
						} else {
							SharedPreferencesManager.getInstance().setTestPush(
									BindPhoneActivity.this, false);
						}
						
						if (ld.getUser().getPraise() == 1) {
							SharedPreferencesManager.getInstance().setPraisePush(
									BindPhoneActivity.this, true);
						} else {
							SharedPreferencesManager.getInstance().setPraisePush(
									BindPhoneActivity.this, false);
						}
						
						if (ld.getUser().getCheapCar() == 1) {
							SharedPreferencesManager.getInstance().setCheap_carPush(
									BindPhoneActivity.this, true);
						} else {
							SharedPreferencesManager.getInstance().setCheap_carPush(
									BindPhoneActivity.this, false);
						}
						
						if (ld.getUser().getDiscussion() == 1) {
							SharedPreferencesManager.getInstance().setDiscussionPush(
									BindPhoneActivity.this, true);
						} else {
							SharedPreferencesManager.getInstance().setDiscussionPush(
									BindPhoneActivity.this, false);
						}

						// The two broadcasts let other screens refresh after login. One goes
						// through LocalBroadcastManager and the other through the application's
						// own broadcast manager.
						Intent intent = new Intent("refresh_bargain_order_status");
						LocalBroadcastManager.getInstance(BindPhoneActivity.this).sendBroadcast(intent);
						
						// This saved name is what initViews appends to the phone field the next
						// time the screen opens.
						SharedPreferencesManager.getInstance().setLoginName(
								BindPhoneActivity.this,
								username.getText().toString().trim());
						if (StringUtils.isNotBlank(loginBean.getData().getUser().getAppellation())) {
							SharedPreferencesManager.getInstance().saveAskPriceName(BindPhoneActivity.this, 
									loginBean.getData().getUser().getAppellation());
						} else {
							SharedPreferencesManager.getInstance().saveAskPriceName(BindPhoneActivity.this, "");
						}
						ABUtil.init(((SosocarApplication)getApplication()));

						SosocarApplication application = ((SosocarApplication) BindPhoneActivity.this
								.getApplication());

						// 刷新订阅列表页面
						Intent intentSubscribe = new Intent(
								"broadcast_subscribe_list_change_boradcast");
						((SosocarApplication) BindPhoneActivity.this.getApplication())
								.getLbm().sendBroadcast(intentSubscribe);
						// Both the login screen held in LoginActivity's static field and this
						// screen are closed, returning the user to whatever lies beneath them.
						LoginActivity.loginActivity.finish();
						finish();
						
					}

				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, map);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle event to PartnerManager so that its resume and pause calls stay
		// paired.
		PartnerManager.getInstance().umengOnResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	protected void onDestroy() {
		// Cancelling before super.onDestroy stops pending send-code or login callbacks from
		// running against a finished activity.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
}
