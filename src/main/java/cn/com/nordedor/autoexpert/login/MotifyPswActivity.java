/*
 * Lets the user set or change a password in two network steps: getData asks the server whether the
 * old password is required, and only on success calls initViews, which wires the three inputs and
 * then reveals the root layout. confirm then posts the new password, plus the old one when
 * required, and closes the screen on success. The flag isShowOldPsw is filled from the first
 * response. It decides whether the old-password row is shown, whether that field counts toward
 * enabling the confirm button, and whether it is sent. The text watchers keep oldStr, newStr and
 * cStr in step with the fields, and those strings are what the click handler compares and confirm
 * submits. Both requests share one tag, so onDestroy can cancel them together.
 */
package cn.com.nordedor.autoexpert.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.beans.PasswordPageBeans;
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

public class MotifyPswActivity extends BaseFragmentActivity {
	
	private TextView comfirm_btn;
	private EditText old_psw,new_psw,confirm_psw;
	private View del_num1,del_num2,del_num3;
	/**
	 * Latest text of the old, new and confirm fields, written only by the watchers; each stays
	 * null until its field first changes.
	 */
	private String oldStr, newStr,cStr;
	/**
	 * Tag for every Volley request this screen queues; it is set in onCreate and used by onDestroy
	 * to cancel them.
	 */
	private String sVolleyTag = "";
	
	//请求密码页数据，判断该用户是否设置了密码
	private boolean isShowOldPsw = true;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Class name plus current time gives this instance its own tag, so onDestroy cancels only
		// requests queued under it.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.modify_psw);
		setTitle("设置密码");
		getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
		
