/*
 * Runs an account login screen whose confirm button is enabled only while both the username and
 * password fields are non-blank; the username starts out as the stored last login name. Pressing
 * confirm needs the agreement box checked. If no token is stored, an anonymous login is posted
 * first and its success handler calls login(); otherwise login() is posted directly. Both requests
 * use the shared Volley queue under sVolleyTag, which onDestroy cancels. A verified login writes
 * its token, user, push switches and display name into SharedPreferencesManager, sends refresh
 * broadcasts and leaves the login screens, while an unverified user is sent to RegistActivity.
 */
package cn.com.nordedor.autoexpert.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class AccountLoginActivity extends BaseFragmentActivity {

    /**
     * Set in onCreate from the class name plus the current time, so each instance gets its own tag
     * and onDestroy cancels only the requests this screen queued.
     */
    private String sVolleyTag = "";
    private boolean isShowUserInfo = false;
    private TextView regist;
    private TextView reset_psw;

    private TextView comfirm_btn;

    /**
     * Username that login() sends. It is seeded from the stored login name, then overwritten by
     * the username watcher on every edit, and saved back as the login name after a verified login.
     */
    private String nameStr;
    /**
     * Password that login() sends. Only the password watcher assigns it, so it stays null until
     * that field is edited; confirm stays disabled until then anyway.
     */
    private String pswStr;
    private EditText username;
    private EditText password;
    /**
     * Clear buttons for the two fields, visible only while their field holds any text.
     */
    private TextView del_num1;
    private TextView del_num2;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.account_login);
        setTitle("帐号登录");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        isShowUserInfo = getIntent().getBooleanExtra("isShowUserInfo", false);
        initViews();

    }

    private void initViews() {
        del_num1 = (TextView) findViewById(R.id.del_num1);
        password = (EditText) findViewById(R.id.password);

        comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
        // Starts disabled. Both watchers re-enable it only when neither field is blank, e.g.
        // username "abc" with password "  " keeps it disabled, because isBlank treats whitespace
        // as blank.
        comfirm_btn.setEnabled(false);

        comfirm_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no stored token an anonymous login runs first, and it chains into login()
                // on success. The agreement box is checked before either path.
                if (!((CheckBox) findViewById(R.id.agrreement_cb)).isChecked()) {
                    Toast.makeText(AccountLoginActivity.this, "请勾选《服务协议&隐私条款》", Toast.LENGTH_SHORT).show();
                } else if (StringUtils.isBlank(SharedPreferencesManager.getInstance().getToken(AccountLoginActivity.this))) {
                    anonyLogin();
                } else {
                    login();
                }
            }
        });

        username = (EditText) findViewById(R.id.username);
        // Read before the watcher is attached and appended afterwards, so the append goes through
        // the watcher, which shows del_num1 and refreshes the button state for the prefilled name.
        nameStr = SharedPreferencesManager.getInstance().getAccountLoginName(this);

        username.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                nameStr = username.getText().toString();
                // Visibility uses isEmpty while the button check uses isBlank, so a field holding
                // only spaces shows its clear button yet keeps confirm disabled.
                if (StringUtils.isEmpty(nameStr)) {
                    // INVISIBLE rather than GONE keeps the button's space in the layout, so the
                    // field does not shift as it appears and disappears.
                    del_num1.setVisibility(View.INVISIBLE);
                } else {
                    del_num1.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isBlank(username.getText().toString())
                        || StringUtils.isBlank(password.getText().toString())) {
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

        username.append(nameStr);

        password.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The only place pswStr is assigned; it is read again each time login() builds its
                // request.
                pswStr = password.getText().toString();

                if (StringUtils.isEmpty(pswStr)) {

                    del_num2.setVisibility(View.INVISIBLE);
                } else {
                    del_num2.setVisibility(View.VISIBLE);
                }
                if (StringUtils.isBlank(username.getText().toString())
                        || StringUtils.isBlank(password.getText().toString())) {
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

        del_num1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Clearing goes through the watcher, which hides this button and disables confirm.
                username.setText("");
            }
        });

        // Looked up after the password watcher was attached. That watcher only runs on later
        // edits, by which time initViews has finished and del_num2 is set.
        del_num2 = (TextView) findViewById(R.id.del_num2);
        del_num2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                password.setText("");
            }
        });

        reset_psw = (TextView) findViewById(R.id.reset_psw);
        reset_psw.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AccountLoginActivity.this, RegistActivity.class);
                // RegistActivity is opened with "type" "2" here and with "1" for unverified users
                // in login(), so the extra tells it which of the two routes opened it.
                it.putExtra("type", "2");
                startActivity(it);

            }
        });

        findViewById(R.id.agreement_tv).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent it = new Intent(AccountLoginActivity.this, HomeWebView.class);
                it.putExtra("url", ApiEndpoints.PRIVACY_AGREEMENT_URL);
                it.putExtra("title", "嗖嗖买车网络服务协议");
                startActivity(it);
            }
        });

        // Tapping anywhere on the agreement row flips the check box, so the user need not hit the
        // box itself.
        findViewById(R.id.agrreement_ll).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((CheckBox) findViewById(R.id.agrreement_cb)).setChecked(!((CheckBox) findViewById(R.id.agrreement_cb))
                        .isChecked());
            }
        });
    }

    /**
     * Posts the typed credentials with the client secret, device name, push registration id and
     * the location held by the application. The loading view shown here is dismissed in both the
     * success and the error callback, so the screen is not left blocked.
     */
    @SuppressLint("NewApi")
    private void login() {
        showLoadingView(false);
        String url = ApiEndpoints.LOGIN_URL;
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", nameStr);
        map.put("password", pswStr);
        map.put("client_secret", ((SosocarApplication) getApplication()).getClient_secret());
        map.put("device_name", Util.getDevice_name(this));
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        double lon = ((SosocarApplication) getApplication()).getLongitude();
        double lat = ((SosocarApplication) getApplication()).getLatitude();
        // Coordinates go out as decimal strings made by concatenation, e.g. 31.2 becomes "31.2".
        map.put("lon", "" + lon);
        map.put("lat", "" + lat);
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        dismissLoadingView();
                        LoginBean.LoginDataBean data = loginBean.getData();
                        // The verified flag is compared as the string "1"; any other value, such
                        // as "0", takes the else branch, and no token or preference is written
                        // there.
                        if (data.getUser().getVerified().equals("1")) {
                            // Stored with setAccessToken, while the anonymous login stores its
                            // token with setAnonyToken, so the two tokens are kept under separate
                            // setters.
                            SharedPreferencesManager.getInstance().setAccessToken(AccountLoginActivity.this,
                                    data.getToken().getAccess_token());

                            SharedPreferencesManager.getInstance().setLoggedUserBean(AccountLoginActivity.this,
                                    data.getUser());

                            // 保存为非匿名登录
                            SharedPreferencesManager.getInstance().setAnony(AccountLoginActivity.this, false);
                            // 保存登录名
                            SharedPreferencesManager.getInstance().setAccountLoginName(AccountLoginActivity.this,
                                    nameStr);
                            // Runs after the token and user are saved, so it sees the new login
                            // state.
                            ABUtil.init((SosocarApplication) getApplication());
                            // 消息推送开关
                            if (data.getUser().getSmsPower() == 1) {
                                SharedPreferencesManager.getInstance().setMsgPush(AccountLoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setMsgPush(AccountLoginActivity.this, false);
                            }
                            // 试驾后消息推送开关
                            if (data.getUser().getDisFree() == 1) {// 是否有试驾后消息推送权限1是，0否
                                SharedPreferencesManager.getInstance().setPush(AccountLoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setPush(AccountLoginActivity.this, false);
                            }
                            // 试驾消息推送开关
                            if (data.getUser().getTest() == 1) {
                                SharedPreferencesManager.getInstance().setTestPush(AccountLoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setTestPush(AccountLoginActivity.this, false);
                            }
                            // 极赞测试车消息推送开关
                            if (data.getUser().getPraise() == 1) {
                                SharedPreferencesManager.getInstance().setPraisePush(AccountLoginActivity.this, true);
                            } else {
                                SharedPreferencesManager.getInstance().setPraisePush(AccountLoginActivity.this, false);
                            }
                            // 特价车推送开关
                            if (data.getUser().getCheapCar() == 1) {
                                SharedPreferencesManager.getInstance()
                                        .setCheap_carPush(AccountLoginActivity.this, true);

                            } else {
                                SharedPreferencesManager.getInstance().setCheap_carPush(AccountLoginActivity.this,
                                        false);
                            }

                            // 圈子推送开关
                            if (data.getUser().getDiscussion() == 1) {
                                SharedPreferencesManager.getInstance().setDiscussionPush(AccountLoginActivity.this,
                                        true);

                            } else {
                                SharedPreferencesManager.getInstance().setDiscussionPush(AccountLoginActivity.this,
                                        false);
                            }

                            // A blank appellation is stored as "", so a name saved for an earlier
                            // user is overwritten rather than kept.
                            if (StringUtils.isNotBlank(data.getUser().getAppellation())) {
                                SharedPreferencesManager.getInstance().saveAskPriceName(AccountLoginActivity.this,
                                        data.getUser().getAppellation());
                            } else {
                                SharedPreferencesManager.getInstance().saveAskPriceName(AccountLoginActivity.this, "");
                            }
                            // One refresh broadcast goes through LocalBroadcastManager directly
                            // and a second through the application's own broadcast manager.
                            Intent broadcastIntent = new Intent("refresh_bargain_order_status");

                            LocalBroadcastManager.getInstance(AccountLoginActivity.this).sendBroadcast(broadcastIntent);
                            SosocarApplication application = ((SosocarApplication) getApplication());
                            Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");

                            ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);

                            // finishAffinity needs Jelly Bean (API 16). Below it, the intent saved
                            // before login is restarted with FLAG_ACTIVITY_CLEAR_TOP, which closes
                            // the activities above it in the task, including this one, and the
                            // saved intent is then cleared.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                Intent it = ((SosocarApplication) getApplication()).getLoginBeforeIntent();
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(it);
                                ((SosocarApplication) getApplication()).clearLoginBeforeIntent();
                            } else {
                                // Finishes this activity and the activities below it in the task
                                // that share its affinity.
                                finishAffinity();
                            }
                        } else {
                            ((SosocarApplication) getApplication()).setLoginBean(data);
                            // The login data is kept on the application object, and RegistActivity
                            // gets the user's phone with "type" "1".
                            Intent it = new Intent(AccountLoginActivity.this, RegistActivity.class);
                            it.putExtra("type", "1");
                            it.putExtra("phone", data.getUser().getPhone());
                            startActivity(it);

                        }
                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // Only hides the loading view; the state of this screen stays as it was,
                        // so the user can press confirm again.
                        dismissLoadingView();

                    }
                }, map);
        // Queued under sVolleyTag so onDestroy can cancel it if the screen closes first.
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Logs in as "anonymous" with no password to get a token for a first-time device, then chains
     * into the real login. The device name is added only when non-null, unlike in login(), which
     * always puts it.
     */
    private void anonyLogin() {
        showLoadingView(false);
        String url = ApiEndpoints.LOGIN_URL;
        FileUtil.saveLog(url);
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", "anonymous");
        map.put("client_secret", ((SosocarApplication) getApplication()).getClient_secret());
        if (Util.getDevice_name(this) != null) {
            map.put("device_name", Util.getDevice_name(this));
        }

        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());
        double lon = ((SosocarApplication) getApplication()).getLongitude();
        double lat = ((SosocarApplication) getApplication()).getLatitude();
        map.put("lon", "" + lon);
        map.put("lat", "" + lat);
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        dismissLoadingView();
                        LoginBean.LoginDataBean data = loginBean.getData();
                        // The device name returned by the server is stored first, before the token
                        // and user are saved.
                        ABUtil.setDeviceName(getApplication(), data.getUser().getDeviceName());
                        // Saved as the anonymous token with the anonymous flag set to true.
                        // login() then replaces the flag with false if the real login is verified.
                        SharedPreferencesManager.getInstance().setAnonyToken(AccountLoginActivity.this,
                                data.getToken().getAccess_token());
                        SharedPreferencesManager.getInstance().setLoggedUserBean(AccountLoginActivity.this,
                                data.getUser());

                        SharedPreferencesManager.getInstance().setAnony(AccountLoginActivity.this, true);

                        if (StringUtils.isNotBlank(data.getUser().getAppellation())) {
                            SharedPreferencesManager.getInstance().saveAskPriceName(AccountLoginActivity.this,
                                    data.getUser().getAppellation());
                        } else {
                            SharedPreferencesManager.getInstance().saveAskPriceName(AccountLoginActivity.this, "");
                        }

                        ABUtil.init((SosocarApplication) getApplication());

                        // Runs only after the anonymous request succeeds, so a failed anonymous
                        // login never reaches the credential login. login() shows its own loading
                        // view again, because this one was just dismissed.
                        login();

                    }
                }, new GsonErrorListener(this) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();

                    }
                }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * ArrayAdapter whose filter turns a typed email prefix into full address suggestions taken
     * from the mailaddress string array.
     */
    private class SuggestAdapter extends ArrayAdapter<String> implements Filterable {
        private SuggestFilter filter;

        public SuggestAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            return super.getView(position, convertView, parent);
        }

        /**
         * 不限制最大显示数目
         */
        @Override
        public Filter getFilter() {
            // Created once and then reused, so suggestArray and lastUsernameStr keep their values
            // across filter runs.
            if (filter == null)
                filter = new SuggestFilter();
            return filter;
        }

        private class SuggestFilter extends Filter {
            /**
             * Empty until the first input containing "@"; it is then loaded from resources once
             * and each entry is prefixed with "@".
             */
            private String[] suggestArray = new String[] {};
            private String lastUsernameStr = "";

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();

                // A null constraint returns results with a count of 0, so publishResults clears
                // the list.
                if (constraint == null)
                    return results;
                // Blank input yields an empty list, and no suggestions are shown until "@" is
                // typed.
                if (StringUtils.isBlank(constraint.toString())) {
                    ArrayList<String> emptyList = new ArrayList<String>();
                    results.values = emptyList;
                    results.count = emptyList.size();
                } else if (constraint.toString().contains("@")) {

                    ArrayList<String> newValues = new ArrayList<String>();
                    if (suggestArray.length == 0) {
                        // Each suffix is loaded and prefixed once. Later runs skip this step
                        // because the array is no longer empty.
                        suggestArray = getResources().getStringArray(R.array.mailaddress);
                        for (int i = 0; i < suggestArray.length; i++) {
                            suggestArray[i] = "@" + suggestArray[i];
                        }
                    }
                    String constraintText = constraint.toString();
                    if (constraintText.contains("@")) {
                        // Repeats of the last constraint are skipped. publishResults resets
                        // lastUsernameStr to "", so this only matters when two filterings run
                        // before one publish.
                        if (!constraintText.equals(lastUsernameStr)) {
                            // Trimmed after the comparison, so lastUsernameStr holds the trimmed
                            // text while the comparison uses the raw text.
                            constraintText = constraintText.trim();
                            for (String sugSuffix : suggestArray) {

                                int isIndex = sugSuffix.indexOf(constraintText.substring(constraintText.indexOf("@")));
                                if (-1 != isIndex) {
                                    newValues.add(constraintText.substring(0, constraintText.indexOf("@")) + sugSuffix);
                                }
                            }
                            lastUsernameStr = constraintText;
                        }
                    } else {
                        if (!constraintText.equals(lastUsernameStr)) {
                            constraintText = constraintText.trim();
                            for (String sugSuffix : suggestArray) {
                                newValues.add(constraintText + sugSuffix);
                            }
                            lastUsernameStr = constraintText;
                        }

                    }

                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The adapter is emptied and lastUsernameStr reset before each publish, so
                // suggestions never build up across runs.
                clear();
                lastUsernameStr = "";
                // With no results the data set is invalidated instead of notified as changed.
                if (results.count > 0) {
                    ArrayList<String> newValues = (ArrayList<String>) results.values;
                    for (String un : newValues) {
                        add(un);
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {

        // Pending login requests are cancelled before the activity is torn down, so their
        // callbacks do not act on a destroyed screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with umengOnPause in onPause, so each resume is matched by a pause.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
        // The keyboard is hidden only when some view has focus, because the window token is taken
        // from that focused view.
        if (this.getCurrentFocus() != null) {
            ((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    this.getCurrentFocus().getWindowToken(), 0);
        }
    }

}
