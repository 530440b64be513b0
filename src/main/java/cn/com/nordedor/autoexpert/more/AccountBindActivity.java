/*
 * Links and unlinks QQ and WeChat logins to the current user's phone number through the server.
 * onCreate reads the phone from preferences, sets up both SDKs, builds two dialogs, wires the two
 * rows, and loads the current bindings. A row click toggles its switch: if it turns on,
 * authorization starts, and if it turns off, the switch is put back and the unbind dialog opens.
 * WeChat results come back through WXEntryActivity via the static accountBindActivity, while QQ
 * results arrive through onActivityResult into BaseQQListener, which calls BindPhone. showType
 * records which account the last row click targeted, and the dialogs and onResume read it.
 * getBindList is the single place where openids, switches and labels are brought back in line with
 * the server.
 */
package cn.com.nordedor.autoexpert.more;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.BindListBean;
import cn.com.nordedor.autoexpert.beans.BindPhoneBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerKeys;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 描述：账号绑定（QQ，微信）
 */
public class AccountBindActivity extends SubPageFragmentActivity {
	/**
	 * Volley tag shared by every request from this screen; it is the class name plus the current
	 * time, so each instance gets its own tag and onDestroy cancels only its own requests.
	 */
	private String sVolleyTag = "";

	// 取消，确定的dialog
	private AlertDialog mAlertDialog = null;
	// qq取消，确定dialog
	private AlertDialog mQQAlertDialog = null;

	// 取消，确定
	private TextView cancelTV;
	private TextView confirmTV;
	private TextView cancelQQTV;
	private TextView confirmQQTV;

	// 已关联账号的提示信息
	private TextView qqCode;

	//是否关联微信的标志
	public static Boolean wxChecked = false;
	/**
	 * Last QQ state reported by getBindList, with wxChecked as the WeChat counterpart. The click
	 * handlers restore the switch to this value when the user turns it off, so a switch only goes
	 * off after the server confirms an unbind.
	 */
	private Boolean qqChecked = false;
	// 关联开关按钮：微信，手机QQ
	private Switch weixinSwitch;
	private Switch qqSwitch;
	private TextView txt_qq;
	private TextView txt_wx;

	// 关联布局
	private RelativeLayout rl_wx;
	private RelativeLayout rl_qq;

	private IWXAPI mWxApi = null;

	// 判断哪种方式关联
	private String showType = "";
	/**
	 * openid from the QQ login reply; BaseQQListener sets it and sends it to BindPhone.
	 */
	private String openID = "";
	private String nickname = "";

	// qq相关的信息
	private Tencent mTencent;
	private UserInfo mUserInfo;
	/**
	 * Set once in onCreate from preferences and sent as the phone parameter in every request.
	 */
	String phone = "";
	private String nickName = "";
	// qq关联的openID
	private String qqOpenID = "";
	// 微信关联的openID
	private String wxOpenID = "";

	/**
	 * A new listener is created on each QQ row click; onActivityResult passes it to the SDK, so it
	 * is null until a QQ login has been started.
	 */
	private BaseQQListener mIUiListener;

	// WXEntryActivity binds WeChat's answer through the screen that asked
	public static AccountBindActivity accountBindActivity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered first so the WeChat callback can reach this screen. onDestroy clears it only
		// while it still points here, so a newer instance is not cleared.
		accountBindActivity = this;
		sVolleyTag = (this.getClass().getName() + Util.getCurTimeLong());
		setContentView(R.layout.account_bind);

		txt_qq = (TextView) findViewById(R.id.txt_qq);
		txt_wx = (TextView) findViewById(R.id.txt_wx);
		// 获取当前用户的手机号

		phone = SharedPreferencesManager.getInstance().getPhone(this);

		// 微信的初始化
		mWxApi = WXAPIFactory.
				createWXAPI(this, "YOUR_WX_APP_ID", false);
		mWxApi.registerApp("YOUR_WX_APP_ID");

		// QQ关联的初始化
		if (mTencent == null) {
			// mTencent starts null in a new instance, so this always creates the SDK object here,
			// keyed by PartnerKeys.TENCENT_KEY.
			mTencent = Tencent.createInstance(
					PartnerKeys.TENCENT_KEY, getApplicationContext());
		}
		getActionBar().setTitle("账号绑定");
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		/**
		 * 解绑dialog
		 */

