/*
 * Resets a password using a code and phone number passed in the starting intent's extras, then
 * treats the reply as a login. Two watched fields keep oldStr and newStr current, show their clear
 * buttons and enable the confirm button only when both are non-blank. Confirm checks that the two
 * strings are equal, shows a modal progress dialog and POSTs the new password with the code,
 * phone, client secret and push registration id. On success the token and user are saved, the user
 * is marked non-anonymous and the flow is closed. The request is tagged per instance and cancelled
 * in onDestroy.
 */
package cn.com.nordedor.autoexpert.login;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.LoginBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.umeng.message.PushAgent;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResetPswActivity extends SubPageFragmentActivity {
    private String sVolleyTag = "";
    private EditText new_psw,confirm_psw;
    private TextView comfirm_btn;
    private View del_num1,del_num2;
    /**
     * oldStr mirrors new_psw and newStr mirrors confirm_psw. Only the watchers set them, so each
     * stays null until its field first changes.
     */
    private String oldStr,newStr;
    /**
     * Read from the intent extras and sent unchanged; either one is null if its extra is missing.
     */
    private String code,phone;
    
	private CustomProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();

        setContentView(R.layout.reset_psw);

        progressDialog = new CustomProgressDialog(this);

        this.setTitle("重置密码");
        this.getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActionBar().setDisplayShowHomeEnabled(false);
        this.getActionBar().setDisplayShowTitleEnabled(true);
        
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");

        initViews();
    }

    private void initViews() {
        comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
        // Starts disabled; only the watchers enable it, once both fields hold non-blank text.
        comfirm_btn.setEnabled(false);
        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// StringUtils.equals handles nulls and compares exactly, so "abc" and "abc " count
            	// as different and show the mismatch toast.
            	if(!StringUtils.equals(oldStr, newStr)){//判断两次输入是否一致
                    Toast.makeText(ResetPswActivity.this,"两次密码输入不一致",Toast.LENGTH_LONG).show();
                }else{
                	// The dialog is made non-touchable before the request goes out. Both the
                	// success and the error callbacks dismiss it.
                	progressDialog.show();
                	progressDialog.setTouchAble(false);
                	//提交服务器
    				submit();
                }
            }
        });

        new_psw = (EditText) findViewById(R.id.new_psw);
        new_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each watcher refreshes its own string and clear button and then rechecks both
				// fields, so editing either one can enable or disable confirm.
				oldStr = new_psw.getText().toString();
				if(StringUtils.isEmpty(oldStr)){
					del_num1.setVisibility(View.INVISIBLE);
				}else{
					del_num1.setVisibility(View.VISIBLE);
				}
				
                // isBlank treats whitespace-only text as empty. The value sent is still the
                // untrimmed text.
                if (!StringUtils.isBlank(new_psw.getText().toString()) && !StringUtils.isBlank(confirm_psw.getText().toString())) {
                    comfirm_btn.setEnabled(true);
                } else {
                    comfirm_btn.setEnabled(false);
                }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        confirm_psw = (EditText) findViewById(R.id.confirm_psw);
        confirm_psw.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				newStr = confirm_psw.getText().toString();
			
				if(StringUtils.isEmpty(newStr)){
					del_num2.setVisibility(View.INVISIBLE);
				}else{
					del_num2.setVisibility(View.VISIBLE);
				}
				
                if (!StringUtils.isBlank(new_psw.getText().toString()) && !StringUtils.isBlank(confirm_psw.getText().toString())) {
                    comfirm_btn.setEnabled(true);
                } else {
                    comfirm_btn.setEnabled(false);
                }
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
        
        // Both clear buttons are assigned after their watchers are registered. The watchers only
        // run on later edits, when the views already exist.
        del_num1 = findViewById(R.id.del_num1);

        del_num1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					new_psw.setText("");							
			}
        });
        
        del_num2 = findViewById(R.id.del_num2);

        del_num2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				confirm_psw.setText("");
			}
		});
        

    }

    private void submit() {
        String url = ApiEndpoints.RESET_PSW_URL;
        // The request URL is written through FileUtil.saveLog before the request is sent.
        FileUtil.saveLog(url);

        Map<String, String> map = new HashMap<String, String>();
        // The password sent is oldStr, the new_psw text, which matches newStr once the check on
        // the click has passed.
        map.put("password", oldStr);
        map.put("code", code);
        map.put("phone", phone);
        map.put("client_secret", ((SosocarApplication)getApplication()).getClient_secret());
        // The push agent's registration id is sent as device_token.
        map.put("device_token", PushAgent.getInstance(getApplicationContext()).getRegistrationId());

        GsonRequest<LoginBean> gsonRequest = new GsonRequest<LoginBean>(this, Request.Method.POST, url,
        		LoginBean.class, new Response.Listener<LoginBean>() {
            @Override
            public void onResponse(LoginBean bean) {
            	if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
            	Toast.makeText(ResetPswActivity.this,"修改成功",Toast.LENGTH_LONG).show();
            	
            	// The reply is handled as a login: the access token and user are stored and the
            	// anonymous flag is cleared.
            	LoginBean.LoginDataBean data = bean.getData();
                SharedPreferencesManager.getInstance().setAccessToken(ResetPswActivity.this, data.getToken().getAccess_token());
                SharedPreferencesManager.getInstance().setLoggedUserBean(ResetPswActivity.this, data.getUser());
                SharedPreferencesManager.getInstance().setAnony(ResetPswActivity.this, false);

                Intent broadcastIntent = new Intent("refresh_bargain_order_status");
                LocalBroadcastManager.getInstance(ResetPswActivity.this).sendBroadcast(broadcastIntent);
                
                // Below API 16 the saved pre-login intent is restarted with CLEAR_TOP and then
                // cleared. From API 16 on, finishAffinity closes this task's activities.
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN) {
	        		Intent it = ((SosocarApplication) getApplication()).getLoginBeforeIntent();
					it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(it);
					((SosocarApplication) getApplication()).clearLoginBeforeIntent();
				}else{
					ResetPswActivity.this.finishAffinity();
				}
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            	// On error only the progress dialog is dismissed, so the user can try again.
            	if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
            }
        }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled first. The dialog is dismissed afterwards, and the reference is
        // dropped only if it was still showing.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
    }
}
