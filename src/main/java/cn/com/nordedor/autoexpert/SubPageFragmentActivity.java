/*
 * Serves as a base activity for second-level pages, built on a sliding menu whose behind view is
 * menu_frame. Swiping the menu fully open calls finishingToDo(), which finishes the activity, so
 * the swipe acts as a back gesture. The action bar's home button also finishes.
 * showNetWorkFailedView places a network-failure overlay whose retry tap removes the overlay and
 * then calls netWorkFailedRetry().
 */
package cn.com.nordedor.autoexpert;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.widget.slidingmenu.lib.SlidingMenu;
import cn.com.nordedor.autoexpert.widget.slidingmenu.lib.app.SlidingFragmentActivity;

import com.umeng.message.PushAgent;

/**
 * 创建二级子页面
 */
public class SubPageFragmentActivity extends SlidingFragmentActivity {
	private SlidingMenu sm = null;	
	protected MessageDialog messageDialog=null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		messageDialog = new MessageDialog(SubPageFragmentActivity.this);
		setBehindContentView(R.layout.menu_frame);
		sm = getSlidingMenu();
		// Full-screen touch lets the swipe start anywhere on the page. Subclasses can change this
		// with setSlidingMenu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		if(getActionBar()!=null){
			 getActionBar().setDisplayHomeAsUpEnabled(true);
		     getActionBar().setDisplayShowHomeEnabled(false);
		}
        sm.setOnOpenedListener(new SlidingMenu.OnOpenedListener(){
			@Override
			public void onOpened() {
				finishingToDo();
			}
        	
        });
		PushAgent.getInstance(this).onAppStart();
	}

	/**
	 * 使SlidingMenu出来的时候finishingToDo(),主要是一些特殊销毁操作
	 */
    protected void finishingToDo() {
    	
        finish();
        
	}
    
	protected void setSlidingMenu(int mode)
	{
		sm.setTouchModeAbove(mode);
	}
	
	protected void setSlidingMenu(boolean enable)
	{
		if(enable)
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		else
			sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean  ret=false;
		switch (item.getItemId()) {
	      	case android.R.id.home:
	      		finish();
	            ret = true;
	            break;	          
	        default:
	        	ret = super.onOptionsItemSelected(item);
	            break;        	
		}
		
		return ret;		
	}

	private View mFailedView = null;
	private View mFailedRetryView = null;

	/**
	 * Empty here. It is the last step of the retry tap in FailedRetryViewClick.
	 */
	public void netWorkFailedRetry(){

	}
	public void showNetWorkFailedView() {
		// Any earlier overlay is removed first, so at most one failure view is attached at a time.
		if (mFailedView != null) {
			NetworkInitFailedUtil.delFailedView(this, mFailedView);
			mFailedView = null;
		}
		mFailedView = NetworkInitFailedUtil.addFailedView(this);
		mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);
		mFailedRetryView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FailedRetryViewClick();
			}
		});
	}

	// 移除失败页面后重新请求
	private void FailedRetryViewClick() {
		// The view is disabled and its listener cleared before the overlay is removed, so a second
		// tap cannot run the retry twice.
		mFailedRetryView.setEnabled(false);
		mFailedRetryView.setOnClickListener(null);
		mFailedRetryView = null;
		NetworkInitFailedUtil.delFailedView(this, mFailedView);
		mFailedView = null;
		netWorkFailedRetry();
	}
}
