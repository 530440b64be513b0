/*
 * Final screen after the account is cancelled. It hides the up arrow and swallows both the home
 * item and the back key, so the only way out is the apply view, which ends the app's own process.
 * Requests tagged with sVolleyTag are cancelled in onDestroy.
 */
package cn.com.nordedor.autoexpert.more;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;

/**
 * 注销账号成功界面
 */
public class LogOffSucceedActivity extends BaseFragmentActivity{
	private static final String LOGTAG = "LogOffSucceedActivity:";
	private String sVolleyTag = "";

	private View mApplyTV;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.log_off_succeed_layout);
		setTitle("注销账号");
		// Hiding the up arrow pairs with onOptionsItemSelected consuming home, so there is no
		// navigation back into the cleared account.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		initViews();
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


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Returns true without navigating, so the home item is consumed and nothing happens.
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	/**
	 * Has no body and no super call, so the back key neither finishes this screen nor returns to
	 * earlier ones.
	 */
	@Override
	public void onBackPressed() {
	}
	private void initViews() {
		mApplyTV = findViewById(R.id.apply_tv);
		mApplyTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				quit();
			}
		});
	}

	/**
	 * Kills the current process by its own pid, then calls System.exit(0) as well.
	 */
	private void quit(){
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
	}
}