		//获得该用户是否需要旧密码数据
		getData();
	}
	
	/**
	 * Called only from the success callback of getData, after isShowOldPsw has been set; the root
	 * layout is made visible only at the end, so the form appears only once the server has
	 * answered.
	 */
	private void initViews() {
		comfirm_btn = (TextView)findViewById(R.id.comfirm_btn);
		// Starts disabled; only the watchers below enable it, once the required fields are
		// non-blank.
		comfirm_btn.setEnabled(false);
		comfirm_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An enabled button only guarantees non-blank fields, so new and confirm equality
				// is checked here; StringUtils.equals also counts two nulls as equal.
				if(!StringUtils.equals(newStr, cStr)){
					Toast.makeText(MotifyPswActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
				}else{
					confirm();
				}
			}
		});
		
		old_psw = (EditText)findViewById(R.id.old_psw);
		old_psw.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					oldStr  = old_psw.getText().toString();
					if(StringUtils.isEmpty(oldStr)){
						del_num1.setVisibility(View.INVISIBLE);
					}else{
						del_num1.setVisibility(View.VISIBLE);
					}
					
					// By Java precedence this reads (isShowOldPsw && old blank) || new blank ||
					// confirm blank. For example, with the old row hidden, new "ab" and confirm
					// "ab" enable the button even though old is empty.
					if (isShowOldPsw && !StringUtils.isNotBlank(old_psw.getText().toString()) || !StringUtils.isNotBlank(new_psw.getText().toString())|| !StringUtils.isNotBlank(confirm_psw.getText().toString())) {
						comfirm_btn.setEnabled(false);
					}else{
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
		
		new_psw = (EditText)findViewById(R.id.new_psw);
		new_psw.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					newStr  = new_psw.getText().toString();
					if(StringUtils.isEmpty(newStr)){
						del_num2.setVisibility(View.INVISIBLE);
					}else{
						del_num2.setVisibility(View.VISIBLE);
					}
					
					// Same enable test as in the old-password watcher, so an edit in any field can
					// flip the button.
					if (isShowOldPsw && !StringUtils.isNotBlank(old_psw.getText().toString()) || !StringUtils.isNotBlank(new_psw.getText().toString())|| !StringUtils.isNotBlank(confirm_psw.getText().toString())) {
						comfirm_btn.setEnabled(false);
					}else{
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
		confirm_psw = (EditText)findViewById(R.id.confirm_psw);
		confirm_psw.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					cStr  = confirm_psw.getText().toString();
					if(StringUtils.isEmpty(cStr)){
						del_num3.setVisibility(View.INVISIBLE);
					}else{
						del_num3.setVisibility(View.VISIBLE);
					}
					
					// Same enable test again, repeated so the confirm field can also flip the
					// button.
					if (isShowOldPsw && !StringUtils.isNotBlank(old_psw.getText().toString()) || !StringUtils.isNotBlank(new_psw.getText().toString())|| !StringUtils.isNotBlank(confirm_psw.getText().toString())) {
						comfirm_btn.setEnabled(false);
					}else{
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
			
			// Each clear button empties its field; setText fires that field's watcher, which hides
			// the button and re-runs the enable test.
			del_num1 = findViewById(R.id.del_num1);
			del_num1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					old_psw.setText("");
				}
			});
			
			del_num2 = findViewById(R.id.del_num2);
			del_num2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					new_psw.setText("");
				}
			});
			
			del_num3 = findViewById(R.id.del_num3);
			del_num3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					confirm_psw.setText("");
				}
			});
			
			RelativeLayout  oldPswLayout = (RelativeLayout) findViewById(R.id.rl_oldPswLayout);
			// GONE also removes the row's space; with the flag false its field no longer affects
			// the button or the request.
			if (isShowOldPsw) {
				oldPswLayout.setVisibility(View.VISIBLE);
			}else {
				oldPswLayout.setVisibility(View.GONE);
			}
			
			//找到rootLayout,显示出来
			findViewById(R.id.ll_rootLayout).setVisibility(View.VISIBLE);
	}
	
	/**
	 * 请求密码页数据，成功后初始化界面；请求失败时提供再次请求刷新的机会；
	 * 
	 */
	private void getData() {
		showLoadingView(true);
		
		// The page request sends an empty parameter map.
		Map<String,String> map = new HashMap<String, String>();
		
		GsonRequest<PasswordPageBeans> gsonRequest = new GsonRequest<PasswordPageBeans>(this, 
				Request.Method.POST, // POST
				ApiEndpoints.PASSWORD_PAGE_URL, 
				PasswordPageBeans.class,
				new Response.Listener<PasswordPageBeans>() {
					@Override
					public void onResponse(PasswordPageBeans bean) {
						dismissLoadingView();
						// need_old_password equal to 1 shows the old-password row; any other
						// value, for example 0, hides it.
						isShowOldPsw = (bean.getData().getNeed_old_password()==1);
						
						// The views are wired only after the flag is set, because initViews reads
						// it for the row's visibility.
						initViews();
					}
				}, 
				new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						
						showNetWorkFailedView(); // 显示网络请求失败的View
					}
				}, 
				map);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,
				sVolleyTag);
	}
	
	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();
		// Repeats the page request, so a successful retry still ends in initViews.
		getData();
	}
	
	
	//确认修改，发起网络请求
	private void confirm(){
		showLoadingView(false);
		String url = ApiEndpoints.MODIFYPSWURL;
		Map<String,String> map = new HashMap<String, String>();
		// old_password is left out of the map entirely when the server said it is not needed.
		if (isShowOldPsw) {
			map.put("old_password", oldStr);
		}
		map.put("new_password", newStr);
		GsonRequest<BaseJsonBean> gsonRequest  = new GsonRequest<BaseJsonBean>(this, 
				Request.Method.POST, // POST
				url,
				BaseJsonBean.class, 
				new Response.Listener<BaseJsonBean>() {
					@Override
					public void onResponse(BaseJsonBean baseBean) {
						dismissLoadingView();
						
						Toast.makeText(MotifyPswActivity.this, "修改成功", Toast.LENGTH_LONG).show();
						// On success the screen closes; on error only the loading view is
						// dismissed, and the form stays for another try.
						finish();
					}
				},
				new GsonErrorListener(this) {
		@Override
		public void onGsonErrorRespinse(VolleyError error) {
			dismissLoadingView();
		}
		},
		map);
		VolleyRequestQueueManager.getInstance().addRequest(this ,
				gsonRequest, sVolleyTag);
	}
	
	@Override
	protected void onDestroy() {
		// Cancelling before super drops callbacks that would otherwise reach this finished
		// activity's views.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
	}
}
