/*
 * Signs the user in by phone number and SMS code, by QQ or by WeChat, then stores the returned
 * token, user bean and notification flags in SharedPreferencesManager and closes. When no token is
 * stored, the confirm button runs anonyLogin first, and its success handler chains into login();
 * otherwise login() runs directly. Every network call is a Volley GsonRequest tagged with
 * sVolleyTag, so onDestroy can cancel them all at once. Each call shows the loading view and
 * dismisses it on both success and error. QQ authorization flows through BaseUiListener into
 * loginQQ, which either finishes like login() or opens BindPhoneActivity. While no token is
 * stored, back and up do nothing.
 */
package cn.com.nordedor.autoexpert.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.beans.SendCodeBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerKeys;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseFragmentActivity {

    /**
     * Tag shared by every request this instance queues, so onDestroy can cancel them together;
     * onCreate makes it distinct per instance by appending Util.getCurTimeLong() to the class
     * name.
     */
    private String sVolleyTag = "";

    private EditText username = null;
    private EditText checkCode = null;
    private Chronometer sendCheckCode = null;
    private View delUserNameView = null;
    private TextView comfirm_btn = null;
    private TextView hint_view = null;
    /**
     * Read from the launching intent and only passed on to AccountLoginActivity in the shown code.
     */
    private boolean isShowUserInfo = false;
    /**
     * Static copy of isShowUserInfo, overwritten by each new instance in onCreate, so code outside
     * this instance can read it.
     */
    public static boolean wxisShowUserInfo = false;

    private ImageView img_qq = null;
    private Tencent mTencent;
    private UserInfo mUserInfo;
    /**
     * Created fresh on each QQ icon tap and handed to Tencent.onActivityResultData, so results
     * reach the listener of the latest tap; it stays null until the first tap.
     */
    private BaseUiListener mIUiListener;
    /**
     * Set by the QQ authorization callback and read by the nested user-info callback, which has no
     * other way to reach it.
     */
    String openID = "";
    String userName = "";


    private ImageView img_weixin = null;

    private IWXAPI mWxApi = null;

    /**
     * Lets onActivityResult tell a result from AccountLoginActivity apart from other results.
     */
    private static final int START_ACCOUNT_LOGIN_REQUEST_CODE = 100;

    private MessageDialog messageDialog = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any request is queued, since every request and the cancel in onDestroy rely
        // on it.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();

        setContentView(R.layout.login);
        loginActivity = this;
        setTitle("快速登录");
        // Without a stored token the up arrow and sliding menu are turned off, which matches the
        // guards in onOptionsItemSelected and onBackPressed.
        if (StringUtils.isBlank(SharedPreferencesManager.getInstance().getToken(this))) {
            getActionBar().setDisplayHomeAsUpEnabled(false);
            setSlidingMenu(false);
        } else {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);

        isShowUserInfo = getIntent().getBooleanExtra("isShowUserInfo", false);
        wxisShowUserInfo = isShowUserInfo;
        initViews();

        // The Tencent instance is created once per activity from PartnerKeys.TENCENT_KEY using the
        // application context, before any tap can call mTencent.login.
        if (mTencent == null) {
            mTencent = Tencent.createInstance(PartnerKeys.TENCENT_KEY, this.getApplicationContext());
        }
    }

    /**
     * Assigned in onCreate, so it points at the most recently created instance and lets outside
     * code call public methods such as loginQQ.
     */
    public static LoginActivity loginActivity;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {


        getMenuInflater().inflate(R.menu.login_option_menu, menu);

        // The item shows a custom action view, and taps on an action view are not delivered to
        // onOptionsItemSelected, so the click listener goes on the view itself.
        MenuItem desition = menu.findItem(R.id.account_login);
        desition.getActionView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, AccountLoginActivity.class);
                intent.putExtra("isShowUserInfo", isShowUserInfo);
                // Started for a result so that onActivityResult can close this screen when the
                // account login returns RESULT_OK.
                startActivityForResult(intent, START_ACCOUNT_LOGIN_REQUEST_CODE);


            }
        });
        return super.onCreateOptionsMenu(menu);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With a token, home falls into default and the superclass handles it; without one, the
        // return true ends handling, so nothing navigates.
        switch (item.getItemId()) {
            case android.R.id.home:
                // without a token the up button is swallowed; otherwise fall through
                if (StringUtils.isBlank(SharedPreferencesManager.getInstance().getToken(this))) {
                    return true;
                }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        if (!StringUtils.isBlank(SharedPreferencesManager.getInstance().getToken(this))) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responeCode, Intent data) {
        // A successful account login makes this screen redundant, so it closes. The check below
        // runs independently, so both may be evaluated for one result.
        if (requestCode == START_ACCOUNT_LOGIN_REQUEST_CODE && responeCode == RESULT_OK) {
            this.finish();
        }
        // Results for request code 11101 go to the Tencent SDK together with mIUiListener, the
        // listener created on the last QQ icon tap.
        if (requestCode == 11101) {
            Tencent.onActivityResultData(requestCode, responeCode, data, mIUiListener);
        }
    }

    private void initViews() {
        img_qq = (ImageView) findViewById(R.id.img_qq);
        img_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new listener per tap replaces the old one in mIUiListener, so onActivityResult
                // forwards to this one.
                mIUiListener = new BaseUiListener();
                //all表示获取所有权限
                mTencent.login(LoginActivity.this, "all", mIUiListener);
            }
        });
        img_weixin = (ImageView) findViewById(R.id.img_weixin);
        // The API object is created and registered in the same step, with the same id, before the
        // click listener can use it.
        mWxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
        messageDialog = new MessageDialog(this);
        img_weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If WeChat is not installed, a dialog is shown and no request is sent; otherwise
                // a SendAuth request with scope snsapi_userinfo is sent. This class handles no
                // response to it.
                if (!mWxApi.isWXAppInstalled()) {
                    messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
                } else {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    req.transaction = "login";
                    mWxApi.sendReq(req);
                }
            }
        });


        hint_view = (TextView) findViewById(R.id.hint);
        // The hint row stays hidden unless the launching intent carries a "hint" extra, whose text
        // is then shown.
        if (getIntent().hasExtra("hint")) {
            String hint = getIntent().getStringExtra("hint");
            hint_view.setVisibility(View.VISIBLE);
            hint_view.setText(hint);
        }

        comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
        // Starts disabled; the two text watchers below enable it only when both fields are
        // non-blank.
        comfirm_btn.setEnabled(false);
        comfirm_btn
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The agreement checkbox must be ticked before any sign-in request is
                        // sent; otherwise a toast asks for it and the click ends here.
                        if (!((CheckBox) findViewById(R.id.agrreement_cb)).isChecked()) {
                            Toast.makeText(LoginActivity.this, "请勾选《服务协议&隐私条款》", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The token decides the path: anonyLogin gets an anonymous token and then
                        // calls login() itself, while login() is called directly when a token
                        // already exists.
                        if (StringUtils.isBlank(SharedPreferencesManager.getInstance().getToken(LoginActivity.this))) {
                            // anony sign in(or get a token)
                            anonyLogin();
                        }else {
                            // normal login
                            login();
                        }


                    }
                });

        username = (EditText) findViewById(R.id.username);
        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // The delete icon uses isNotEmpty, but the button check uses isBlank. For example,
                // "   " shows the delete icon while the button stays disabled.
                if (StringUtils.isNotEmpty(s.toString())) {
                    delUserNameView.setVisibility(View.VISIBLE);
                } else {
                    delUserNameView.setVisibility(View.INVISIBLE);
                }


                // Reads both fields, so the checkCode and comfirm_btn fields must already be
                // assigned when this watcher first fires.
                if (StringUtils.isBlank(username.getText().toString()) || StringUtils.isBlank(checkCode.getText().toString())) {
                    comfirm_btn.setEnabled(false);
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
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Same both-fields rule as the username watcher, so typing in either field updates
                // the button.
                if (StringUtils.isBlank(username.getText().toString()) || StringUtils.isBlank(checkCode.getText().toString())) {
                    comfirm_btn.setEnabled(false);
                } else {
                    comfirm_btn.setEnabled(true);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        sendCheckCode = (Chronometer) findViewById(R.id.ch_sendCheckCode);
        sendCheckCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checks run in order: blank input gets one message, and input that does not start
                // with "1" or is not exactly 11 characters gets another. For example, a
                // 10-character entry is rejected, and only an 11-character entry starting with 1
                // reaches sendCheckCode().
                String phone = username.getText().toString();
                if (StringUtils.isBlank(phone)) {
                    messageDialog.showDialogMessage("请输入11位手机号码");
                } else {
                    if (!phone.startsWith("1") || phone.length() != 11) {
                        messageDialog.showDialogMessage("请输入正确的手机号码");
                    } else {
                        sendCheckCode();
                    }
                }

            }
        });

        // The tag holds a deadline in whole seconds of elapsedRealtime. It is set in
        // sendCheckCode's success handler before start(), so ticks read a stored value.
        sendCheckCode.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {

            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Remaining seconds equal the deadline minus the current second. For example, a
                // tag of 560 read at elapsedRealtime 530000 ms gives 560 - 530 = 30, shown as
                // "（30）重新获取".
                long time = (Long) chronometer.getTag()
                        - (SystemClock.elapsedRealtime() / 1000);

                // At zero or below the label resets, the chronometer stops ticking, and it is
                // re-enabled so a new code can be requested.
                if (time > 0
                ) {
                    String text = "（" + time + "）重新获取";
                    chronometer.setText(text);

                } else {
                    chronometer.setText("重新获取");
                    chronometer.stop();
                    chronometer.setEnabled(true);
                }
            }
        });

        // Replaces the chronometer's default time text with the initial request label.
        sendCheckCode.setText("获取验证码");

        delUserNameView = findViewById(R.id.input_text_del_view);
        delUserNameView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                username.setText("");
            }
        });
        // Appending the saved login name fires the username watcher. This runs after
        // delUserNameView, checkCode and comfirm_btn are assigned, because the watcher
        // dereferences all three.
        username.append(SharedPreferencesManager.getInstance().getLoginName(this));

        findViewById(R.id.agreement_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(LoginActivity.this, HomeWebView.class);
                it.putExtra("url", ApiEndpoints.PRIVACY_AGREEMENT_URL);
                it.putExtra("title", "示例商城网络服务协议");
                startActivity(it);
            }
        });
        // Tapping anywhere on the agreement row flips the checkbox, so the row acts as one toggle
        // target.
        findViewById(R.id.agrreement_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((CheckBox) findViewById(R.id.agrreement_cb)).setChecked(!((CheckBox) findViewById(R.id.agrreement_cb)).isChecked());
            }
        });
    }

    /**
     * Requests an SMS code for the typed phone. On success it starts a 60-second cooldown on the
     * chronometer, during which it is disabled.
     */
    private void sendCheckCode() {
        showLoadingView(false);
        Map<String, String> params = new HashMap<String, String>();
        String phone = username.getText().toString().trim();
        params.put("phone", phone);
        params.put("type", "code_login");
        params.put("client_secret", ((SosocarApplication) getApplication()).getClient_secret());
        // The timestamp is in seconds, and the same string goes both into the "time" parameter and
        // into the encrypted sms_secret, so the two stay consistent.
        String time = String.valueOf(System.currentTimeMillis() / 1000);
        params.put("time", time);
        try {
            // Encrypts the phone and time joined by '|' with DESUtil.encryptDES. If that throws,
            // the failure is logged through FileUtil and the request is still sent without
            // sms_secret.
            params.put("sms_secret", DESUtil.encryptDES(phone + '|' + time, "CHANGEME"));
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.saveLog(LoginActivity.this.getClass().getSimpleName() + " getRegistCode DESUtil fail");
        }

        GsonRequest<SendCodeBean> gsonRequest = new GsonRequest<SendCodeBean>(this, Request.Method.POST, ApiEndpoints.SEND_CODE_URL, SendCodeBean.class, new Response.Listener<SendCodeBean>() {
            @Override
            public void onResponse(SendCodeBean baseBean) {
                dismissLoadingView();
                messageDialog.showDialogMessage("已发送");
                // Stores the deadline as the current second plus 60, disables the chronometer so
                // it cannot be tapped again, and starts it; the tick listener counts down from
                // here.
                sendCheckCode.setTag(SystemClock.elapsedRealtime() / 1000 + 60);
                sendCheckCode.setText("（60）重新获取");
                sendCheckCode.start();
                sendCheckCode.setEnabled(false);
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
     * Phone-plus-code login. Its success handler stores the access token and user bean, marks the
     * session as non-anonymous, copies the server flags into preferences, broadcasts, and
     * finishes.
     */
    private void login() {
        showLoadingView(false);
        String url = ApiEndpoints.LOGIN_URL;
        Map<String, String> map = new HashMap<String, String>();
        // The username is sent as the literal prefix "checkCode" followed by the trimmed phone,
        // and the typed code is sent as the password.
        map.put("username", "checkCode" + username.getText().toString().trim());
        map.put("password", checkCode.getText().toString().trim());
        map.put("client_secret", ((SosocarApplication) getApplication())
                .getClient_secret());
        map.put("device_name", Util.getDevice_name(this));
        // Sends the push registration id from PushAgent, which lets the server associate this
        // device with the account.
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());

        double lon = ((SosocarApplication) getApplication()).getLongitude();
        double lat = ((SosocarApplication) getApplication()).getLatitude();
        // Longitude and latitude are turned into strings by concatenation with "", whatever values
        // the application currently holds.
        map.put("lon", lon + "");
        map.put("lat", lat + "");
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(
                this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {

                    @Override
                    public void onResponse(LoginBean arg0) {
                        dismissLoadingView();
                        LoginBean.LoginDataBean data = arg0.getData();
                        SharedPreferencesManager.getInstance().setAccessToken(
                                LoginActivity.this,
                                data.getToken().getAccess_token());
                        SharedPreferencesManager.getInstance().setLoggedUserBean(
                                LoginActivity.this, data.getUser());
                        SharedPreferencesManager.getInstance().setAnony(LoginActivity.this, false);

                        // Each server flag equal to 1 turns the matching preference on; any other
                        // value, including 0, turns it off. The same mapping repeats for the next
                        // five flags.
                        if (data.getUser().getSmsPower() == 1) {
                            SharedPreferencesManager.getInstance().setMsgPush(LoginActivity.this, true);
                        } else {
                            SharedPreferencesManager.getInstance().setMsgPush(LoginActivity.this, false);
                        }
                        if (data.getUser().getDisFree() == 1) {
                            SharedPreferencesManager.getInstance().setPush(LoginActivity.this, true);
                        } else {
                            SharedPreferencesManager.getInstance().setPush(LoginActivity.this, false);
                        }
                        if (data.getUser().getTest() == 1) {
                            SharedPreferencesManager.getInstance().setTestPush(LoginActivity.this, true);
                        } else {
                            SharedPreferencesManager.getInstance().setTestPush(LoginActivity.this, false);
                        }

                        if (data.getUser().getPraise() == 1) {
                            SharedPreferencesManager.getInstance().setPraisePush(LoginActivity.this, true);
                        } else {
                            SharedPreferencesManager.getInstance().setPraisePush(LoginActivity.this, false);
                        }
                        if (data.getUser().getCheapCar() == 1) {
                            SharedPreferencesManager.getInstance().setCheap_carPush(LoginActivity.this, true);
                        } else {
                            SharedPreferencesManager.getInstance().setCheap_carPush(LoginActivity.this, false);
                        }
                        if (data.getUser().getDiscussion() == 1) {
                            SharedPreferencesManager.getInstance().setDiscussionPush(LoginActivity.this, true);
                        } else {
                            SharedPreferencesManager.getInstance().setDiscussionPush(LoginActivity.this, false);
                        }

                        // Two broadcasts tell other screens the login changed: this one through
                        // LocalBroadcastManager, and a second through the application's own
                        // getLbm().
                        Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                        LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(broadcastIntent);

                        // Saves the typed phone, which is later appended back into the username
                        // field when this screen opens again.
                        SharedPreferencesManager.getInstance().setLoginName(LoginActivity.this, username.getText().toString().trim());

                        // A blank appellation is stored as an empty string, so an earlier user's
                        // name is overwritten rather than kept.
                        if (StringUtils.isNotBlank(data.getUser().getAppellation())) {
                            SharedPreferencesManager.getInstance().saveAskPriceName(LoginActivity.this,
                                    data.getUser().getAppellation());
                        } else {
                            SharedPreferencesManager.getInstance().saveAskPriceName(LoginActivity.this,
                                    "");
                        }
                        // ABUtil is re-initialized after the new user bean is stored.
                        ABUtil.init((SosocarApplication) getApplication());

                        Intent intent1 = new Intent("broadcast_subscribe_list_change_boradcast");
                        ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent1);
                        // Closes only after every preference is written and both broadcasts are
                        // sent.
                        finish();
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
                sVolleyTag);
    }

    /**
     * Gets an anonymous token (username "anonymous", no password). On success it stores that
     * token, marks the session anonymous, and then calls login(), so one confirm tap performs both
     * requests in order.
     */
    private void anonyLogin() {
        showLoadingView(false);
        String url = ApiEndpoints.LOGIN_URL;
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", "anonymous");
        map.put("client_secret", ((SosocarApplication) getApplication())
                .getClient_secret());

        // device_name is added only when non-null here, while login() and loginQQ put it
        // unconditionally.
        if (Util.getDevice_name(this) != null) {
            map.put("device_name", Util.getDevice_name(this));
        }
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        double lon = ((SosocarApplication) getApplication()).getLongitude();
        double lat = ((SosocarApplication) getApplication()).getLatitude();
        map.put("lon", lon + "");
        map.put("lat", lat + "");
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(
                this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {

                    @Override
                    public void onResponse(LoginBean arg0) {
                        dismissLoadingView();
                        LoginBean.LoginDataBean data = arg0.getData();
                        // Stores the device name returned by the server through ABUtil before the
                        // token and user bean are saved.
                        ABUtil.setDeviceName(getApplication(), data.getUser().getDeviceName());
                        // The anonymous token goes through setAnonyToken rather than
                        // setAccessToken, and setAnony(true) below flags the session as anonymous.
                        SharedPreferencesManager.getInstance().setAnonyToken(
                                LoginActivity.this,
                                data.getToken().getAccess_token());
                        SharedPreferencesManager.getInstance().setLoggedUserBean(
                                LoginActivity.this, data.getUser());
                        SharedPreferencesManager.getInstance().setAnony(LoginActivity.this, true);

                        if (StringUtils.isNotBlank(data.getUser().getAppellation())) {
                            SharedPreferencesManager.getInstance().saveAskPriceName(LoginActivity.this,
                                    data.getUser().getAppellation());
                        } else {
                            SharedPreferencesManager.getInstance().saveAskPriceName(LoginActivity.this,
                                    "");
                        }
                        ABUtil.init((SosocarApplication) getApplication());
                        // Chained here so the phone login starts only after the anonymous response
                        // has been stored. A failure in this request stops the chain, because the
                        // error listener only dismisses the loading view.
                        login();
                    }
                },
                new GsonErrorListener(this) {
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
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onDestroy() {
        // Cancels every request tagged for this instance before the activity is torn down, so
        // Volley does not deliver their responses to a destroyed screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    /**
     * Receives the QQ authorization outcome. Errors and cancels show a toast; success fetches the
     * QQ nickname and then calls loginQQ with source "qq".
     */
    private class BaseUiListener implements IUiListener {

        @Override
        public void onError(UiError arg0) {
            Toast.makeText(LoginActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onCancel() {
            Toast.makeText(LoginActivity.this, "授权取消", Toast.LENGTH_SHORT).show();

        }

        //授权成功后 会在onComplete（）方法中返回一个Jsonobject对象
        @Override
        public void onComplete(Object response) {
            Log.e("LoginActivity", "response received");
            JSONObject obj = (JSONObject) response;
            try {
                // Reads openid, access_token and expires_in from the response. A missing key
                // throws, the exception is printed, and no login is attempted.
                openID = obj.getString("openid");
                userName = "";
                String accessToken = obj.getString("access_token");
                String expires = obj.getString("expires_in");
                mTencent.setOpenId(openID);
                mTencent.setAccessToken(accessToken, expires);
                QQToken qqToken = mTencent.getQQToken();
                // The token and openid are set on mTencent first, because UserInfo is built from
                // mTencent.getQQToken().
                mUserInfo = new UserInfo(getApplicationContext(), qqToken);
                mUserInfo.getUserInfo(new IUiListener() {
                    @Override
                    public void onComplete(Object response) {
                        JSONObject json = (JSONObject) response;
                        try {
                            // If "nickname" is absent, the exception is printed and nickName keeps
                            // its previous value (null the first time), and loginQQ still runs.
                            nickName = json.getString("nickname");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // QQ passes an empty unionid; only the WeChat path supplies one.
                        loginQQ("qq", openID, "", nickName);

                    }

                    @Override
                    public void onError(UiError uiError) {
                        Toast.makeText(LoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onCancel() {
                        Log.e("LoginActivity", "登录取消");

                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Written by the QQ user-info callback and passed to loginQQ; it persists across attempts
     * within this instance.
     */
    private String nickName;

    /** Logs in with a QQ (source "qq") or WeChat ("wx", with its unionid) openid; WXEntryActivity calls it for WeChat. */
    public void loginQQ(final String source, final String openid, final String unionid, final String userName) {
        showLoadingView(false);
        String url = ApiEndpoints.LOGIN_URL;
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", source);
        map.put("password", openid);
        map.put("client_secret", ((SosocarApplication) getApplication()).getClient_secret());
        map.put("device_name", Util.getDevice_name(this));
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());

        double lon = ((SosocarApplication) getApplication()).getLongitude();
        double lat = ((SosocarApplication) getApplication()).getLatitude();
        map.put("lon", lon + "");
        map.put("lat", lat + "");
        // Exactly one of qq_login and wx_login carries the openid, chosen by source; for any other
        // source both are empty strings.
        map.put("qq_login", source.equals("qq") ? openid : "");
        map.put("wx_login", source.equals("wx") ? openid : "");
        map.put("wx_unionid", unionid);
        map.put("nickname", userName);

        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(
                this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {

                    @Override
                    public void onResponse(LoginBean arg0) {

                        // Error code 1030 means the server did not log the user in. Instead,
                        // BindPhoneActivity opens with the source and nickname, and this screen
                        // stays open underneath.
                        if (arg0.getData().getError_code() == 1030) {
                            dismissLoadingView();
                            //去bindphoneactivity
                            if (source.equals("qq")) {
                                // Only the QQ path saves the openid before binding; a WeChat
                                // source passes nothing beyond the intent extras.
                                SharedPreferencesManager.getInstance().setQQOpenID(LoginActivity.this, openid);
                            }
                            Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                            intent.putExtra("source", source);
                            intent.putExtra("nickName", userName);
                            startActivity(intent);

                        } else {

                            dismissLoadingView();
                            LoginBean.LoginDataBean data = arg0.getData();
                            // On success the stored QQ openid is replaced with the value the
                            // server reports for the user, not the one just received.
                            SharedPreferencesManager.getInstance().setQQOpenID(LoginActivity.this, data.getUser().getQqLogin());
                            SharedPreferencesManager.getInstance().setAccessToken(LoginActivity.this, data.getToken().getAccess_token());
                            SharedPreferencesManager.getInstance().setLoggedUserBean(LoginActivity.this, data.getUser());
                            SharedPreferencesManager.getInstance().setAnony(LoginActivity.this, false);

                            if (data.getUser().getSmsPower() == 1) {
                                SharedPreferencesManager.getInstance().setMsgPush(LoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setMsgPush(LoginActivity.this, false);
                            }
                            if (data.getUser().getDisFree() == 1) {
                                SharedPreferencesManager.getInstance().setPush(LoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setPush(LoginActivity.this, false);
                            }
                            if (data.getUser().getTest() == 1) {
                                SharedPreferencesManager.getInstance().setTestPush(LoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setTestPush(LoginActivity.this, false);
                            }

                            if (data.getUser().getPraise() == 1) {
                                SharedPreferencesManager.getInstance().setPraisePush(LoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setPraisePush(LoginActivity.this, false);
                            }
                            if (data.getUser().getCheapCar() == 1) {
                                SharedPreferencesManager.getInstance().setCheap_carPush(LoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setCheap_carPush(LoginActivity.this, false);
                            }
                            if (data.getUser().getDiscussion() == 1) {
                                SharedPreferencesManager.getInstance().setDiscussionPush(LoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setDiscussionPush(LoginActivity.this, false);
                            }


                            Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                            LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(broadcastIntent);


                            // Unlike login(), the saved login name comes from the server's user
                            // phone, since no phone was typed on this path.
                            SharedPreferencesManager.getInstance().setLoginName(LoginActivity.this, data.getUser().getPhone());

                            if (StringUtils.isNotBlank(data.getUser().getAppellation())) {
                                SharedPreferencesManager.getInstance().saveAskPriceName(LoginActivity.this,
                                        data.getUser().getAppellation());
                            } else {
                                SharedPreferencesManager.getInstance().saveAskPriceName(LoginActivity.this,
                                        "");
                            }
                            ABUtil.init((SosocarApplication) getApplication());

                            Intent intent1 = new Intent("broadcast_subscribe_list_change_boradcast");
                            ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent1);
                            // Closes only after all preferences are written and both broadcasts
                            // are sent, just as login() does.
                            finish();
                        }
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                    }
                }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
                sVolleyTag);
    }


}
