package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.GetBubbleDataBean;
import cn.com.nordedor.autoexpert.beans.MyInformationMenuBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.badgeview.QBadgeView;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.TabPageIndicator;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class InformationFragment extends Fragment {
	private static final String LOGTAG = "InformationFragment:";
	// 订阅
	public static final String SUBSCRIBE_TYPE = "108";
	private String sVolleyTag = "";
	private View mView; // 主视图
	private Activity mActivity;
	private TabPageIndicator mIndicator;
	private ViewPager mViewpager;
	private FragmentPagerAdapter adapter; // adapter
	private ProgressBar loading_view = null;
	private MyInformationMenuBean.MyInformationMenuDataBean mMenuData;
	private View mFailedView = null; // 加载失败的view
	private View mFailedRetryView = null; // 加载失败重试按钮
	private QBadgeView mSubscribeBadgeView = null;
	// 广播收到推送信息
	private JPushMessageReceiver jpushReceiver = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.information_layout, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The timestamp makes the tag unique to this instance, so cancelAllRequest in onDestroy
		// drops only this fragment's requests.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong(); // 通过时间戳设置volley请求标签
		mActivity = getActivity();
		loading_view = (ProgressBar) mActivity.findViewById(R.id.loading_view);
		// 请求网络数据
		getDataFromServer();
		if (jpushReceiver == null) {
			jpushReceiver = new JPushMessageReceiver();
			IntentFilter ift = new IntentFilter("push_message_broadcast");
			((SosocarApplication) getActivity().getApplication()).getLbm()
					.registerReceiver(jpushReceiver, ift);
		}
	}

	private void initView() {
		// 获得ViewPager
		mViewpager = (ViewPager) mActivity.findViewById(R.id.viewpager);
		// 设置被缓存的fragment的个数
		mViewpager.setOffscreenPageLimit(mMenuData.getSelect_list().size() - 1);
		mIndicator = (TabPageIndicator) mActivity.findViewById(R.id.indicator);
		adapter = new InfoAdapter(getChildFragmentManager());
		mViewpager.setAdapter(adapter);

		// 显示indicator
		mIndicator.setVisibility(View.VISIBLE);
		mIndicator.setViewPager(mViewpager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				if (mIndicator != null && mIndicator.getmTabLayout() != null
						&& mIndicator.getmTabLayout().getChildCount() > 0) {
					// 事件统计
					PartnerManager.getInstance().umengEvent(getActivity(),
							"NEWS_TAG" + (position + 1));
					// Assumes position indexes select_list, which holds while getCount returns its
					// size.
					if (StringUtils.equals(mMenuData.getSelect_list().get(position)
							.getName(), "推荐")) {
						PartnerManager.getInstance().umengEvent(getActivity(),
								"NEWS_RECOMMEND");
					}
				}

			}
		});
	}

	private void showSubscribeBadge(int num) {
		// The badge is built once. If no tab has the subscribe type or the tabs are not laid out
		// yet, it stays null and the next broadcast tries again.
		if (mSubscribeBadgeView == null) {
			View mSubscribeTabView = null;
			if (mIndicator != null && mIndicator.getmTabLayout() != null
					&& mIndicator.getmTabLayout().getChildCount() > 0) {
				for (int j = 0; j < mMenuData.getSelect_list().size(); j++) {
					if (StringUtils.equals(SUBSCRIBE_TYPE, mMenuData
							.getSelect_list().get(j).getType())) {
						mSubscribeTabView = mIndicator.getmTabLayout()
								.getChildAt(j);
						break;
					}
				}
			}
			if (mSubscribeTabView != null) {
				mSubscribeBadgeView = new QBadgeView(getContext());
				mSubscribeBadgeView.setBadgeBackground(getResources()
						.getDrawable(R.drawable.ic_message_count));
				mSubscribeBadgeView.setShowShadow(false);
				mSubscribeBadgeView
						.setBadgeGravity(Gravity.TOP | Gravity.END);
				mSubscribeBadgeView.setGravityOffset(5.0F, true);
				mSubscribeBadgeView.bindTarget(mSubscribeTabView);
				if (mIndicator.getmTabLayout().getChildCount() > 0) {
					mIndicator.setCurrentItem(0);
				}
			}
		}
		if (mSubscribeBadgeView != null) {
			if (num > 0) {
				// The count itself is never shown: any positive count sets -1, while zero or less
				// sets 0.
				mSubscribeBadgeView.setBadgeNumber(-1);
			} else {
				mSubscribeBadgeView.setBadgeNumber(0);

			}
		}
	}

	/* 获取服务器数据 */
	private void getDataFromServer() {
		loading_view.setVisibility(View.VISIBLE); // 进入loading动画加载
		// 定义请求地址
		String url = ApiEndpoints.INFORMATION_URL;

		// 设置传递参数
		HashMap<String, String> params = new HashMap<String, String>();
		// 构造请求
		GsonRequest<MyInformationMenuBean> gsonRequest = new GsonRequest<MyInformationMenuBean>(
				mActivity, Request.Method.POST, url,
				MyInformationMenuBean.class,
				new Response.Listener<MyInformationMenuBean>() {

					@Override
					public void onResponse(MyInformationMenuBean baseBean) {
						mMenuData = baseBean.getData();
						// With an empty or missing list no tabs are built and no failed view is
						// shown; setUserVisibleHint requests again on the next show.
						if (mMenuData != null && mMenuData.getSelect_list() != null
								&& !mMenuData.getSelect_list().isEmpty()) {
							initView();
						}
						loading_view.setVisibility(View.GONE);
					}
				}, new GsonErrorListener(mActivity) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						loading_view.setVisibility(View.GONE);
						// If a menu loaded earlier, an error keeps the existing tabs and adds no
						// failed view.
						if (mMenuData == null
								|| mMenuData.getSelect_list() == null
								|| mMenuData.getSelect_list().isEmpty()) {
							// Removes any previous failed view so at most one is attached to
							// mView.
							if (mFailedView != null) {
								NetworkInitFailedUtil
										.delFailedView(
												(ViewGroup) mView,
												mFailedView);
								mFailedView = null;
							}
							mFailedView = NetworkInitFailedUtil
									.addFailedView(getActivity(),
											(ViewGroup) mView);
							mFailedRetryView = mFailedView
									.findViewById(R.id.failed_retry_tv);
							mFailedRetryView
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// Disabling and detaching the listener stops repeated
											// taps from starting several requests before the view
											// is removed.
											mFailedRetryView.setEnabled(false);
											mFailedRetryView
													.setOnClickListener(null);
											mFailedRetryView = null;
											NetworkInitFailedUtil
													.delFailedView(
															(ViewGroup) mView,
															mFailedView);
											mFailedView = null;
											getDataFromServer();
										}
									});
						}
						FileUtil.saveLog(LOGTAG + "getDataFromServer"
								+ "|onGsonErrorRespinse");
					}
				}, params);
		// 添加到volley请求列表中，开始发送请求
		VolleyRequestQueueManager.getInstance().addRequest(getContext(),
				gsonRequest, sVolleyTag);
	}

	// 获取气泡相关信息，完成后交给PushDataManager保存
	private void getBubbleDataFromServer() {
		// 定义请求地址
		String url = ApiEndpoints.GET_BUBBLE_URL;
		// 构造请求
		GsonRequest<GetBubbleDataBean> gsonRequest = new GsonRequest<GetBubbleDataBean>(
				mActivity, Request.Method.POST, url,
				GetBubbleDataBean.class,
				new Response.Listener<GetBubbleDataBean>() {

					@Override
					public void onResponse(GetBubbleDataBean baseBean) {
						if (baseBean != null) {
							PushDataManager.getInstance().setBubbleData(
									getContext(), baseBean.getData());
						}
					}
				}, new GsonErrorListener(null) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {

					}
				}, null);
		// 添加到volley请求列表中，开始发送请求
		VolleyRequestQueueManager.getInstance().addRequest(getContext(),
				gsonRequest, sVolleyTag);
	}

	// FragmentPageAdapter初始化
	class InfoAdapter extends FragmentPagerAdapter {

		public InfoAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only for positions without an existing fragment, so
			// each tab's fragment is built from its type and name once.
			return InformationListFragment.newInstance(mMenuData
					.getSelect_list().get(position).getType(), mMenuData
					.getSelect_list().get(position).getName());
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// getCount equals the list size, so the modulo leaves positions unchanged; it only
			// keeps the index in range.
			return mMenuData.getSelect_list().get(
					position % mMenuData.getSelect_list().size()).getName();
		}

		@Override
		public int getCount() {
			return mMenuData.getSelect_list().size();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		if (jpushReceiver != null) {
			((SosocarApplication) getActivity().getApplication()).getLbm()
					.unregisterReceiver(jpushReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {

		super.setUserVisibleHint(isVisibleToUser);
		// mActivity is set only in onActivityCreated, so this skips calls made before loading_view
		// exists. It refetches whenever the tab becomes visible without a usable menu.
		if (isVisibleToUser && mActivity != null
				&& (mMenuData == null
						|| (mMenuData != null && mMenuData.getSelect_list() == null) || (mMenuData != null
						&& mMenuData.getSelect_list() != null && mMenuData
						.getSelect_list().isEmpty()))) {

			getDataFromServer();
		}

		// Bubble data is requested only once the menu has loaded, on each time the tab becomes
		// visible.
		if (isVisibleToUser && mMenuData != null
				&& mMenuData.getSelect_list() != null
				&& !mMenuData.getSelect_list().isEmpty()) {
			getBubbleDataFromServer();
		}

		// Any playing video is released as soon as the tab is hidden.
		if (!isVisibleToUser) {
			// 释放掉视频
			GSYVideoManager.releaseAllVideos();
		}

		if (isVisibleToUser) {
			// 事件统计
			PartnerManager.getInstance().umengEvent(getActivity(),
					"NEWS_LIST_OPEN");
		}

	}

	// 显示未读订阅信息数目
	class JPushMessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's extras are not read; the count always comes from PushDataManager.
			int num = PushDataManager.getInstance().getSubscribeNewsCnt();
			showSubscribeBadge(num);
		}
	}
}
