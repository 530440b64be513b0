/*
 * Shows the news categories for one car series, lets the user subscribe to or unsubscribe from
 * each one, and switches push notifications on or off for the whole series. onCreate reads the
 * series id, name and logo from the intent, and init builds the views. init then registers a
 * local-broadcast receiver and calls getDataFromServer, which fills mData and bIsPush for the
 * adapter. A row's button goes through subscribeFun to addSubFun or delSubFun. Their callbacks
 * patch the matching item in place and call setIsPushView, which may lead to submitPushSetting.
 * Every request carries sVolleyTag, and onDestroy cancels those requests, unregisters the receiver
 * and dismisses both dialogs.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.SubscribeDataBean;
import cn.com.nordedor.autoexpert.beans.SubscribeEditPushBean;
import cn.com.nordedor.autoexpert.beans.SubscribeOperateBean;
import cn.com.nordedor.autoexpert.beans.SubscribeSeriesConfirmListBean;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.SetPushDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SubscribeSeriesConfirmActivity extends BaseFragmentActivity {

	/**
	 * Also used as the "from" extra on broadcasts this screen sends, so that RefreshReceiver can
	 * tell them apart from other senders.
	 */
	private static final String	LOGTAG = "SubscribeSeriesConfirmActivity:";
	private static final int MENU_ITEM_CONFIRM = 0;
	/**
	 * Keys for the intent extras this screen reads. onCreate reads all three as strings, and a
	 * missing extra replaces the empty default with null.
	 */
	public static final String INTENT_KEY_SERIES_ID = "series_id";
	public static final String INTENT_KEY_SERIES_NAME = "series_name";
	public static final String INTENT_KEY_SERIES_LOGO = "series_logo";

	private ImageView mCarLogoIV;
	private TextView mCarNameTV;

	private ImageView isPushView;

	private ListView mListView;
	private SubscribeSeriesAdapter mAdapter;

	/**
	 * Tag put on every request queued here. onCreate builds it from the class name plus the
	 * current time, so onDestroy cancels only this instance's requests.
	 */
	private String sVolleyTag = "";
	private String mSeriesId = "";
	private String mSeriesName = "";
	private String mSeriesLogo = "";
	/**
	 * Backs the adapter. getDataFromServer replaces its contents, while the add and delete
	 * callbacks change single items, so list positions index straight into it.
	 */
	private ArrayList<SubscribeDataBean> mData = new ArrayList<SubscribeDataBean>();

	/**
	 * Push state for the whole series. It comes from the list response or from the last successful
	 * submitPushSetting call.
	 */
	private boolean bIsPush=false;

	private RefreshReceiver mRefreshReceiver = null;

	private SetPushDialog mSetPushDialog=null;
	private AlertDialog mOpenPushSettingDialog=null;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before init runs, because init already queues the first request with this tag.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.subscribe_series_confirm_layout);

		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);//设置标题是否可见
		getActionBar().setDisplayShowHomeEnabled(false);//设置logo图标

		mSeriesId = getIntent().getStringExtra(INTENT_KEY_SERIES_ID);
		mSeriesName = getIntent().getStringExtra(INTENT_KEY_SERIES_NAME);
		mSeriesLogo = getIntent().getStringExtra(INTENT_KEY_SERIES_LOGO);
		setTitle(mSeriesName);

		init();
	}

	private void init() {
		mCarLogoIV = (ImageView) findViewById(R.id.car_logo_iv);
		mCarNameTV = (TextView) findViewById(R.id.car_name_tv);

		isPushView = (ImageView)findViewById(R.id.is_push_view);

		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position,
									long id) {

				// Ignores rows whose id is -1. This adapter's ids equal row positions.
				if (-1 == id) {
					return;
				}

				// Opens the detail screen for the tapped category. The "sub_id" extra carries the
				// category id from getId, not the subscription id.
				Intent it = new Intent(SubscribeSeriesConfirmActivity.this,ThemeDetailActivity.class);
				it.putExtra("type", "1");
				it.putExtra("series_id", mSeriesId);
				it.putExtra("sub_id", mData.get(position).getId());
				startActivity(it);
			}
		});

		// Shows a placeholder until the logo is loaded. The null guard below keeps the label's
		// layout text when no name was passed.
		Glide.with(SubscribeSeriesConfirmActivity.this).load(mSeriesLogo).placeholder(R.drawable.default_car_logo).dontAnimate().into(mCarLogoIV);
		if (StringUtils.isNotBlank(mSeriesName)) {
			mCarNameTV.setText(mSeriesName);
		}

		mAdapter = new SubscribeSeriesAdapter();
		mListView.setAdapter(mAdapter);

        //广播
        mRefreshReceiver = new RefreshReceiver();
        SosocarApplication application = (SosocarApplication) SubscribeSeriesConfirmActivity.this.getApplication();
        // Listens for the same action that this screen sends on leaving, so a change made on
        // another screen causes a reload.
        IntentFilter ift = new IntentFilter("broadcast_subscribe_list_change_boradcast");
        ((SosocarApplication) getApplication()).getLbm().registerReceiver(mRefreshReceiver, ift);

		// Runs last, after the adapter is attached, so the response's notifyDataSetChanged has a
		// list to refresh.
		getDataFromServer();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// A text action with id MENU_ITEM_CONFIRM, always shown in the action bar, which
		// onOptionsItemSelected sends to confirmClick.
		menu.add(0, MENU_ITEM_CONFIRM, 0, "完成").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case android.R.id.home:

            //广播
            SosocarApplication application = (SosocarApplication) SubscribeSeriesConfirmActivity.this.getApplication();
            // Tells other screens the subscriptions may have changed. The "from" extra set to
            // LOGTAG makes this screen's own receiver skip the reload.
            Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
            intent.putExtra("from", LOGTAG);
            ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);

			break;
		case MENU_ITEM_CONFIRM:
			confirmClick();
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void netWorkFailedRetry() {
		super.netWorkFailedRetry();

		getDataFromServer();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling by tag stops pending callbacks from touching views after the screen is gone.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);

        if (mRefreshReceiver != null) {
            ((SosocarApplication) getApplication()).getLbm()
                    .unregisterReceiver(mRefreshReceiver);
        }

		// Dismissing and clearing both dialogs keeps them from outliving the window they belong
		// to.
		if(mSetPushDialog!=null){
			if(mSetPushDialog.isShowing()){
				mSetPushDialog.dismiss();
			}
			mSetPushDialog=null;
		}

		if(mOpenPushSettingDialog!=null){
			if(mOpenPushSettingDialog.isShowing()){
				mOpenPushSettingDialog.dismiss();
			}
			mOpenPushSettingDialog=null;
		}
	}

	@Override
	public void onBackPressed() {

        //广播
        SosocarApplication application = (SosocarApplication) SubscribeSeriesConfirmActivity.this.getApplication();
        // Same broadcast as the home button sends, sent before super finishes the screen.
        Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
        intent.putExtra("from", LOGTAG);
        ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);

		super.onBackPressed();
	}

	/**
	 * 网络请求获取数据列表
	 */
	private void getDataFromServer() {

		showLoadingView(true);

		String url = ApiEndpoints.GET_NEWS_SERIES_TYPE_LIST_URL;

		Map<String, String> parameter = new HashMap<String, String>();

		// Type "1" together with the series id picks the category list. addSubFun and the detail
		// intent use the same type.
		parameter.put("type", "1");
		parameter.put("series_id", mSeriesId);

		// 1 = POST
		GsonRequest<SubscribeSeriesConfirmListBean> gsonRequest = new GsonRequest<SubscribeSeriesConfirmListBean>(this,
				Request.Method.POST, url, SubscribeSeriesConfirmListBean.class,
				new Response.Listener<SubscribeSeriesConfirmListBean>() {
					@Override
					public void onResponse(SubscribeSeriesConfirmListBean response) {

						// Only a non-empty category list replaces mData and bIsPush. An empty or
						// missing list keeps the previous items and push state, but the loading
						// view is still dismissed and the list redrawn.
						if(response.getData()!=null && response.getData().getNewsType()!=null && !response.getData().getNewsType().isEmpty()) {
							bIsPush = response.getData().isPush();
							mData.clear();
							mData.addAll(response.getData().getNewsType());
							setIsPushView();
						}

						dismissLoadingView();
						mAdapter.notifyDataSetChanged();
					}
				}, new GsonErrorListener(SubscribeSeriesConfirmActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						// Shows the failure view, whose retry ends up in netWorkFailedRetry.
						showNetWorkFailedView();
					}
				}, parameter);

		VolleyRequestQueueManager.getInstance().addRequest(this,
				gsonRequest,sVolleyTag);
	}

	private void confirmClick() {

        //广播
        SosocarApplication application = (SosocarApplication) SubscribeSeriesConfirmActivity.this.getApplication();
        Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
        ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);

		intent.putExtra("from", LOGTAG);
		// Lets a caller that started this screen for a result know that the user pressed "完成".
		this.setResult(RESULT_OK);
		this.finish();
	}

	private class SubscribeSeriesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Returns 0 for a null list so that the ListView draws nothing instead of failing.
			return mData != null ? mData.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mData != null ? mData.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the row position, which onItemClick compares with -1.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new row is inflated for every call, so no state carries over between rows.
			View view = View.inflate(SubscribeSeriesConfirmActivity.this,R.layout.subscribe_series_confirm_list_item, null);

			View subscribeLL = view.findViewById(R.id.subscribe_ll);
			View subIcon = view.findViewById(R.id.sub_icon);
			TextView subTV = (TextView) view.findViewById(R.id.sub_tv);
			TextView subscribeContentTV = (TextView) view
					.findViewById(R.id.title_tv);
			TextView subCntTV = (TextView) view.findViewById(R.id.sub_cnt_tv);

			subscribeContentTV.setText(mData.get(position).getTitle());
			subCntTV.setText(mData.get(position).getSubscribeCnt() + "人订阅");
			// isSub picks the button style. Subscribed shows a gray background with white "已订阅"
			// text and no icon. Not subscribed shows a yellow outline, "订阅" text and the icon.
			if(mData.get(position).isSub()){
				subIcon.setVisibility(View.GONE);
				subTV.setText("已订阅");
				subTV.setTextColor(getResources().getColor(R.color.white));
				subscribeLL.setBackgroundResource(R.drawable.gray_btn2_corners_12dp_bg_n);
			}else{
				subIcon.setVisibility(View.VISIBLE);
				subTV.setText("订阅");
				subTV.setTextColor(getResources().getColor(
						R.color.yellow_color_btn2_word));
				subscribeLL
						.setBackgroundResource(R.drawable.yellow_btn2_stroke_corners_12dp_bg_n);
			}

			// The position is captured when the row is built, so the click acts on whatever item
			// sits at that index when it fires.
			subscribeLL.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View clickedView) {

					subscribeFun(position);
				}
			});

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
	}

	private void subscribeFun(int position) {

		// Anonymous users are sent to login instead; no request is made and mData stays as it is.
		if (SharedPreferencesManager.getInstance().isAnony(
				SubscribeSeriesConfirmActivity.this)) {

			Intent intent = new Intent(SubscribeSeriesConfirmActivity.this,LoginActivity.class);
			startActivity(intent);
		}else if (!mData.get(position).isSub()) {

			addSubFun(position);
		} else {

			delSubFun(position);
		}
	}

	/**
	 * The icon shows bIsPush. It is INVISIBLE, which keeps its layout space, while no category is
	 * subscribed. The click listener is set again on every call.
	 */
	private void setIsPushView(){
		if(bIsPush){
			isPushView.setImageResource(R.drawable.img_theme_message_open);
		}else {
			isPushView.setImageResource(R.drawable.img_theme_message_close);
		}

		// Counts the subscribed categories. For example, three items with one subscribed gives 1,
		// so the icon is shown.
		int isSubCnt=0;
		for (int i = 0; i < mData.size(); i++) {
			if(mData.get(i).isSub()){
				isSubCnt++;
			}
		}
		if(isSubCnt<1){
			isPushView.setVisibility(View.INVISIBLE);
		}else {
			isPushView.setVisibility(View.VISIBLE);
		}

		isPushView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Turning push off needs no checks. Turning it on needs at least one subscription
				// and system notification permission; without the permission the settings dialog
				// is shown instead of a request.
				if(bIsPush){//关闭推送
					submitPushSetting(false);
				}else {

					// The count is taken again when the icon is clicked, from the mData of that
					// moment.
					int isSubCnt=0;
					for (int i = 0; i < mData.size(); i++) {
						if(mData.get(i).isSub()){
							isSubCnt++;
						}
					}
					if(isSubCnt<1){
						return;
					}

					if(!PermissionUtils.isNotificationEnable(SubscribeSeriesConfirmActivity.this)){//未开启通知权限
						showOpenPushSettingDialog();

                    }else {
                        submitPushSetting(true);
                    }

				}
			}
		});
	}

	private void showOpenPushSettingDialog(){
		// Built once and reused on later calls; onDestroy clears it.
		if(mOpenPushSettingDialog==null){
			View openPushSettingDialogView=View.inflate(SubscribeSeriesConfirmActivity.this,R.layout.open_push_setting_dialog_layout,null);
			View cancelView=openPushSettingDialogView.findViewById(R.id.cancel_tv);
			View confirmView=openPushSettingDialogView.findViewById(R.id.confirm_tv);
			cancelView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if(mOpenPushSettingDialog.isShowing()){
						mOpenPushSettingDialog.dismiss();
					}
				}
			});
			confirmView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// Opens the system app-details page for this package, where the user can turn
					// notifications on; the dialog is then closed.
					intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
					Uri uri = Uri.fromParts("package", getPackageName(), null);
					intent.setData(uri);
					startActivity(intent);

					if(mOpenPushSettingDialog.isShowing()){
						mOpenPushSettingDialog.dismiss();
					}

				}
			});
			mOpenPushSettingDialog=new AlertDialog.Builder(SubscribeSeriesConfirmActivity.this)
					.setView(openPushSettingDialogView)
					.create();
		}

		mOpenPushSettingDialog.show();
	}

	/**
	 * 添加订阅信息
	 */
	private void addSubFun(final int position) {

		showLoadingView(false);

		String url = ApiEndpoints.NEWS_ADD_SUB_URL;

		Map<String, String> parameter = new HashMap<String, String>();

		parameter.put("type", "1");
		parameter.put("series_id", mSeriesId);
		parameter.put("sub_type_id", mData.get(position).getId());
		// A new subscription always goes out with push off. Push is switched on separately through
		// SetPushDialog and submitPushSetting.
		parameter.put("is_push", "0");

		GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<SubscribeOperateBean>(this,
				Request.Method.POST, url, SubscribeOperateBean.class,
				new Response.Listener<SubscribeOperateBean>() {
					@Override
					public void onResponse(
							SubscribeOperateBean response) {

						// The response is applied only if the position is still in range and still
						// holds the category id the server returned, since the list may have been
						// reloaded while the request was pending.
						if (!mData.isEmpty()
								&& position < mData.size()
								&& StringUtils.equals(mData.get(position)
                                .getId(), response.getData()
                                .getId())) {

							// The counter is raised by one locally instead of being reloaded, so
							// "N人订阅" becomes N+1.
							mData.get(position).setSubscribeCnt(
									mData.get(position).getSubscribeCnt() + 1);

							mData.get(position).setSub(
									response.getData().isSub());

							mData.get(position).setSubId(
                                    response.getData().getSubId());

							mAdapter.notifyDataSetChanged();

							// Called before counting so that the push icon turns visible once the
							// first subscription exists.
							setIsPushView();
							int isSubCnt=0;
							for (int i = 0; i < mData.size(); i++) {
								if(mData.get(i).isSub()){
									isSubCnt++;
								}
							}
							// A count of exactly 1 means this was the series' first subscription
							// (0 to 1), so only that subscription offers the push dialog.
							if(isSubCnt==1){
								showSetPushDialog();
							}
						}

						dismissLoadingView();
					}
				}, new GsonErrorListener(SubscribeSeriesConfirmActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {

						dismissLoadingView();
					}
				}, parameter);

		VolleyRequestQueueManager.getInstance().addRequest(this,
				gsonRequest,sVolleyTag);
	}

	/**
	 * 删除订阅信息
	 */
	private void delSubFun(final int position) {

		showLoadingView(false);

		String url = ApiEndpoints.NEWS_DEL_SUB_URL;

		Map<String, String> parameter = new HashMap<String, String>();

		// Deletion is keyed by the subscription id the server returned earlier, not by the
		// category id.
		parameter.put("id", mData.get(position).getSubId());

		GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<SubscribeOperateBean>(this,
				Request.Method.POST, url, SubscribeOperateBean.class, new Response.Listener<SubscribeOperateBean>() {
            @Override
            public void onResponse(
                    SubscribeOperateBean response) {

                if (!mData.isEmpty()
                        && position < mData.size()
                        && StringUtils.equals(mData.get(position)
                        .getId(), response.getData()
                        .getId())) {

                    // Same position and id guard as addSubFun; the local counter drops by one, so
                    // "N人订阅" becomes N-1.
                    mData.get(position).setSubscribeCnt(
                            mData.get(position).getSubscribeCnt() - 1);

                    mData.get(position).setSub(
                            response.getData().isSub());

                    mData.get(position).setSubId(
                            response.getData().getSubId());

                    mAdapter.notifyDataSetChanged();

					int isSubCnt=0;
					for (int i = 0; i < mData.size(); i++) {
						if(mData.get(i).isSub()){
							isSubCnt++;
						}
					}
					// Removing the last subscription clears bIsPush locally with no server call,
					// so the icon shows push off once it is visible again.
					if(isSubCnt<1){
						bIsPush=false;
					}


					setIsPushView();
                }

                dismissLoadingView();
            }
        }, new GsonErrorListener(SubscribeSeriesConfirmActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                dismissLoadingView();
            }
        }, parameter);

		VolleyRequestQueueManager.getInstance().addRequest(this,
				gsonRequest,sVolleyTag);
	}

	private void showSetPushDialog(){
		// Built lazily and kept until onPushOpen clears it, so the next first subscription creates
		// a new dialog.
		if(mSetPushDialog==null){
			mSetPushDialog=new SetPushDialog(SubscribeSeriesConfirmActivity.this, new SetPushDialog.OnPushOpenListener() {
				@Override
				public void onPushOpen() {
					mSetPushDialog=null;
					submitPushSetting(true);
				}
			});
		}
		mSetPushDialog.show();
	}

	private void submitPushSetting(final boolean isPush){
		showLoadingView(false);

		String url = ApiEndpoints.NEWS_EDIT_USER_PUSH_URL;

		Map<String, String> parameter = new HashMap<String, String>();

		parameter.put("series_id", mSeriesId);
		// The boolean maps to the server's "1" or "0" flag for this series.
		if(isPush){//打开通知推送
			parameter.put("is_push", "1");
		}else {
			parameter.put("is_push", "0");
		}

		GsonRequest<SubscribeEditPushBean> gsonRequest = new GsonRequest<SubscribeEditPushBean>(this,
				Request.Method.POST, url, SubscribeEditPushBean.class,
				new Response.Listener<SubscribeEditPushBean>() {
					@Override
					public void onResponse(SubscribeEditPushBean response) {


						// bIsPush takes the requested value only on success, without reading the
						// response body. An error leaves the icon and state unchanged.
						bIsPush=isPush;

						setIsPushView();
						dismissLoadingView();
					}
				}, new GsonErrorListener(SubscribeSeriesConfirmActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
					}
				}, parameter);

		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest,sVolleyTag);
	}

    /**
     * Reloads the list when another screen reports a subscription change.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String strFrom = intent.getStringExtra("from");
            // Broadcasts whose "from" equals LOGTAG are skipped; any other value, including a
            // missing extra, triggers a reload.
            if (!StringUtils.equals(LOGTAG, strFrom)) {
                getDataFromServer();
            }
        }

    }
	
}
