/*
 * Collects a phone number and asks the server to send a verification code for one of three flows
 * chosen by the "type" extra: "3" for registration, "2" for password recovery, and any other value
 * for binding a phone. onCreate maps type to typeURI and a layout, init wires the field and the
 * button, and the button runs getRegistCode, which builds the signed parameters and posts them. On
 * success the screen either opens RegistCodeActivity with the same type and phone or, if the
 * server reports that the user exists, offers recovery or login. All requests share sVolleyTag and
 * are cancelled in onDestroy.
 */
package cn.com.nordedor.autoexpert.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.SendCodeBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

/*
 * 注册、找回密码及绑定手机号码时获取验证码的界面
 */
public class RegistActivity extends SubPageFragmentActivity {
	
	private EditText phone_num;
	private TextView regist_btn;
	private View del_num;
	private String phone;
	private CustomProgressDialog progressDialog;//进度条
	private String sVolleyTag = "";
	private String testCode;
	/**
	 * Raw flow code from the intent; typeURI is the server-side name that onCreate derives from
	 * it.
	 */
	private String type = "";
	private String typeURI = "";
	/**
	 * Data part of the last send-code response, read for user_exist.
	 */
	private SendCodeBean.SendCodeDataBean data;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		type = getIntent().getStringExtra("type");
		phone = getIntent().getStringExtra("phone");
		// "3" gets the registration layout; "2" and every other value share the other layout and
		// differ only in title and typeURI.
		if(type.equals("3"))
		{
			setTitle("注册");
			typeURI = "register";
			setContentView(R.layout.regist_code);
		}
		else if("2".equals(type))
		{
			setTitle("找回密码");
			typeURI = "forget_password";
			setContentView(R.layout.get_regist_code);
		}
		else 
		{
			setTitle("验证手机号");
			typeURI = "bind_phone";
			setContentView(R.layout.get_regist_code);
		}
		init();
	}

	private void init() {
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		progressDialog = new CustomProgressDialog(this);
		phone_num = (EditText) findViewById(R.id.phone_num);
		phone_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the clear button only while the field has text; del_num is assigned below,
				// before anything in this method sets the text.
				if(phone_num.getText().length()>0)
					del_num.setVisibility(View.VISIBLE);
				else
					del_num.setVisibility(View.INVISIBLE);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		del_num = findViewById(R.id.del_num);
		del_num.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting null clears the field and fires the watcher, which hides the clear
				// button.
				phone_num.setText(null);
			}
		});
		regist_btn = (TextView) findViewById(R.id.regist_btn);
		regist_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed, so input made only of spaces counts as empty and shows the message
				// instead of sending a request.
				phone = phone_num.getText().toString().trim();
				if (StringUtils.isNotEmpty(phone)) {// 手机号非空
					// The dialog is shown here and dismissed by the callbacks in getRegistCode.
					progressDialog.show();
					getRegistCode();

				} else {
					messageDialog.showDialogMessage("请输入正确的手机号码");
				}
			}
		});
		// Prefilling comes last because setText fires the watcher, which needs del_num already
		// assigned.
		if (StringUtils.isNotEmpty(phone)) {
			phone_num.setText(phone);
		}
	}

	/*
	 * 获取验证码
	 */
	private void getRegistCode() {
		String url = ApiEndpoints.SEND_CODE_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("phone", phone);
		params.put("type", typeURI);

		// user_id is added only for type "1", and only when the logged-in user has a non-empty id.
		if ("1".equals(type)&&StringUtils.isNotEmpty(((SosocarApplication)getApplication()).getLoginBean().getUser().getId())) {
			params.put("user_id", ((SosocarApplication)getApplication()).getLoginBean().getUser().getId());
		}
		params.put("client_secret", ((SosocarApplication) getApplication()).getClient_secret());

		// Seconds, not milliseconds: for example 12345678 ms gives "12345". The same string is
		// sent as time and used inside sms_secret.
		String time = String.valueOf((System.currentTimeMillis() / 1000));
		params.put("time", time);

		try {
			// sms_secret is the DES result of the phone, "|" and that time; for phone "123" and
			// time "12345", the input is "123|12345".
			params.put("sms_secret", DESUtil.encryptDES(phone + "|" + time,
					"YOUR_KEY"));
		} catch (Exception e1) {
			// If encryption throws, the failure is logged and the request is still sent without
			// sms_secret.
			e1.printStackTrace();
			FileUtil.saveLog(RegistActivity.this.getClass().getSimpleName()+" getRegistCode DESUtil fail");
		}

		GsonRequest<SendCodeBean> gsonRequest = new GsonRequest<SendCodeBean>(
				RegistActivity.this, 
				Request.Method.POST, // POST
				url, 
				SendCodeBean.class,
				new Response.Listener<SendCodeBean>() {
					@Override
					public void onResponse(SendCodeBean baseBean) {
						data = baseBean.getData();
						// Nothing below runs unless isResult() is true.
						if (baseBean.isResult()) {
							if ((progressDialog != null && progressDialog.isShowing())) {
								progressDialog.dismiss();
							}
							// data may be null; only a non-null data with user_exist set shows the
							// dialog.
							if (data!=null&&data.getUser_exist()) {// 设置为弹窗形式显示，给用户提示
								final AlertDialog.Builder builder = new AlertDialog.Builder(RegistActivity.this);
								builder.setTitle("该手机号已被注册");
								builder.setMessage("请检查手机号或尝试登录");
								builder.setNegativeButton("忘记密码",new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
										    	// "Forget password" restarts this screen as flow "2"
										    	// with the same phone, then finishes the current
										    	// instance.
										    	Intent it = new Intent(RegistActivity.this,RegistActivity.class);
												it.putExtra("type", "2");
												it.putExtra("phone", phone);
												startActivity(it);
												dialog.dismiss();
												finish();
											}
										});
								builder.setPositiveButton("登录",new android.content.DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,int which) {
												Intent it = new Intent(RegistActivity.this,LoginActivity.class);
												// CLEAR_TOP reuses a LoginActivity already in the
												// task and closes the activities above it.
												it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
												it.putExtra("phone", phone);
												startActivity(it);
											}
										});
								builder.show();
							} else {
								// Otherwise the code-entry screen receives the same type and
								// phone.
								Intent it = new Intent(RegistActivity.this,RegistCodeActivity.class);
								it.putExtra("type", type);
								it.putExtra("phone", phone);
								startActivity(it);
							}
						}

					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On error only the progress dialog is closed; the entered number stays
						// for another try.
						if (progressDialog != null && progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,sVolleyTag);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem mi) {
		return super.onOptionsItemSelected(mi);
	}

	@Override
	protected void onDestroy() {
		if (progressDialog != null
				|| progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Cancels pending send-code requests so their callbacks do not run after the activity is
		// gone.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}

}
