/*
 * Shows the log-off application notice. Its only action, the apply view, opens LogOffActivity and
 * finishes this screen, so backing out of the code screen does not return here. Resume and pause
 * are reported to the analytics helper; sVolleyTag is built, but no request in this class uses it.
 */
package cn.com.nordedor.autoexpert.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.util.Util;

/**
 * 注销账号申请
 */
public class LogOffApplyActivity extends BaseFragmentActivity{
	private static final String LOGTAG = "LogOffApplyActivity:";
	private String sVolleyTag = "";

	private View mApplyTV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.log_off_apply_layout);
		setTitle("注销申请");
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
		super.onDestroy();
	}


	private void initViews() {
		mApplyTV = findViewById(R.id.apply_tv);
		mApplyTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LogOffApplyActivity.this, LogOffActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	private void initData() {
	}
}
