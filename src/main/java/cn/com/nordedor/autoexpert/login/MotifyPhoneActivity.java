/*
 * Changes the logged-in user's phone number. Two fields hold the old and new numbers, and the
 * confirm button is enabled only when both are non-blank. Their text watchers also copy the text
 * into oldStr and newStr, which submit reads. submit posts both numbers and a signed timestamp to
 * the change-phone endpoint; on success it opens RegistCodeActivity with both numbers and type
 * "0", then finishes. The progress dialog shown on click is dismissed by either response handler,
 * and onDestroy dismisses it if still showing.
 */
package cn.com.nordedor.autoexpert.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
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
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/***
 * 修改手机号码
 */
public class MotifyPhoneActivity extends SubPageFragmentActivity {

	private String sVolleyTag = ""; // 网络请求队列标记, 取当前类的名字加时间戳
	/**
	 * The old_phone and new_phone fields feed oldStr and newStr through their watchers.
	 */
	private  EditText old_phone,new_phone;
	private TextView comfirm_btn;
	/**
	 * These hold the untrimmed field text. They stay null until the first edit, but the confirm
	 * button cannot be enabled before both fields are non-blank, so submit always sees values.
	 */
	private  String oldStr,newStr;
	/** 清除原手机号输入框中数据 */
	private View del_num1;
	/** 清除新手机号输入框中数据 */
	private View del_num2;
	/** 数据载入框 "正在加载" */
	private CustomProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.motify_phone);
		progressDialog = new CustomProgressDialog(this) ;
		setTitle("修改手机号");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		initViews();
	}

	private void initViews() {
		comfirm_btn = (TextView) findViewById(R.id.comfirm_btn);
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is shown before the request is queued so that whichever handler runs
				// can dismiss it.
				progressDialog.show();
				progressDialog.setTouchAble(false);
				submit();
			}
		});

		old_phone = (EditText) findViewById(R.id.old_phone);
		old_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				oldStr = old_phone.getText().toString();
				if (StringUtils.isEmpty(oldStr)) {
					// GONE removes the clear icon from the layout, not just from view, while the
					// field is empty.
					del_num1.setVisibility(View.GONE);
				} else {
					del_num1.setVisibility(View.VISIBLE);
				}

				// Like the other watcher, this tests the live field text of both inputs, so the
				// order of typing does not matter.
				if (StringUtils.isBlank(old_phone.getText().toString())
						|| StringUtils.isBlank(new_phone.getText().toString())) {
					comfirm_btn.setEnabled(false);
				} else {
					comfirm_btn.setEnabled(true);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int countStart,
					int count, int countAfter) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		new_phone = (EditText) findViewById(R.id.new_phone);
		new_phone.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				newStr = new_phone.getText().toString();
				if (StringUtils.isEmpty(newStr)) {
					del_num2.setVisibility(View.GONE);
				} else {
					del_num2.setVisibility(View.VISIBLE);
				}

				if (StringUtils.isBlank(old_phone.getText().toString())
						|| StringUtils.isBlank(new_phone.getText().toString())) {
					comfirm_btn.setEnabled(false);
				} else {
					comfirm_btn.setEnabled(true);
				}
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int countStart,
					int count, int countAfter) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		del_num1 = findViewById(R.id.del_num1);
		del_num1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				old_phone.setText("");
			}
		});
		del_num2 = findViewById(R.id.del_num2);
		del_num2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new_phone.setText("");
			}
		});

	}
	
	private void submit() {

		String url = ApiEndpoints.CHANGE_PHONE_URL;
		// Logs the endpoint URL before the request is built.
		FileUtil.saveLog(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("old_phone", oldStr);
		map.put("new_phone", newStr);
		// sms_secret signs the new number with this seconds timestamp as "new|time", and the same
		// time is sent plainly.
		String time = String.valueOf(System.currentTimeMillis()/1000);
		map.put("time", time);
		try {
			map.put("sms_secret", DESUtil.encryptDES(newStr+"|"+time,"YOUR_DES_KEY"));
		} catch (Exception e) {
			e.printStackTrace();
			FileUtil.saveLog(getClass().getSimpleName() + " getRegistCode DESUtil fail");
		}
		

		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(this,
				Request.Method.POST, url, BaseJsonBean.class,
				new Response.Listener<BaseJsonBean>() {
					public void onResponse(BaseJsonBean baseJsonBean) {
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
						
						// The code-entry screen receives both numbers and type "0"; this screen
						// then finishes, so Back from there skips it.
						Intent it = new Intent(MotifyPhoneActivity.this, RegistCodeActivity.class);
						it.putExtra("phone", newStr);
						it.putExtra("old_phone", oldStr);
						it.putExtra("type", "0");
						startActivity(it);
						finish() ;
						
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The error path only hides the progress dialog; the user stays here with
						// the inputs intact to retry.
						if (progressDialog != null
								&& progressDialog.isShowing()) {
							progressDialog.dismiss();
						}
					}
				}, map);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}
	
	protected void onDestroy() {
		// Pending requests are cancelled first, so neither handler runs after destruction.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		// A dialog still showing when the activity goes away is dismissed so it does not outlive
		// its window.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
	
}