		View viewDialog = View.inflate(getApplicationContext(),
				R.layout.remove_bind_dialog_layout, null);
		// The unbind dialog: confirm unbinds the account that showType names, using the openid
		// saved by the last getBindList.
		cancelTV = (TextView) viewDialog.findViewById(R.id.cancelTV);
		confirmTV = (TextView) viewDialog.findViewById(R.id.confirmTV);

		// 取消按钮设置监听
		cancelTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 隐藏dialog
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});

		// 确定按钮设置监听
		confirmTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				//解除微信
				if (showType == "weixin") {
					unbind(phone, "wx",
								wxOpenID);
				}
				//解除qq
				else if (showType == "qq") {
					unbind(phone, "qq",
								qqOpenID);
				}
				else {
					if (mAlertDialog.isShowing()) {
						mAlertDialog.dismiss();
					}
				}
				// The dialog is dismissed on every path. A successful unbind refreshes the list
				// from its own response handler.
				if (mAlertDialog.isShowing()) {
					mAlertDialog.dismiss();
				}
			}
		});

		mAlertDialog = new AlertDialog.Builder(this).setView(viewDialog)
				.create();
		/**
		 * 已关联账号dialog 相关事件
		 */
		View viewQQDialog = View.inflate(getApplicationContext(),
				R.layout.remove_qq_bind_dialog_layout, null);
		// The already-linked dialog, shown when BindPhone gets error code 1022; both of its
		// buttons refresh the list.
		cancelQQTV = (TextView) viewQQDialog.findViewById(R.id.cancelQQTV);
		confirmQQTV = (TextView) viewQQDialog.findViewById(R.id.confirmQQTV);
		qqCode = (TextView) viewQQDialog.findViewById(R.id.qqCode);

		// 取消按钮设置监听
		cancelQQTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// 刷新数据并隐藏dialog
				getBindList();
				if (mQQAlertDialog.isShowing()) {
					mQQAlertDialog.dismiss();
				}
			}

		});

		// 确定按钮设置监听
		confirmQQTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				//解除微信
				if (showType == "weixin") {
					// Unlike confirmTV, this confirm takes the openid from preferences rather than
					// from the fields filled by getBindList.
					unbind(phone,
							"wx",
							SharedPreferencesManager
									.getInstance()
									.getwxOpenID(
											AccountBindActivity.this));
				}
				//解除qq
				else if (showType == "qq") {
					unbind(phone,
							"qq",
							SharedPreferencesManager
									.getInstance()
									.getQQOpenID(
											AccountBindActivity.this));
				}
				else {
					if (mQQAlertDialog.isShowing()) {
						mQQAlertDialog.dismiss();
					}
				}

				if (mQQAlertDialog.isShowing()) {
					mQQAlertDialog.dismiss();
				}
				//刷新数据
				getBindList();

			}
		});

		mQQAlertDialog = new AlertDialog.Builder(this).setView(viewQQDialog)
				.create();

		/**
		 * 微信，手机qq的关联事件
		 */
		// 微信
		weixinSwitch = (Switch) findViewById(R.id.bind_weixin_switch);
		rl_wx = (RelativeLayout) findViewById(R.id.rl_wx);
		rl_wx.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Set before toggling so the dialogs and onResume know the target. performClick
				// flips the switch, so isChecked reports the new state. For example, with
				// wxChecked true the switch goes off, and the else branch puts it back on and asks
				// for confirmation.
				showType = "weixin";
				weixinSwitch.performClick();
				if (weixinSwitch.isChecked()) {
					if (!mWxApi.isWXAppInstalled()) {
						messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
					} else {
						final SendAuth.Req req = new SendAuth.Req();
						// snsapi_userinfo asks for access to the user's profile; state and
						// transaction are attached to the request so the response can be matched
						// to it.
						req.scope = "snsapi_userinfo";
						req.state = "wechat_sdk_demo_test";
						req.transaction = "setting";
						// WXEntryActivity binds the authorization result with BindPhone. onResume
						// reloads the list while showType is "weixin".
						mWxApi.sendReq(req);
					}
				} else {
					// The switch is put back to the server state, and the unbind happens only if
					// confirmTV is pressed.
					weixinSwitch.setChecked((wxChecked));
					mAlertDialog.show();
				}

			}
		});
		// qq
		qqSwitch = (Switch) findViewById(R.id.bind_qq_switch);
		rl_qq = (RelativeLayout) findViewById(R.id.rl_qq);
		rl_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The QQ counterpart of the WeChat row. A fresh listener receives the login result
				// that onActivityResult forwards.
				showType = "qq";
				qqSwitch.performClick();
				if (qqSwitch.isChecked()) {
					mIUiListener = new BaseQQListener();
					// 点击登录调登录qq登录界面
					mTencent.login(AccountBindActivity.this, "all",
							mIUiListener);
				} else {
					qqSwitch.setChecked(qqChecked);
					showType = "qq";
					mAlertDialog.show();
				}

			}
		});

		
		// Initial load; the switches stay off until this answers.
		getBindList();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responeCode, Intent data) {
		// QQ登录的请求码
		if (requestCode == 11101) {
			// The SDK parses the login result and calls back mIUiListener. Other request codes are
			// ignored.
			Tencent.onActivityResultData(requestCode, responeCode, data,
					mIUiListener);
		}
	}

	@Override
	protected void onDestroy() {
		//清除所有请求
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		if (accountBindActivity == this) {
			accountBindActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * 解绑
	 * @param source
	 * @param openid
	 */
	public void unbind(String phone, String source, String openid) {
		// Posts client_secret, phone, source ("wx" or "qq") and openid. On success the stored QQ
		// openid is cleared for either source, and the list is reloaded. If the result is false,
		// or the request fails, nothing is shown and the switches keep their restored state.
		Map<String, String> params = new HashMap<>();
		params.put("client_secret",
				((SosocarApplication) getApplication()).getClient_secret());
		params.put("phone", phone);
		params.put("source", source);
		params.put("openid", openid);

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<>(this,
				Request.Method.POST, ApiEndpoints.UNBIND_PHONE_URL,
				BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean bean) {
						if (bean.isResult()) {
							SharedPreferencesManager
									.getInstance()
									.setQQOpenID(
											AccountBindActivity.this,
											"");
							Toast.makeText(AccountBindActivity.this, "解绑成功",
									Toast.LENGTH_SHORT).show();
							getBindList();
						}
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError err) {

					}

				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	/**
	 * 微信，qq登录关联电话
	 * @param source
	 * @param openID
	 * @param nickname
	 */
	public void BindPhone(final String source, final String openID, String nickname) {
		// Links the authorized account to phone. Two outcomes are handled: a reply whose data has
		// error code 1022, where the server message is shown in the QQ dialog, or any other reply,
		// including null data, which counts as success and triggers a refresh.
		Map<String, String> params = new HashMap<>();
		params.put("client_secret",
				((SosocarApplication) getApplication()).getClient_secret());
		params.put("phone", phone);
		params.put("source", source);
		params.put("openid", openID);
		params.put("nickname", nickname);

		GsonRequest<BindPhoneBean> gsonRequest = new GsonRequest<>(this,
				Request.Method.POST, ApiEndpoints.BIND_PHONE_URL,
				BindPhoneBean.class,
				new Response.Listener<BindPhoneBean>() {
					@Override
					public void onResponse(BindPhoneBean bean) {
					//已有关联的账号
					if(bean.getData()!=null&&bean.getData().getError_codeX()==1022){
						qqCode.setText(bean.getData().getMessageX());
						mQQAlertDialog.show();
					}
					//关联成功
					else{
						//获取最新的数据
						getBindList();
						Toast.makeText(AccountBindActivity.this, "绑定成功",
								Toast.LENGTH_SHORT).show();
					}
				
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError err) {
						// On a request or parse failure, the switch of the given source is turned
						// off; any source other than "qq" is taken as WeChat.
						if ("qq".equals(source)) {
							qqSwitch.setChecked(false);
						} else {
							weixinSwitch.setChecked(false);
						}
						Toast.makeText(AccountBindActivity.this, "绑定失败",
								Toast.LENGTH_SHORT).show();
					}

				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	/*
	 * 关联信息
	 */
	private void getBindList() {
		// Fetches the bindings for phone. An empty login string means unbound, so the switch goes
		// off and the label is plain. Any other value, including null, counts as bound, so the
		// switch goes on and the label shows the account name in brackets. If the result is false,
		// only the server's errmsg is shown.
		Map<String, String> params = new HashMap<>();
		params.put("client_secret",((SosocarApplication) getApplication()).getClient_secret());
		params.put("phone", phone);
		GsonRequest<BindListBean> gsonRequest = new GsonRequest<>(this,
				Request.Method.POST, ApiEndpoints.LOGIN_LIST_URL,
				BindListBean.class,
				new Response.Listener<BindListBean>() {
					@Override
					public void onResponse(BindListBean bean) {
						// 服务端请求无结果
						if (!bean.isResult()) {
							Toast.makeText(AccountBindActivity.this,
									bean.getErrmsg(), Toast.LENGTH_SHORT).show();
						} else {
							// These openids are the ones confirmTV passes to unbind.
							qqOpenID=bean.getData().getQq_login();
							wxOpenID=bean.getData().getWx_login();
							// QQ数据处理
							if ("".equals(bean.getData().getQq_login())) {
								qqChecked=false;
								qqSwitch.setChecked(false);
								txt_qq.setText("腾讯QQ");
							}else{
								qqChecked=true;
								qqSwitch.setChecked(true);
								txt_qq.setText("腾讯QQ（"+bean.getData().getQq_name()+")");
							}
							// 微信
							if ("".equals(bean.getData().getWx_login())) {
								wxChecked=false;
								weixinSwitch.setChecked(false);
								txt_wx.setText("微信");
							}else{		
								wxChecked=true;
								weixinSwitch.setChecked(true);
								txt_wx.setText("微信（"+bean.getData().getWx_name()+")");
							}
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError err) {

					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs when the screen returns from WeChat authorization. setChecked uses the value from
		// before this reload, and the reload's response sets the switch again when it arrives.
		if (showType == "weixin") {
			getBindList();
			weixinSwitch.setChecked(wxChecked);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	// 手机QQ
	/**
	 * 登录时，处理登录的返回值
	 * 
	 */
	private class BaseQQListener implements IUiListener {

		/**
		 * Reads openid, access_token and expires_in from the login reply and gives them to the
		 * SDK. A UserInfo built from the resulting token then fetches the profile. When that
		 * completes, the openid is stored in preferences and BindPhone is called with the
		 * nickname. If the reply lacks a key, the trace is printed and nothing else happens, so
		 * the QQ switch stays on.
		 */
		@Override
		public void onComplete(Object response) {
			// has the token , set the openId/token to SDK, and
			// then you can use any open api.
			JSONObject obj = (JSONObject) response;

			try {
				openID = obj.getString("openid");
				String accessToken = obj.getString("access_token");
				String expires = obj.getString("expires_in");
				mTencent.setOpenId(openID);
				mTencent.setAccessToken(accessToken, expires);
				QQToken qqToken = mTencent.getQQToken();

				mUserInfo = new UserInfo(
						getApplicationContext(), qqToken);
				mUserInfo.getUserInfo(new IUiListener() {

					@Override
					public void onComplete(Object response) {
						SharedPreferencesManager
								.getInstance().setQQOpenID(
										AccountBindActivity.this,
										openID);
						JSONObject nameObj = (JSONObject) response;

						try {
							// If nickname is missing, nickName keeps its earlier value, which
							// starts as "".
							nickName = nameObj
									.getString("nickname");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// 绑定手机号到qq
						BindPhone("qq", openID,
								nickName);
					}

					@Override
					public void onError(UiError uiError) {
						// A failed profile fetch turns the switch off, while a cancelled one
						// leaves it as it is.
						qqSwitch.setChecked(false);
						Toast.makeText(AccountBindActivity.this,
								"授权失败", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
					}
				});

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError uiError) {
			// A login error or cancel reverts the switch that performClick turned on.
			qqSwitch.setChecked(false);

			Toast.makeText(AccountBindActivity.this,
					"授权失败", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onCancel() {
			qqSwitch.setChecked(false);

			Toast.makeText(AccountBindActivity.this,
					"授权取消", Toast.LENGTH_SHORT).show();
		}
	}

}
