/*
 * Shows a pull-to-refresh list of type "2" channels that the user can subscribe to or unsubscribe
 * from, with an optional ad banner in the list header. Every load goes through mHandler: a
 * HANDLER_MESSAGE_REFRESH_DATA message carries a mode in arg1 to refreshData, which sets the busy
 * flag and calls getDataFromServer. That request's Volley callback replaces mData, sets up the
 * banner and ends in refreshSucceed, which clears the flag. Tapping a row's subscribe button sends
 * an add or delete request; a matching reply updates that row and sends a local broadcast, which
 * this fragment's own RefreshReceiver turns into a mode-2 reload. After an add, a SetPushDialog
 * offers to turn on push for the new subscription, and all requests share sVolleyTag so onDestroy
 * can cancel them together.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.AdBanner;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.SubscribeDataBean;
import cn.com.nordedor.autoexpert.beans.SubscribeEditPushBean;
import cn.com.nordedor.autoexpert.beans.SubscribeListBean;
import cn.com.nordedor.autoexpert.beans.SubscribeOperateBean;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.SetPushDialog;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class InterestChannelListFragment extends Fragment {
	/**
	 * Value of msg.what for every load request; arg1 carries the mode: 0 from first show or a
	 * pull, 1 from a footer tap, and 2 from the subscription-change broadcast.
	 */
	private static final int HANDLER_MESSAGE_REFRESH_DATA = 1003;
	private View view;
	private Activity mActivity;
	/**
	 * Tag put on every Volley request from this fragment, built in onActivityCreated from the
	 * class name and the current time, so that onDestroy cancels only this instance's requests.
	 */
	private String sVolleyTag = "";
	private MySwipeRefreshLayout mPullToRefreshLayout;
	private Handler mHandler;
	private ListView mListView;
	private LinearLayout mFooterView = null;
	private View mFooterViewLayout = null;
	private View mFooterViewRefreshIcon;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * Rows shown by the adapter; each successful list reply clears and refills it, so an adapter
	 * position is also an index into it.
	 */
	private List<SubscribeDataBean> mData = new ArrayList<SubscribeDataBean>();
	private String lasttime = "";
	private InterestChannelListAdapter mAdapter;
	/**
	 * Set once the first load has been queued, by either onActivityCreated or setUserVisibleHint,
	 * so the automatic first load happens only once.
	 */
	private boolean bInited = false;
	/**
	 * True while a list request is in flight; refreshData sends nothing new until refreshSucceed
	 * clears it.
	 */
	private boolean isConnectingFlag = false;
	private SetPushDialog mSetPushDialog = null;
	private CustomProgressDialog mProgressDialog = null;
	private RefreshReceiver mRefreshReceiver = null;
	/**
	 * lastid sent with the previous list request, resent as is by mode-2 reloads.
	 */
	private String mLastId = "";
	private LinearLayout mHeaderView = null;
    private View bannerRL;
    private Banner banner;
    private String[] images;
    private AdBanner adBanner;
    private ImageView img_adv_logo;
	public static InterestChannelListFragment newInstance() {
		InterestChannelListFragment fragment = new InterestChannelListFragment();
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.interest_channel_list_layout, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		mActivity = getActivity();
		// Every load trigger (pull, footer tap, broadcast, visibility) posts to this handler, so
		// refreshData always runs on the thread that created the fragment's views, one message at
		// a time.
		mHandler = new Handler () {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case HANDLER_MESSAGE_REFRESH_DATA:
					refreshData(msg.arg1);
					break;
				default:
					break;
				}
			}
		};
		initView();
		// setUserVisibleHint skips the load while mHandler is still null, so this check starts it
		// here if the page is already visible and no load was queued.
		if (getUserVisibleHint() && !bInited) {
			bInited = true;
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_MESSAGE_REFRESH_DATA;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
		// Drops a receiver left from an earlier call before registering a new one, so the fragment
		// holds at most one registration and one broadcast causes one reload.
		if (null != mRefreshReceiver) {
			((SosocarApplication)mActivity.getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
		}
		mRefreshReceiver = new RefreshReceiver();
		SosocarApplication application = (SosocarApplication)mActivity.getApplication();
		IntentFilter ift = new IntentFilter("broadcast_subscribe_list_change_boradcast");
		((SosocarApplication)mActivity.getApplication()).getLbm().registerReceiver(mRefreshReceiver, ift);
	}
	
	private void initView() {
		mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
		mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
		mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Message msg = mHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_REFRESH_DATA;
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
		});

		mListView = (ListView) view.findViewById(R.id.list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// With a header and footer the list wraps the adapter, and those rows report id
				// -1; for real rows the id is getItemId, the index into mData, whereas the
				// position argument is shifted by the header.
				if (-1 != id) {
					Intent it = new Intent(mActivity, ThemeDetailActivity.class);
					it.putExtra("type", "2");
					it.putExtra("sub_id", mData.get((int)id).getId());
					mActivity.startActivity(it);
				}
			}
		});
        // The header holds the ad banner; each list reply decides whether the banner and its
        // container are shown.
        mHeaderView = (LinearLayout)LayoutInflater.from(mActivity).inflate(R.layout.interest_channel_list_header,null);
        bannerRL = mHeaderView.findViewById(R.id.banner_rl);
		banner = (Banner)mHeaderView.findViewById(R.id.banner);
        img_adv_logo = (ImageView)mHeaderView.findViewById(R.id.img_adv_logo);
		// The footer stays hidden until a load returns rows; tapping it asks for a mode-1 load,
		// which shows the footer's progress bar instead of the pull spinner.
		mFooterView = (LinearLayout)LayoutInflater.from(getContext()).inflate(R.layout.interest_channel_list_footer, null);
		mFooterViewLayout = mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);
		mFooterViewRefreshIcon = mFooterView.findViewById(R.id.refresh_icon);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.refresh_progress);
		mFooterViewProgress.setVisibility(View.GONE);
		mFooterViewText = (TextView) mFooterView.findViewById(R.id.refresh_text);
		mFooterViewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Message msg = mHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_REFRESH_DATA;
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}
		});
		// Header and footer are added as non-selectable, so they take no item clicks.
		mListView.addHeaderView(mHeaderView, null, false);
		mListView.addFooterView(mFooterView, null, false);
		mAdapter = new InterestChannelListAdapter();
		mListView.setAdapter(mAdapter);
	}

	private void getDataFromServer(int isMore) {
		String url = ApiEndpoints.GET_NEWS_SERIES_TYPE_LIST_URL;
		Map<String, String> parameter = new HashMap<>();
		parameter.put("type", "2");
		// Mode 2 resends the stored lastid, or "0" if none is stored; every other mode takes
		// lastid from the current list and stores it. Example: if the last row's id is "57", a
		// mode-0 or mode-1 request sends lastid "57" and sets mLastId to "57".
		if (2 == isMore) {
			if (StringUtils.isNotBlank(mLastId)) {
				parameter.put("lastid", mLastId);
			} else {
				parameter.put("lastid", "0");
			}
		} else {
			if (null == mData || mData.isEmpty()) {
				parameter.put("lastid", "0");
				mLastId = parameter.get("lastid");
			} else {
				parameter.put("lastid", mData.get(mData.size() - 1).getId());
				mLastId = parameter.get("lastid");
			}
		}
		GsonRequest<SubscribeListBean> gsonRequest = new GsonRequest<>(getContext(), Request.Method.POST, url, SubscribeListBean.class,
				new Response.Listener<SubscribeListBean>() {
					@Override
					public void onResponse(SubscribeListBean response) {

						// The reply replaces the whole list rather than appending to it, whatever
						// mode started the request.
						mData.clear();

						mData.addAll(response.getData().getNews_type());
						// The banner area is shown only when the reply has an ad_banner with at
						// least one ad; otherwise the banner, its logo and its container are all
						// hidden.
						if (response.getData().getAd_banner() != null) {
							if (response.getData().getAd_banner().getAd_list().size() > 0) {
								banner.setVisibility(View.VISIBLE);
								img_adv_logo.setVisibility(View.GONE);
								bannerRL.setVisibility(View.VISIBLE);
								adBanner = response.getData().getAd_banner();
								loadAdv(adBanner);

							} else {
								banner.setVisibility(View.GONE);
								img_adv_logo.setVisibility(View.GONE);
								bannerRL.setVisibility(View.GONE);
							}
						} else {
							banner.setVisibility(View.GONE);
							img_adv_logo.setVisibility(View.GONE);
							bannerRL.setVisibility(View.GONE);
						}

						// Success and failure both end in refreshSucceed, which resets the
						// spinners and the busy flag; only success redraws the list.
						refreshSucceed(true);
					}
				}, new GsonErrorListener(getContext()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						refreshSucceed(false);
					}
				}, parameter);
		VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
	}

	public void refreshData(int isMore) {
		// While a request is in flight no second one is sent; if a pull gesture started the
		// spinner, it is stopped here so it does not keep spinning.
		if (!isConnectingFlag) {
			// Mode 1 shows progress in the footer; modes 0 and 2 use the swipe layout's spinner,
			// switched on here when the load was started by code rather than by a pull.
			if (1 == isMore) {
				mFooterViewRefreshIcon.setVisibility(View.GONE);
				mFooterViewProgress.setVisibility(View.VISIBLE);
			} else {
				if (!mPullToRefreshLayout.isRefreshing()) {
					mPullToRefreshLayout.setRefreshing(true);
				}
			}
			isConnectingFlag = true;
			getDataFromServer(isMore);
		} else {
			if (mPullToRefreshLayout.isRefreshing()) {
				mPullToRefreshLayout.setRefreshing(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancelling by tag keeps pending list and subscription callbacks from reaching the views;
		// the handler is then emptied and set to null, which also makes RefreshReceiver and
		// setUserVisibleHint skip any further loads.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		if (null != mHandler) {
			mHandler.removeCallbacksAndMessages(null);
			mHandler = null;
		}
		if (null != mSetPushDialog) {
			if (mSetPushDialog.isShowing()) {
				mSetPushDialog.dismiss();
			}
			mSetPushDialog = null;
		}
		if (null != mRefreshReceiver) {
			((SosocarApplication)mActivity.getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
		}
		dismissDialog();
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mHandler is null before onActivityCreated and after onDestroy; before onActivityCreated,
		// that method starts the first load instead.
		if (isVisibleToUser && !bInited && null != mHandler) {
			bInited = true;
			Message msg = mHandler.obtainMessage();
			msg.what = HANDLER_MESSAGE_REFRESH_DATA;
			msg.arg1 = 0;
			mHandler.sendMessage(msg);
		}
	}

	private void refreshSucceed(boolean isSucceed) {
		if (mPullToRefreshLayout.isRefreshing()) {
			mPullToRefreshLayout.setRefreshing(false);
		}
		// The footer becomes visible once a load has produced rows; the footer icon replaces its
		// progress bar whatever the outcome.
		if (!mData.isEmpty()) {
			mFooterViewLayout.setVisibility(View.VISIBLE);
		}
		mFooterViewProgress.setVisibility(View.GONE);
		mFooterViewRefreshIcon.setVisibility(View.VISIBLE);
		if (isSucceed) {
			mAdapter.notifyDataSetChanged();
		}
		// Cleared last, after the views are reset, so the next refreshData call can send a
		// request.
		isConnectingFlag = false;
	}

	private void subscribeFun(int position) {
		// Anonymous users are sent to the login screen instead; for others, the row's current
		// isSub state chooses between subscribe and unsubscribe.
		if (SharedPreferencesManager.getInstance().isAnony(mActivity)) {
			Intent intent = new Intent(mActivity, LoginActivity.class);
			startActivity(intent);
		} else {
			if (!mData.get(position).isSub()) {
				addSubFun(position);
			} else {
				delSubFun(position);
			}
		}
	}

	private void addSubFun(int position) {
		showDialog();
		String url = ApiEndpoints.NEWS_ADD_SUB_URL;
		Map<String, String> parameter = new HashMap<>();
		parameter.put("type", "2");
		// is_push "0" subscribes without push; push is offered afterwards through
		// showSetPushDialog.
		parameter.put("sub_type_id", mData.get(position).getId());
		parameter.put("is_push", "0");
		GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<>(getContext(), Request.Method.POST, url, SubscribeOperateBean.class,
				new Response.Listener<SubscribeOperateBean>() {
					@Override
					public void onResponse(SubscribeOperateBean response) {
						// mData may have been replaced while the request was pending, so the row
						// is updated only if the position still exists and still holds the channel
						// id in the reply.
						if (!mData.isEmpty() && position < mData.size()
								&& StringUtils.equals(mData.get(position).getId(), response.getData().getId())) {
							mData.get(position).setSubscribeCnt(response.getData().getSubscribeCnt());
							mData.get(position).setSub(response.getData().isSub());
							mData.get(position).setSubId(response.getData().getSubId());
							mAdapter.notifyDataSetChanged();
							SosocarApplication application = (SosocarApplication)mActivity.getApplication();
							// This local broadcast also reaches this fragment's own
							// RefreshReceiver, which queues a mode-2 reload.
							Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
							((SosocarApplication)mActivity.getApplication()).getLbm().sendBroadcast(intent);
						}
						dismissDialog();
						// The push prompt is shown even when the row check failed, using the
						// subscription data from the reply.
						showSetPushDialog(response.getData(), position);
					}
				}, new GsonErrorListener(getContext()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissDialog();
					}
				}, parameter);
		VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
	}

	private void delSubFun(int position) {
		showDialog();
		String url = ApiEndpoints.NEWS_DEL_SUB_URL;
		Map<String, String> parameter = new HashMap<>();
		// An unsubscribe names the subscription by its subId, not by the channel id.
		parameter.put("id", mData.get(position).getSubId());
		GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<>(getContext(), Request.Method.POST, url, SubscribeOperateBean.class,
				new Response.Listener<SubscribeOperateBean>() {
					@Override
					public void onResponse(SubscribeOperateBean response) {
						if (!mData.isEmpty() && position < mData.size()
								&& StringUtils.equals(mData.get(position).getId(), response.getData().getId())) {
							mData.get(position).setSubscribeCnt(response.getData().getSubscribeCnt());
							mData.get(position).setSub(response.getData().isSub());
							mData.get(position).setSubId(response.getData().getSubId());
							mAdapter.notifyDataSetChanged();
							SosocarApplication application = (SosocarApplication)mActivity.getApplication();
							Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
							((SosocarApplication)mActivity.getApplication()).getLbm().sendBroadcast(intent);
						}
						dismissDialog();
					}
				}, new GsonErrorListener(getContext()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissDialog();
					}
				}, parameter);
		VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
	}

	/**
	 * A new dialog is built for each prompt, bound to its own bean and position. When the user
	 * turns push on, the reference is cleared.
	 */
	private void showSetPushDialog(SubscribeDataBean bean, int position) {
		// Only one push prompt is kept: a still-visible earlier one is dismissed before the new
		// one takes the reference.
		if (null != mSetPushDialog && mSetPushDialog.isShowing()) {
			mSetPushDialog.dismiss();
		}
		mSetPushDialog = new SetPushDialog(mActivity, new SetPushDialog.OnPushOpenListener() {
			@Override
			public void onPushOpen() {
				mSetPushDialog = null;
				submitPushSetting(bean, position);
			}
		});
		mSetPushDialog.show();
	}

	private void submitPushSetting(SubscribeDataBean bean, int position) {
		showDialog();
		String url = ApiEndpoints.NEWS_EDIT_USER_PUSH_URL;
		Map<String, String> parameter = new HashMap<>();
		// bean is the add-subscription reply, so its subId names the subscription just created.
		parameter.put("id", bean.getSubId());
		parameter.put("is_push", "1");
		GsonRequest<SubscribeEditPushBean> gsonRequest = new GsonRequest<>(getContext(), Request.Method.POST, url, SubscribeEditPushBean.class,
				new Response.Listener<SubscribeEditPushBean>() {
					@Override
					public void onResponse(SubscribeEditPushBean response) {
						dismissDialog();
					}
				}, new GsonErrorListener(getContext()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure the prompt is shown again with the same bean and position,
						// letting the user retry.
						dismissDialog();
						showSetPushDialog(bean, position);
					}
				}, parameter);
		VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
	}

	private class InterestChannelListAdapter extends BaseAdapter {

		/**
		 * A single holder field shared by all rows; it only describes the row being bound during
		 * the current getView call.
		 */
		ViewHolder holder = null;

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position also serves as the id that the item-click handler uses to index mData.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				holder = new ViewHolder();
				convertView = View.inflate(getContext(), R.layout.interest_channel_list_item, null);
				holder.subscribeLL = convertView.findViewById(R.id.subscribe_ll);
				holder.subIcon = convertView.findViewById(R.id.sub_icon);
				holder.subTV = (TextView)convertView.findViewById(R.id.sub_tv);
				holder.titleTV = (TextView)convertView.findViewById(R.id.title_tv);
				holder.subCntTV = (TextView)convertView.findViewById(R.id.sub_cnt_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.titleTV.setText(mData.get(position).getTitle());
			holder.subCntTV.setText(mData.get(position).getSubscribeCnt() + "人订阅");
			if (mData.get(position).isSub()) {
				holder.subIcon.setVisibility(View.GONE);
				holder.subTV.setText("已订阅");
				holder.subTV.setTextColor(getContext().getResources().getColor(R.color.white));
				holder.subscribeLL.setBackgroundResource(R.drawable.gray_btn2_corners_12dp_bg_n);
			} else {
				holder.subIcon.setVisibility(View.VISIBLE);
				holder.subTV.setText("订阅");
				holder.subTV.setTextColor(getContext().getResources().getColor(R.color.yellow_color_btn2_word));
				holder.subscribeLL.setBackgroundResource(R.drawable.yellow_btn2_stroke_corners_12dp_bg_n);
			}
			// The listener is replaced on every bind, because a recycled row would otherwise keep
			// the position of the row it showed before.
			holder.subscribeLL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					subscribeFun(position);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			View subscribeLL;
			View subIcon;
			TextView subTV;
			TextView titleTV;
			TextView subCntTV;
		}
	}

	/**
	 * Reuses the progress dialog if one exists; dismissDialog sets it to null, so the next call
	 * builds a fresh one.
	 */
	private void showDialog() {
		if (null == mProgressDialog) {
			mProgressDialog = new CustomProgressDialog(getContext());
			mProgressDialog.setTouchAble(false);
		}
		mProgressDialog.show();
	}

	private void dismissDialog() {
		if (null != mProgressDialog) {
			if (mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
			}
			mProgressDialog = null;
		}
	}

	private class RefreshReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// mHandler is null after onDestroy, and then the broadcast is ignored.
			if (null != mHandler) {
				Message msg = mHandler.obtainMessage();
				msg.what = HANDLER_MESSAGE_REFRESH_DATA;
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		}
	}

	private void loadAdv(final AdBanner adBanner) {
		//设置banner样式
		banner.setBannerStyle(0);
		// 切换到新页面时上报广告曝光
		banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Last reported page, starting at -1 so the first selection always differs from it;
			// selecting the same page again in a row is not reported twice.
			int lastPosition = -1;


			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (lastPosition != position) {
					lastPosition = position;
					// Exposure is reported only while this fragment is the visible page; position
					// indexes ad_list directly because images was built in the same order.
					if (null != adBanner.getAd_list() && !adBanner.getAd_list().isEmpty() && getUserVisibleHint()) {
                        AdvInfoBean adBean = adBanner.getAd_list().get(position);
                        if (null != adBean) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
                        }
				    }
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		//设置图片加载器
		banner.setImageLoader(new GlideImageLoader());
		// Image URLs are copied in ad_list order, so banner position i is ad_list entry i for both
		// exposure and click reports.
		if (null != adBanner && null != adBanner.getAd_list() && !adBanner.getAd_list().isEmpty()) {
			images = new String[adBanner.getAd_list().size()];
			for (int i = 0; i < adBanner.getAd_list().size(); i++) {
				images[i] = adBanner.getAd_list().get(i).getImg_url();
			}
			banner.setImages(Arrays.asList(images));
		}

		//设置自动轮播
		banner.isAutoPlay(true);
		//设置轮播时间
		if (adBanner.getTime_interval() > 0) {
			banner.setDelayTime(adBanner.getTime_interval());
		} else {
			// A time_interval of zero or less falls back to 3000.
			banner.setDelayTime(3000);
		}

		//设置指示器位置
		banner.setIndicatorGravity(6);
		banner.start();

		banner.setOnBannerListener(new OnBannerListener() {
			@Override
			public void OnBannerClick(int position) {
				if (adBanner.getAd_list() != null && adBanner.getAd_list().size() > 0) {
					// A click opens the ad's source_url through SchemeCenterActivity, passing
					// whether login is needed, then sends a statistics call with the source_id and
					// the ad's click report.
					SchemeCenterActivity.startScheme(getActivity(), adBanner.getAd_list().get(position).getSource_url(), adBanner.getAd_list().get(position).isNeed_login());
					// 后台统计
					Util.httpStatistic(adBanner.getAd_list().get(position).getSource_id(), "", "", false, getActivity());
					Util.httpAdClickFun(adBanner.getAd_list().get(position).getClick_url(), getActivity());
				}
			}
		});
		// The first ad's exposure is reported here directly, since the page listener above only
		// reports when a page is selected.
		if (null != adBanner.getAd_list() && !adBanner.getAd_list().isEmpty()) {
            AdvInfoBean adBean = adBanner.getAd_list().get(0);
            if (null != adBean) {
                Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
            }
		}
	}
}
