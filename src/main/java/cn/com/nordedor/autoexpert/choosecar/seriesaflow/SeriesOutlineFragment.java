/*
 * Shows the overview page of one car series. The header holds a promotion carousel, a second ad
 * carousel, prices, a latest-news card, a reputation card and year tabs, with a pinned-section
 * list of models grouped under volume headers below it. Loading starts once, when the fragment is
 * both created and visible, by posting a series request. The response fills the shared data field
 * and then drives initData, which builds both carousel adapters, the year tabs and the list. The
 * host SeriesMainActivity forwards its city, follow and share buttons here through listeners. One
 * Handler advances both carousels on a timer, and a local city-change broadcast or an OK result
 * from a launched screen triggers a reload.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.DealerInfoBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean;
import cn.com.nordedor.autoexpert.choosecar.AskPriceActivity;
import cn.com.nordedor.autoexpert.choosecar.CarConfigActivity;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.choosecar.ContrastCarListActivity;
import cn.com.nordedor.autoexpert.choosecar.FavorListActivity;
import cn.com.nordedor.autoexpert.choosecar.NewQuoteDetailActivity;
import cn.com.nordedor.autoexpert.choosecar.RelatedDiscussionActivity;
import cn.com.nordedor.autoexpert.choosecar.SelectCityActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesAutoWeightItemArrayAdapter;
import cn.com.nordedor.autoexpert.choosecar.SeriesBannerFragment;
import cn.com.nordedor.autoexpert.choosecar.SeriesFollowActivity;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.NetworkInitFailedUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.PinnedSectionListView;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemDataBean;
import cn.com.nordedor.autoexpert.widget.horizontallistview.AutoWeightItemHorizontalListView;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.LoopViewPager;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.CirclePageIndicator;

import com.bumptech.glide.Glide;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesOutlineFragment extends Fragment {
	private static final String LOGTAG = SeriesOutlineFragment.class.getSimpleName() + ":";
	private String mSeriesId;
	/**
	 * Tag for every request this fragment queues; it is set per instance in onActivityCreated so
	 * that onDestroy cancels only this fragment's requests.
	 */
	private String sVolleyTag = "";
	private PinnedSectionListView mListView;
	private View mView;
	private ImageView shareView, homeAsUpView;
	private RelativeLayout banner_layout;
	private LoopViewPager bannerVP;
	private TextView banner_title;
	private CirclePageIndicator bannerCPI;
	/**
	 * Milliseconds between automatic advances for both carousels; initData replaces it with the
	 * server's interval when that interval is positive.
	 */
	private int bannerChangeTime = 3000;
	private AdAdapter adAdapter = null;
	/**
	 * Handler message codes: AD_PLAYER advances the top promotion carousel and AD_PLAYER2 the
	 * lower ad carousel.
	 */
	private static final int AD_PLAYER = 4;
	private Handler handler;
	/**
	 * Last successful series response. It stays null until the first response arrives, and the
	 * error listener uses that to decide whether to show the full-screen failure view.
	 */
	private GetSeriesBean.GetSeriesDataBean data;
	/**
	 * Rows currently shown in the list, in display order: String entries are volume headers and
	 * ModelBean entries are models. The list adapter holds the same list object.
	 */
	private List<Object> model_list_data = new ArrayList<>();
	private SeriesOutlineListAdapter adapter;
	private List<GetSeriesBean.GetSeriesDataBean.PromotionsBean> promotions = null;

	private View head_car_favor_ll, head_car_news_ll, head_car_config_ll, head_car_dealer_ll, head_commands_def_ll;
	private LinearLayout head_commands_root_ll;
	private View car_news_tv, car_dealer_tv, car_config_tv, car_favor_tv;
	private LinearLayout cata_layout;
	private View headerView;

	private LinearLayout series_news_layout;

	private View commands_ll;
	private LinearLayout commands_root_ll;
	private View commands_def_ll, btn_bottom_command;
	/**
	 * Rows per model year, keyed by the year string from the response. initAllDataMap fills it and
	 * refreshList reads it when a year tab is chosen.
	 */
	private HashMap<String, List<Object>> allData = new HashMap<>();
	private LoopViewPager ad_bannerVP;
	private CirclePageIndicator ad_bannerCPI;
	private List<GetSeriesBean.GetSeriesDataBean.PromotionsBean> promotions2 = null;
	private static final int AD_PLAYER2 = 5;
	private AdAdapter adAdapter2 = null;
	private LinearLayout ad_banner_layout;
	private LinearLayout header_layout;
	private LinearLayout add_concern_menu_layout,city_ll;
	private TextView concernTv,mCityTV;
	private ImageView mConcernIV, seriesPicIV;
	private View ll_pk, mProgress;
	/**
	 * Number of models currently chosen for comparison, refreshed by getPKNum.
	 */
	private int num;
	private ViewFlipper mFlipper;
	private LocalBroadcastManager lbm;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy; it reloads the series when
	 * the city changes.
	 */
	private CustomReceiver mCustomReceiver = new CustomReceiver();
	private static final String CHANGE_CITY_MESSAGE_KEY = "change_city_broadcast";
	/**
	 * bInited marks that the first load has started, so it runs only once. bVisibleToUser keeps
	 * the last value passed to setUserVisibleHint.
	 */
	private boolean bInited = false;
	private boolean bVisibleToUser = false;
	/**
	 * The failure view added by the error listener and its retry button; both are cleared when
	 * retry is tapped.
	 */
	private View mFailedView = null;
	private View mFailedRetryView = null;
	private View series_price_ll, askpriceTV, share_divider, city_divider, seriesReputationLayout, reviewsDividerView;
	private TextView dealerPriceTV, guidancePriceTV;
	private TextView reputationTV, seriesRankTV;


	/**
	 * Request codes for startActivityForResult. An OK result for REFRESH_REQUEST_CODE reloads the
	 * series, and CHANGE_CITY_REQUEST_CODE returns the picked city.
	 */
	private static final int CHANGE_CITY_REQUEST_CODE = 1000;
	private static final int REFRESH_REQUEST_CODE = 11;
	/**
	 * Series display name, read from the local database in initData. It stays empty until then,
	 * which keeps the follow button inactive.
	 */
	private String series_name = "";

	private int mEmission;

	/**
	 * Builds the fragment with the series id and emission value in its arguments; onCreateView
	 * reads them back, with emission defaulting to 0.
	 */
	public static SeriesOutlineFragment newInstance(String seriesId, int emission) {
		SeriesOutlineFragment fragment = new SeriesOutlineFragment();
		Bundle bundle = new Bundle();
		bundle.putString("seriesId", seriesId);
		bundle.putInt("emission", emission);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		mSeriesId = getArguments().getString("seriesId");
		mEmission = getArguments().getInt("emission",0);
		mView = inflater.inflate(R.layout.series_outline_layout, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		mProgress = mView.findViewById(R.id.progress);
		// One handler drives both carousels. Each message first drops pending copies of itself,
		// moves its pager on by one page and reposts itself after bannerChangeTime, so each
		// carousel has at most one pending tick. When there is no pager, adapter or page, the
		// chain stops until initData posts a new first tick.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case AD_PLAYER:
						handler.removeMessages(AD_PLAYER);
						if (bannerVP != null && adAdapter != null && adAdapter.getCount() > 0) {
							// nextAdItem returns 0 after the last page. Forward moves are
							// animated, but the wrap back to page 0 jumps without animation. With
							// 3 pages and page 2 showing, the next index is 0 and the jump is
							// instant.
							int index = nextAdItem();
							if (index > 0) {
								bannerVP.setCurrentItem(nextAdItem(), true);
							} else {
								bannerVP.setCurrentItem(nextAdItem(), false);
							}
							handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
						}
						break;
					case AD_PLAYER2:
						handler.removeMessages(AD_PLAYER2);
						if (ad_bannerVP != null && adAdapter2 != null && adAdapter2.getCount() > 0) {
							int index = nextAdItem2();
							if (index > 0) {
								ad_bannerVP.setCurrentItem(nextAdItem2(), true);
							} else {
								ad_bannerVP.setCurrentItem(nextAdItem2(), false);
							}
							handler.sendEmptyMessageDelayed(AD_PLAYER2, bannerChangeTime);
						}

						break;
				}
			}
		};
		initView();
		((SeriesMainActivity) getActivity()).setOnChangeCityClickListener(new SeriesMainActivity.OnChangeCityClickListener() {
			@Override
			public void onClick(TextView view) {
				if (StringUtils.isNotBlank(mSeriesId)) {
					mCityTV = view;
					Intent it = new Intent(getActivity(), SelectCityActivity.class);
					it.putExtra("title_key", 1);
					startActivityForResult(it, CHANGE_CITY_REQUEST_CODE);
				}
			}
		});
		((SeriesMainActivity) getActivity()).setOnConcernClickListener(new SeriesMainActivity.OnConcernClickListener() {
			@Override
			public void onClick() {
				if (StringUtils.isNotBlank(mSeriesId) && StringUtils.isNotBlank(series_name)) {
					concernFun();
				}
			}
		});
		((SeriesMainActivity) getActivity()).setOnShareClickListener(new SeriesMainActivity.OnShareClickListener() {
			@Override
			public void onClick() {
				if (StringUtils.isNotBlank(mSeriesId)) {
					shareFun();
				}
			}
		});
		// First-load path for a fragment that is already visible when its activity is created.
		// setUserVisibleHint covers the opposite order, and bInited keeps the two paths from both
		// loading.
		if(getActivity()!=null && getUserVisibleHint() && bVisibleToUser && !bInited) {
			bInited = true;
			getData();
		}
		//广播
		lbm = ((SosocarApplication) getActivity().getApplication()).getLbm();
		// Listens for city-change broadcasts on the application's LocalBroadcastManager, including
		// the one this fragment sends from onActivityResult.
		IntentFilter ift1 = new IntentFilter();
		ift1.addAction(CHANGE_CITY_MESSAGE_KEY);
		lbm.registerReceiver(mCustomReceiver, ift1);
	}

	/**
	 * Opens the follow screen with all models flattened like the "全部在售" list, each volume header
	 * followed by its models, plus the model count. For example, groups of 2 and 3 models give a
	 * total of 5. Without a loaded response nothing happens.
	 */
	private void concernFun() {
		if (data != null && data.getSeries() != null && data.getModels() != null) {
			Intent it = new Intent(getActivity(), SeriesFollowActivity.class);
			it.putExtra("total_follow", data.getSeries().getTotal_follow());
			int total = 0;
			List<Object> params = new ArrayList<>();
			List<GetSeriesBean.GetSeriesDataBean.ModelsBean> models = data.getModels();
			for (GetSeriesBean.GetSeriesDataBean.ModelsBean bean : models) {
				params.add(bean.getVolume());
				params.addAll(bean.getList());
				total += bean.getList().size();
			}
			it.putExtra("models_bean", (Serializable) params);
			it.putExtra("series_name", series_name);
			it.putExtra("series_id", mSeriesId);
			it.putExtra("total", total);
			startActivityForResult(it, REFRESH_REQUEST_CODE);
		}
	}

	/**
	 * Lets other code open a model screen with the series name attached. It uses
	 * REFRESH_REQUEST_CODE, so an OK result reloads this page.
	 */
	public void startCarModelInfoActivity(Intent it) {
		it.putExtra("series_name", series_name);
		startActivityForResult(it, REFRESH_REQUEST_CODE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results act; a cancelled picker or model screen leaves the page unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REFRESH_REQUEST_CODE) {
				mProgress.setVisibility(View.VISIBLE);
				getData();
			}
			if (requestCode == CHANGE_CITY_REQUEST_CODE) {
				// The picker returns the city as a Serializable CityBean under the "result" key.
				CityBean bean = (CityBean) data.getExtras().getSerializable("result");
				if (mCityTV != null) {
					mCityTV.setText(bean.getName());
				}
				// The city is stored and broadcast only when it differs from the application's
				// current city, so picking the same city does not reload. The broadcast reaches
				// this fragment's own CustomReceiver, which does the reload.
				boolean changeFlg = false;
				if (!bean.getName().equals(((SosocarApplication) getActivity().getApplication()).getCity())) {
					changeFlg = true;
				}
				if (changeFlg) {
					((SosocarApplication) getActivity().getApplication()).setCity(bean.getName());
					Intent intent = new Intent(CHANGE_CITY_MESSAGE_KEY);
					((SosocarApplication) getActivity().getApplication()).getLbm().sendBroadcast(intent);
				}
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mFlipper is assigned only in initData, so the comparison counter refreshes on resume
		// only after a successful load. This picks up models added to comparison on other screens.
		if (mFlipper != null) {
			getPKNum();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Finds the header views and wires up the carousels before any data exists. initData attaches
	 * the adapters and pages later.
	 */
	private void initView() {
		mListView = (PinnedSectionListView) mView.findViewById(R.id.list);
		headerView = LayoutInflater.from(getContext()).inflate(R.layout.series_outline_header_layout, null);
		header_layout = (LinearLayout) headerView.findViewById(R.id.header_layout);
		// The header is added before setAdapter and cannot be selected. The list adapter starts
		// with the same list object held in model_list_data.
		mListView.addHeaderView(headerView, null, false);

		adapter = new SeriesOutlineListAdapter(getActivity(), model_list_data);
		mListView.setAdapter(adapter);

		series_news_layout = (LinearLayout) headerView.findViewById(R.id.series_news_layout);
		cata_layout = (LinearLayout) headerView.findViewById(R.id.cata_layout);
		banner_layout = (RelativeLayout) headerView.findViewById(R.id.banner_layout);

		bannerVP = (LoopViewPager) headerView.findViewById(R.id.bannerVP);
		bannerVP.setBoundaryCaching(false);
		// Touching the carousel cancels the pending tick so the pager does not move under the
		// finger. Lifting the finger schedules a fresh tick after bannerChangeTime. Returning
		// false lets the pager still handle the swipe.
		bannerVP.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.removeMessages(AD_PLAYER);
				if (MotionEvent.ACTION_UP == event.getAction()) {
					handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
				}
				return false;
			}
		});
		bannerVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Reports an ad exposure for the newly selected page, but only while this fragment
				// is the visible page. The looping position is first converted to a list index
				// before the promotion is looked up.
				if (getUserVisibleHint() && adAdapter != null && adAdapter.getCount() > 0) {
					int realPosition = LoopViewPager.toRealPosition(position, adAdapter.getCount());
					GetSeriesBean.GetSeriesDataBean.PromotionsBean positionData = adAdapter.getPositionData(realPosition);
					if (positionData != null) {
						Util.httpAdExposureFun(positionData.getExposure_url(), getContext());
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		banner_title = (TextView) headerView.findViewById(R.id.banner_title);

		bannerCPI = (CirclePageIndicator) headerView.findViewById(R.id.bannerCPI);
		// The title under the top carousel follows the page the indicator reports as selected.
		bannerCPI.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				setBannerTitle(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		ad_banner_layout = (LinearLayout) headerView.findViewById(R.id.ad_banner_layout);

		ad_bannerVP = (LoopViewPager) headerView.findViewById(R.id.ad_bannerVP);
		ad_bannerVP.setBoundaryCaching(false);
		// Same touch handling as the top carousel, using the AD_PLAYER2 tick.
		ad_bannerVP.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				handler.removeMessages(AD_PLAYER2);
				if (MotionEvent.ACTION_UP == event.getAction()) {
					handler.sendEmptyMessageDelayed(AD_PLAYER2, bannerChangeTime);
				}
				return false;
			}
		});
		ad_bannerVP.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Exposure reporting for the lower carousel, by the same rule as the top one.
				if (getUserVisibleHint() && adAdapter2 != null && adAdapter2.getCount() > 0) {
					int realPosition = LoopViewPager.toRealPosition(position, adAdapter2.getCount());
					GetSeriesBean.GetSeriesDataBean.PromotionsBean positionData = adAdapter2.getPositionData(realPosition);
					if (positionData != null) {
						Util.httpAdExposureFun(positionData.getExposure_url(), getContext());
					}
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		ad_bannerCPI = (CirclePageIndicator) headerView.findViewById(R.id.ad_bannerCPI);
		ad_bannerCPI.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		series_price_ll = headerView.findViewById(R.id.series_price_ll);
		dealerPriceTV = (TextView) headerView.findViewById(R.id.dealerPriceTV);
		guidancePriceTV = (TextView) headerView.findViewById(R.id.guidancePriceTV);
		askpriceTV = headerView.findViewById(R.id.tv_askprice);
		seriesReputationLayout = headerView.findViewById(R.id.series_reputation_layout);
		reputationTV = (TextView) headerView.findViewById(R.id.tv_reputation);
		seriesRankTV = (TextView) headerView.findViewById(R.id.tv_series_rank);
		seriesPicIV = (ImageView) headerView.findViewById(R.id.series_pic_iv);
		reviewsDividerView = headerView.findViewById(R.id.reviews_divider);

	}

	/**
	 * Fills the whole page from data. It runs on every successful response, so each reload
	 * rebuilds both carousel adapters, the year tabs and the list. It requires data and
	 * data.getSeries() to be non-null.
	 */
	private void initData() {
		CarSeriesBean carSeriesBean = DBHelper.getInstance(getContext()).getSeriesById(mSeriesId);
		if (carSeriesBean != null && StringUtils.isNotBlank(carSeriesBean.getName())) {
			series_name = carSeriesBean.getName();
		}

		// A non-positive interval from the server keeps the previous value, which is 3000 ms at
		// first.
		if (data.getSeries().getTimeInterval() > 0) {
			bannerChangeTime = data.getSeries().getTimeInterval();
		}
		promotions = new ArrayList<>();
		// Each picture entry becomes one carousel page. Type 1 reuses the promotion with the same
		// id from data.getPromotions(), or falls back to a bean built from the picture's fields.
		// Type 2 gets this series' name and id, and type 3 also carries exposure and click URLs.
		// Any other type is added as an empty bean with no type set.
		List<GetSeriesBean.GetSeriesDataBean.PicBean> picList = data.getSeries().getPic();
		if (picList != null && picList.size() > 0) {
			for (GetSeriesBean.GetSeriesDataBean.PicBean item : picList) {
				GetSeriesBean.GetSeriesDataBean.PromotionsBean promotion = data.new PromotionsBean();
				if (item.getType() == 1) {
					promotion = getPromotionsBean(data.getPromotions(), item.getId());
					if (promotion == null) {
						promotion = data.new PromotionsBean();
						promotion.setImg_url(item.getPic());
						promotion.setSource_id(item.getSource_id());
						promotion.setSource_url(item.getSource_url());
						promotion.setNeed_login(item.isNeed_login());
					}
					// When a matching promotion was found, this sets the type on the object inside
					// data.getPromotions() itself.
					promotion.setType(1);
				} else if (item.getType() == 2) {
					promotion.setType(2);
					promotion.setCar_series(series_name);
					promotion.setSeries_id(mSeriesId);
					promotion.setImg_url(item.getPic());
					promotion.setSource_id(item.getSource_id());
					promotion.setSource_url(item.getSource_url());
					promotion.setNeed_login(item.isNeed_login());
				} else if (item.getType() == 3) {
					promotion.setType(3);
					promotion.setImg_url(item.getPic());
					promotion.setSource_id(item.getSource_id());
					promotion.setSource_url(item.getSource_url());
					promotion.setNeed_login(item.isNeed_login());
					promotion.setExposure_url(item.getExposure_url());
					promotion.setClick_url(item.getClick_url());
				}
				promotions.add(promotion);
			}
		}
		if (promotions != null && promotions.size() > 0) {
			adAdapter = new AdAdapter(promotions);
			bannerVP.setAdapter(adAdapter);
			bannerVP.setBoundaryCaching(false);
			// The offscreen limit grows with the page count; for 5 pages it is (5 + 2) / 2 + 1 =
			// 4.
			bannerVP.setOffscreenPageLimit((adAdapter.getCount() + 2) / 2 + 1);
			bannerCPI.setViewPager(bannerVP);
			bannerCPI.setOrientation(LinearLayout.HORIZONTAL);
			if (adAdapter.getCount() > 0) {
				banner_layout.setVisibility(View.VISIBLE);
			} else {
				banner_layout.setVisibility(View.GONE);
			}

			// A single page gets no indicator and no timer, so it never scrolls by itself. With
			// more pages, the title is set for page 0 and the first tick is posted.
			if (1 < adAdapter.getCount()) {
				setBannerTitle(0);
				bannerCPI.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
			} else {
				bannerCPI.setVisibility(View.GONE);
			}
		} else {
			banner_layout.setVisibility(View.GONE);
		}

		promotions2 = new ArrayList<>();
		// The lower ad carousel is built from ad_list by the same rules as the top one, but it has
		// no title and its indicator has no handler.
		List<GetSeriesBean.GetSeriesDataBean.PicBean> picList2 = data.getSeries().getAd_list();
		if (picList2 != null && picList2.size() > 0) {
			for (GetSeriesBean.GetSeriesDataBean.PicBean item : picList2) {

				GetSeriesBean.GetSeriesDataBean.PromotionsBean promotion = data.new PromotionsBean();
				if (item.getType() == 1) {
					promotion = getPromotionsBean(data.getPromotions(), item.getId());
					if (promotion == null) {
						promotion = data.new PromotionsBean();
						promotion.setImg_url(item.getPic());
						promotion.setSource_id(item.getSource_id());
						promotion.setSource_url(item.getSource_url());
						promotion.setNeed_login(item.isNeed_login());
					}
					promotion.setType(1);
				} else if (item.getType() == 2) {
					promotion.setType(2);
					promotion.setCar_series(series_name);
					promotion.setSeries_id(mSeriesId);
					promotion.setImg_url(item.getPic());
					promotion.setSource_id(item.getSource_id());
					promotion.setSource_url(item.getSource_url());
					promotion.setNeed_login(item.isNeed_login());
				} else if (item.getType() == 3) {
					promotion.setType(3);
					promotion.setImg_url(item.getPic());
					promotion.setSource_id(item.getSource_id());
					promotion.setSource_url(item.getSource_url());
					promotion.setNeed_login(item.isNeed_login());
					promotion.setExposure_url(item.getExposure_url());
					promotion.setClick_url(item.getClick_url());
				}
				promotions2.add(promotion);
			}
		}
		if (promotions2 != null && promotions2.size() > 0) {
			adAdapter2 = new AdAdapter(promotions2);
			ad_bannerVP.setAdapter(adAdapter2);
			ad_bannerVP.setBoundaryCaching(false);
			ad_bannerVP.setOffscreenPageLimit((adAdapter2.getCount() + 2) / 2 + 1);
			ad_bannerCPI.setViewPager(ad_bannerVP);
			ad_bannerCPI.setOrientation(LinearLayout.HORIZONTAL);
			if (adAdapter2.getCount() > 0) {
				ad_banner_layout.setVisibility(View.VISIBLE);
			} else {
				ad_banner_layout.setVisibility(View.GONE);
			}

			if (1 < adAdapter2.getCount()) {
				ad_bannerCPI.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(AD_PLAYER2, bannerChangeTime);
			} else {
				ad_bannerCPI.setVisibility(View.GONE);
			}
		} else {
			ad_banner_layout.setVisibility(View.GONE);
		}

		int modelsCnt = 0;
		if (data.getModels() != null && data.getModels().size() > 0) {
			for (int i = 0; i < data.getModels().size(); i++) {
				modelsCnt += data.getModels().get(i).getList().size();
			}
		}

		Glide.with(this)
				.load(data.getSeries().getSeries_pic())
				.placeholder(R.drawable.default_car_logo_l)
				.dontAnimate()
				.into(seriesPicIV);
		dealerPriceTV.setText(data.getDealer_price());
		// Replacing the paint flags with only STRIKE_THRU draws the guidance price struck through
		// and clears the paint's other flags.
		guidancePriceTV.getPaint().setFlags((Paint.STRIKE_THRU_TEXT_FLAG));
		guidancePriceTV.setText(data.getGuidance_price());
		// Ask-price opens with the first model of the first volume group and a trail_page of 12.
		askpriceTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data != null && data.getModels() != null && !data.getModels().isEmpty()) {
					Intent intent = new Intent(getActivity(), AskPriceActivity.class);
					intent.putExtra("model_id", data.getModels().get(0).getList().get(0).getId());
					intent.putExtra("trail_page",12);
					startActivity(intent);
					PartnerManager.getInstance().umengEvent(getActivity(), "SERIES_QUERY");
				}
			}
		});
		//最新评测
		if (data != null && data.getSeries_news() != null) {
			TextView title = (TextView) headerView.findViewById(R.id.title);
			title.setText(data.getSeries_news().getTitle());
			TextView cnt = (TextView) headerView.findViewById(R.id.cnt);
			cnt.setText("来自各大平台共" + data.getSeries_news().getCnt() + "篇资讯");
			ImageView carLogo = (ImageView) headerView.findViewById(R.id.carLogo);
			Glide.with(this)
					.load(data.getSeries_news().getSrc())
					.placeholder(R.drawable.default_car_logo_l)
					.dontAnimate()
					.into(carLogo);
			series_news_layout.setVisibility(View.VISIBLE);
			series_news_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SeriesMainActivity) getActivity()).setIndex(SeriesMainActivity.INDEX_SERIES_INFORMATION);
					PartnerManager.getInstance().umengEvent(getActivity(), "SERIES_EVALUATE");
				}
			});
		} else {
			series_news_layout.setVisibility(View.GONE);
		}
		//车系口碑
		if (data != null && data.getOverallReputation() != null) {
			reputationTV.setText(data.getOverallReputation().getScore());
			seriesRankTV.setText(String.format(getActivity().getResources().getString(R.string.series_outline_rank_text), data.getOverallReputation().getLevelName(), data.getOverallReputation().getRank()));
			seriesReputationLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((SeriesMainActivity) getActivity()).setIndex(SeriesMainActivity.INDEX_SERIES_REPUTATION);
					PartnerManager.getInstance().umengEvent(getActivity(), "SERIES_PRAISE");
				}
			});
			seriesReputationLayout.setVisibility(View.VISIBLE);
		} else {
			seriesReputationLayout.setVisibility(View.GONE);
		}
		// The divider between the two cards shows only when both cards are shown.
		if(data != null && data.getSeries_news() !=null && data.getOverallReputation() != null ) {
			reviewsDividerView.setVisibility(View.VISIBLE);
		}else{
			reviewsDividerView.setVisibility(View.GONE);
		}

		// The year map is built before the tab call because choosing a year tab reads from it.
		initAllDataMap();
		initYearTabWithData("全部在售");
		// A positive total_follow count shows the followed icon with grey text; otherwise the
		// orange follow icon and yellow text are shown.
		if (((SeriesMainActivity) getActivity()).getConcernIV() != null && data.getSeries().getTotal_follow() > 0) {
			((SeriesMainActivity) getActivity()).getConcernIV().setImageResource(R.drawable.ic_add_concerned);
			((SeriesMainActivity) getActivity()).getConcernTV().setTextColor(getContext().getResources().getColor(R.color.black_color_word3));
		} else {
			((SeriesMainActivity) getActivity()).getConcernIV().setImageResource(R.drawable.ic_add_concern_orange);
			((SeriesMainActivity) getActivity()).getConcernTV().setTextColor(getContext().getResources().getColor(R.color.yellow_color_main3));
		}

		header_layout.setVisibility(View.VISIBLE);
		ll_pk = mView.findViewById(R.id.ll_pk);
		ll_pk.setVisibility(View.VISIBLE);
		// Comparison starts from the first model row of the list now shown, skipping volume
		// headers, so the selected year tab decides which model is used.
		ll_pk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model_list_data != null && !model_list_data.isEmpty()) {
					String modelId = null;
					for (int i = 0; i < model_list_data.size(); i++) {
						if (model_list_data.get(i) instanceof GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) {
							modelId = ((GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) model_list_data.get(i)).getId();
							break;
						}
					}
					if (StringUtils.isNotBlank(modelId)) {
						Intent pkIntent = new Intent(getActivity(), ContrastCarListActivity.class);
						pkIntent.putExtra("model_id", modelId);
						startActivity(pkIntent);
					}
					PartnerManager.getInstance().umengEvent(getActivity(), "SERIES_PK");
				}
				return;
			}
		});
		// The flipper holds two number pages filled by getPKNum: the current comparison count and
		// that count plus one.
		mFlipper = (ViewFlipper) mView.findViewById(R.id.vf_flipper);
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out));
		if (mFlipper != null) {
			getPKNum();
		}
	}

	/**
	 * Rebuilds the year tab row with current_year highlighted, then fills the list for that tab.
	 * The "全部在售" entry always comes first, and the other tabs get the "款" suffix on their labels.
	 * A tap calls this method again with the tab's tag, so the whole row is recreated on each
	 * selection.
	 */
	private void initYearTabWithData(String current_year) {

		if (data != null && data.getYears() != null && data.getYears().size() > 0) {
			List<String> years = new ArrayList<>();
			years.add("全部在售");
			years.addAll(data.getYears());
			cata_layout.removeAllViews();
			for (String item : years) {
				View series_year_layout = LayoutInflater.from(getContext()).inflate(R.layout.series_year_layout, null);
				TextView year_tv = (TextView) series_year_layout.findViewById(R.id.year_tv);
				if (item.equals("全部在售")) {
					year_tv.setText(item);
				} else {
					year_tv.setText(item + "款");
				}
				View current_view = series_year_layout.findViewById(R.id.current_view);
				// The selected tab gets 16dip text and its indicator view; the other tabs get
				// 14dip text and no indicator.
				if (current_year.equals(item)) {
					year_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					current_view.setVisibility(View.VISIBLE);
				} else {
					year_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					current_view.setVisibility(View.GONE);
				}

				RelativeLayout year_rl = (RelativeLayout) series_year_layout.findViewById(R.id.year_rl);
				year_rl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						initYearTabWithData((String) v.getTag());
						PartnerManager.getInstance().umengEvent(getActivity(), "SERIES_YEAR");
					}
				});
				year_rl.setTag(item);
				cata_layout.addView(series_year_layout);
			}
			cata_layout.setVisibility(View.VISIBLE);
		} else {
			cata_layout.removeAllViews();
			View series_year_layout = LayoutInflater.from(getContext()).inflate(R.layout.series_year_layout, null);
			TextView year_tv = (TextView) series_year_layout.findViewById(R.id.year_tv);
			year_tv.setText("未上市");
			cata_layout.addView(series_year_layout);
			cata_layout.setVisibility(View.VISIBLE);
		}

		// "全部在售" rebuilds the flat list from all volume groups, each header followed by its
		// models. Any other tab takes its prebuilt rows from allData.
		if (current_year.equals("全部在售")) {
			model_list_data = new ArrayList<>();
			List<GetSeriesBean.GetSeriesDataBean.ModelsBean> models = data.getModels();
			if (models != null) {
				for (GetSeriesBean.GetSeriesDataBean.ModelsBean bean : models) {
					model_list_data.add(bean.getVolume());
					model_list_data.addAll(bean.getList());
				}
			}
			adapter.updateDataList(model_list_data);
			adapter.notifyDataSetChanged();
		} else {
			refreshList(current_year);
		}

	}

	/**
	 * Posts the series request with the current id, emission and the application's city id. The
	 * response replaces data and reruns initData. The progress view stays up until the response or
	 * the error arrives.
	 */
	private void getData() {
		mProgress.setVisibility(View.VISIBLE);
		String url = ApiEndpoints.GET_SERIES_URL;
		HashMap<String, String> params = new HashMap<>();
		params.put("series_id", mSeriesId);
		params.put("emission",mEmission+"");
		params.put("city_id", ((SosocarApplication) getActivity().getApplication()).getCity_id());
		GsonRequest<GetSeriesBean> gsonRequest = new GsonRequest<GetSeriesBean>(
				getContext(),
				Request.Method.POST,
				url,
				GetSeriesBean.class,
				new Response.Listener<GetSeriesBean>() {
					@Override
					public void onResponse(GetSeriesBean response) {
						data = response.getData();
						mProgress.setVisibility(View.GONE);
						initData();
					}
				},
				new GsonErrorListener(getContext()) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						mProgress.setVisibility(View.GONE);
						// The failure view appears only when no earlier load succeeded; after a
						// success, a failed reload leaves the old content on screen. Any previous
						// failure view is removed first, so at most one is attached.
						if (data == null) {
							if (mFailedView != null) {
								NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
								mFailedView = null;
							}
							mFailedView = NetworkInitFailedUtil.addFailedView(getActivity(), (ViewGroup) mView);

							mFailedRetryView = mFailedView.findViewById(R.id.failed_retry_tv);

							mFailedRetryView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									//移除网络初始化失败视图
									mFailedRetryView.setEnabled(false);
									mFailedRetryView.setOnClickListener(null);
									mFailedRetryView = null;
									NetworkInitFailedUtil.delFailedView((ViewGroup) mView, mFailedView);
									mFailedView = null;

									getData();
								}
							});

						}
					}
				},
				params);
		// Queued under sVolleyTag so that onDestroy can cancel it.
		VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
	}

	/**
	 * Returns the index of the page after the current one, or 0 when the current page is the last
	 * or there are no pages. With 4 pages, page 1 gives 2 and page 3 gives 0.
	 */
	private int nextAdItem() {
		int i = 0;
		if (adAdapter != null && adAdapter.getCount() > 0) {
			int index = bannerVP.getCurrentItem();
			if (index + 1 <= adAdapter.getCount() - 1) {
				i = index + 1;
			}
		}
		return i;
	}

	/**
	 * Same as nextAdItem, for the lower ad carousel and its adapter.
	 */
	private int nextAdItem2() {
		int i = 0;
		if (adAdapter2 != null && adAdapter2.getCount() > 0) {
			int index = ad_bannerVP.getCurrentItem();
			if (index + 1 <= adAdapter2.getCount() - 1) {
				i = index + 1;
			}
		}
		return i;
	}

	@Override
	public void onDestroy() {
		// Pending requests are cancelled so that no response can reach initData after the fragment
		// is destroyed.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		if (mCustomReceiver != null) {
			lbm.unregisterReceiver(mCustomReceiver);
		}
		// Clearing and nulling the handler stops both carousel timers. The null handler also keeps
		// setUserVisibleHint from starting a load afterwards.
		if (handler != null) {
			handler.removeMessages(AD_PLAYER);
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * Returns the first promotion whose id equals the given id, or null when the list is null or
	 * empty, the id is null, or nothing matches.
	 */
	private GetSeriesBean.GetSeriesDataBean.PromotionsBean getPromotionsBean(List<GetSeriesBean.GetSeriesDataBean.PromotionsBean> data, String id) {
		GetSeriesBean.GetSeriesDataBean.PromotionsBean resultBean = null;
		if (data != null && data.size() > 0 && id != null) {
			for (GetSeriesBean.GetSeriesDataBean.PromotionsBean item : data) {
				if (id.equals(item.getId())) {
					resultBean = item;
					break;
				}
			}
		}
		return resultBean;
	}

	/**
	 * List adapter with two row kinds. String rows are volume headers, drawn with the title
	 * layout, reported as view type 1 and pinned while scrolling. Every other row is cast to
	 * ModelBean and drawn as a model row.
	 */
	public class SeriesOutlineListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
		private Context context;
		private List<Object> data;

		public SeriesOutlineListAdapter(Context context, List<Object> list) {
			this.context = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call; convertView is not reused.
			View itemView = convertView;
			final Object item = data.get(position);
			if (item instanceof String) {
				itemView = LayoutInflater.from(context).inflate(R.layout.series_list_item_title, null);
				TextView tv = (TextView) itemView.findViewById(R.id.tv);
				tv.setText((String) item);
			} else {
				final GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean bean = (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean) item;
				itemView = LayoutInflater.from(context).inflate(R.layout.series_list_item, null);
				TextView name_view = (TextView) itemView.findViewById(R.id.name);
				name_view.setText(bean.getName());
				RatingBar hot_degree_rb = (RatingBar) itemView.findViewById(R.id.hot_degree_rb);
				hot_degree_rb.setRating(bean.getHot_degree());
				TextView drive_way = (TextView) itemView.findViewById(R.id.drive_way);
				drive_way.setText(bean.getDrive_way());
				TextView transmission = (TextView) itemView.findViewById(R.id.transmission);
				transmission.setText(bean.getTransmission());

				TextView guide_price_tv = (TextView) itemView.findViewById(R.id.guide_price_tv);
				guide_price_tv.setText("官方指导价：" + bean.getPrice() + "万元");
				TextView price = (TextView) itemView.findViewById(R.id.price);
				// An empty price or "暂无" shows "暂无" in place of a number with the unit.
				if (!StringUtils.isEmpty(bean.getPrice()) && !"暂无".equals(bean.getPrice())) {
					price.setText("指导价：" + bean.getPrice() + "万元");
				} else {
					price.setText("指导价：" + "暂无");
				}

				TextView market_price = (TextView) itemView.findViewById(R.id.market_price);
				// A dealer average price is shown in the highlight colour with a trend mark. A
				// mark value other than 1, 2 or 3 hides the mark, and a missing price shows "暂无"
				// in grey.
				if (!StringUtils.isBlank(bean.getDealer_avg_price()) && !"暂无".equals(bean.getDealer_avg_price())) {
					market_price.setText(bean.getDealer_avg_price() + "万");
					market_price.setTextColor(context.getResources().getColor(R.color.yellow_color_main3));

					ImageView tv_PriceMark = (ImageView) itemView.findViewById(R.id.tv_PriceMark);
					tv_PriceMark.setVisibility(View.VISIBLE);
					//mark 价格标示，1涨价  2降价  3不变
					if (bean.getMark() == 1) {
						tv_PriceMark.setBackgroundResource(R.drawable.market_price_up);
					} else if (bean.getMark() == 2) {
						tv_PriceMark.setBackgroundResource(R.drawable.market_price_down);
					} else if (bean.getMark() == 3) {
						tv_PriceMark.setBackgroundResource(R.drawable.market_price_n);
					} else {
						tv_PriceMark.setVisibility(View.GONE);
					}
				} else {
					market_price.setText("暂无");
					market_price.setTextColor(context.getResources().getColor(R.color.black_color_word3));
				}

				View divider_line = itemView.findViewById(R.id.divider_line);
				// The divider is hidden when the next row is a header and shown on the last row;
				// otherwise it keeps its layout default.
				if (position + 1 < data.size()) {
					final Object nextItem = data.get(position + 1);
					if (nextItem instanceof String) {
						divider_line.setVisibility(View.GONE);
					}
				} else {
					divider_line.setVisibility(View.VISIBLE);
				}

				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The model screen opens with REFRESH_REQUEST_CODE, so an OK result from
						// it reloads the series.
						Intent it = new Intent(context, CarModelInfoActivity.class);
						it.putExtra("model_id", bean.getId());
						it.putExtra("isFollow", bean.isIs_follow());
						it.putExtra("emission",mEmission);
						startActivityForResult(it, REFRESH_REQUEST_CODE);
						PartnerManager.getInstance().umengEvent(context, "SERIES_TYPE");

					}
				});

				final AutoWeightItemHorizontalListView mAutoWeightItemHorizontalListView = (AutoWeightItemHorizontalListView) itemView.findViewById(R.id.horizontallistview);
				// The per-model button row shows only when the model has a non-empty button list.
				if (bean != null && bean.getBtn_list() != null && !bean.getBtn_list().isEmpty()) {
					final SeriesAutoWeightItemArrayAdapter adapter = new SeriesAutoWeightItemArrayAdapter(context, bean.getBtn_list(), mAutoWeightItemHorizontalListView);
					mAutoWeightItemHorizontalListView.setAdapter(adapter);

					mAutoWeightItemHorizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							//加入来源参数
							String url = Util.addUrlParameter(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "trail_page", "12");
							SchemeCenterActivity.startScheme(context, url + "&emission="+mEmission, ((AutoWeightItemDataBean) adapter.getItem(position)).isLogin());
							Util.httpStatistic(((AutoWeightItemDataBean) adapter.getItem(position)).getSourceId(), "", "", false, context);
							if (StringUtils.contains(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "parameter")) {
								PartnerManager.getInstance().umengEvent(context, "SERIES_TYPE_CONFIG");
							} else if (StringUtils.contains(((AutoWeightItemDataBean) adapter.getItem(position)).getLinkUrl(), "require_price")) {
								PartnerManager.getInstance().umengEvent(context, "SERIES_TYPE_QUERY");
							}
						}
					});

					mAutoWeightItemHorizontalListView.setVisibility(View.VISIBLE);
				} else {
					mAutoWeightItemHorizontalListView.setVisibility(View.GONE);
				}
			}

			return itemView;
		}

		@Override
		public boolean isItemViewTypePinned(int viewType) {
			return viewType == 1;
		}

		@Override
		public int getItemViewType(int position) {
			Object item = data.get(position);
			return item instanceof String? 1: 0;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Replaces the backing list without copying it; callers then call notifyDataSetChanged.
		 */
		public void updateDataList(List<Object> mdata) {
			this.data = mdata;
		}
	}

	/**
	 * Pager adapter used by both carousels. Each page is a SeriesBannerFragment whose argument
	 * bundle depends on the promotion's type, and a page of any other type gets an empty bundle.
	 */
	private class AdAdapter extends FragmentStatePagerAdapter {
		List<GetSeriesBean.GetSeriesDataBean.PromotionsBean> mData;

		public AdAdapter(List<GetSeriesBean.GetSeriesDataBean.PromotionsBean> data) {
			super(getFragmentManager());
			this.mData = data;
		}

		@Override
		public Fragment getItem(int position) {
			// The looping pager position is converted to an index into mData before the lookup.
			position = LoopViewPager.toRealPosition(position, getCount());
			Bundle bundle = new Bundle();
			if (mData.get(position).getType() == 1) {
				bundle.putInt("type", 1);
				bundle.putString("src", mData.get(position).getImg_url());
				bundle.putString("url", mData.get(position).getUrl());
				bundle.putString("title", "优惠详情");
				bundle.putString("content", mData.get(position).getContent());
				DealerInfoBean dealer = new DealerInfoBean();
				GetSeriesBean.GetSeriesDataBean.PromotionsBean.DealerBean dBean = mData.get(position).getDealer();
				if (dBean != null) {
					// The dealer id arrives as a string and is parsed to an int, so a non-numeric
					// id makes Integer.parseInt throw.
					dealer.setId(Integer.parseInt(dBean.getId()));
					dealer.setName(dBean.getName());
					dealer.setCategory(dBean.getCategory());
					dealer.setAddress(dBean.getAddress());
					bundle.putSerializable("dealer", dealer);
				}
				// The promotion share flag is read from shared preferences each time a type 1 page
				// is created.
				boolean flg = SharedPreferencesManager.getInstance().getShare_promotion();
				bundle.putBoolean("share_flg", flg);
				bundle.putInt("action", 0);
				bundle.putString("source_url", mData.get(position).getSource_url());
				bundle.putString("source_id", mData.get(position).getSource_id());
				bundle.putBoolean("need_login", mData.get(position).isNeed_login());
				bundle.putStringArrayList("click_url", mData.get(position).getClick_url());
			} else if (mData.get(position).getType() == 2) {
				bundle.putInt("type", 2);
				bundle.putString("src", mData.get(position).getImg_url());
				bundle.putString("car_series", mData.get(position).getCar_series());
				bundle.putString("series_id", mData.get(position).getSeries_id());
				bundle.putString("source_url", mData.get(position).getSource_url());
				bundle.putString("source_id", mData.get(position).getSource_id());
				bundle.putBoolean("need_login", mData.get(position).isNeed_login());
				bundle.putStringArrayList("click_url", mData.get(position).getClick_url());
			} else if (mData.get(position).getType() == 3) {
				bundle.putInt("type", 3);
				bundle.putString("src", mData.get(position).getImg_url());
				bundle.putString("source_url", mData.get(position).getSource_url());
				bundle.putString("source_id", mData.get(position).getSource_id());
				bundle.putBoolean("need_login", mData.get(position).isNeed_login());
				bundle.putStringArrayList("click_url", mData.get(position).getClick_url());
			}
			return Fragment.instantiate(getContext(), SeriesBannerFragment.class.getName(), bundle);
		}

		public void setData(List<GetSeriesBean.GetSeriesDataBean.PromotionsBean> data) {
			this.mData = data;
		}

		/**
		 * Expects an index already converted to a list index; returns null when there is no data.
		 */
		public GetSeriesBean.GetSeriesDataBean.PromotionsBean getPositionData(int position) {
			GetSeriesBean.GetSeriesDataBean.PromotionsBean resultBean = null;
			if (mData != null && !mData.isEmpty()) {
				resultBean = mData.get(position);
			}
			return resultBean;
		}

		@Override
		public int getCount() {
			return mData != null ? mData.size() : 0;
		}
	}

	/**
	 * Groups models by year. For each year, every volume group with a model of that year adds its
	 * header and only those models. For example, years 2019 and 2020, a group "1.5L" with one
	 * model of each year and a group "2.0L" with one 2020 model give 2019 → ["1.5L", m2019] and
	 * 2020 → ["1.5L", m2020, "2.0L", m2020b]. Years with no model get no entry.
	 */
	private void initAllDataMap() {
		allData.clear();
		// With no years or no models the map stays empty, so choosing a year tab then leaves the
		// list unchanged.
		if (data.getYears() == null || data.getModels() == null) {
			return;
		}
		for (String year : data.getYears()) {
			List<Object> models = new ArrayList<>();
			for (GetSeriesBean.GetSeriesDataBean.ModelsBean item : data.getModels()) {
				boolean hasItem = false;
				List<GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean> list = new ArrayList<>();
				for (GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean modelBean : item.getList()) {
					if (year.equals(modelBean.getYear())) {
						hasItem = true;
						list.add(modelBean);
					}
				}
				if (hasItem) {
					models.add(item.getVolume());
					models.addAll(list);
				}
			}
			if (models.size() > 0) {
				allData.put(year, models);
			}
		}
	}

	/**
	 * A year without an entry in allData leaves the previous list on screen.
	 */
	private void refreshList(String current_year) {
		if (current_year != null && allData != null && allData.size() > 0 && allData.containsKey(current_year)) {
			model_list_data = allData.get(current_year);
			adapter.updateDataList(model_list_data);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sets the title under the top carousel for a page index; an index past the end does nothing.
	 * Type 1 shows its title if it has one, and type 2 shows its title or else the series picture
	 * count with the more arrow. Type 3 hides both.
	 */
	private void setBannerTitle(int current_index) {
		if (promotions != null && promotions.size() > 0 && current_index + 1 <= promotions.size()) {
			GetSeriesBean.GetSeriesDataBean.PromotionsBean promotion = promotions.get(current_index);
			if (promotion.getType() == 1) {
				if (StringUtils.isNotBlank(promotion.getTitle())) {
					banner_title.setText(promotion.getTitle());
					banner_title.setVisibility(View.VISIBLE);
				} else {
					banner_title.setVisibility(View.GONE);
				}
				header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
			} else if (promotion.getType() == 2) {
				if (StringUtils.isNotBlank(promotion.getTitle())) {
					banner_title.setText(promotion.getTitle());
					header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
				} else {
					banner_title.setText(data.getSeries().getPic_cnt() + "张图片");
					header_layout.findViewById(R.id.arrow_more).setVisibility(View.VISIBLE);
				}
				banner_title.setVisibility(View.VISIBLE);
			} else if (promotion.getType() == 3) {
				banner_title.setVisibility(View.GONE);
				header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Formats with thousands grouping, so 1234567 becomes "1,234,567" in a locale that uses
	 * commas.
	 */
	private String formatNum(int num) {
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(num);
	}

	/**
	 * Reloads on a city change only after the first load has started. A fragment that has not been
	 * shown yet keeps waiting for its first visible load, which reads the new city anyway.
	 */
	private class CustomReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(CHANGE_CITY_MESSAGE_KEY) && getActivity() != null && bInited) {
				//判断是否初始化化过了，初始化成功如果城市有变化，重新请求数据
				mProgress.setVisibility(View.VISIBLE);
				getData();
			}
		}
	}

	/**
	 * Shows the share dialog with the URL, picture, text, title and mini-program path from the
	 * response. Nothing happens before a response with share data.
	 */
	private void shareFun() {
		if (data != null && data.getShare() != null) {
			ShareDialog shareDialog = new ShareDialog(getActivity(), 95);
			shareDialog.setShareContent(data.getShare().getUrl(), data.getShare().getSharePic(), data.getShare().getDesc(), data.getShare().getTitle());
			shareDialog.setWxMiniApp(data.getShare().getMinaPath(), 0);
			shareDialog.show();
		}
	}

	/**
	 * Opens the configuration screen for this series; series_name is still empty if no response
	 * has arrived yet.
	 */
	private void startCarConfigActivity() {
		Intent configIntent = new Intent(getActivity(), CarConfigActivity.class);
		configIntent.putExtra("series_id", mSeriesId);
		configIntent.putExtra("series_name", series_name);
		startActivity(configIntent);
	}

	private void startCarFavorActivity() {
		Intent favorListIntent = new Intent(getActivity(), FavorListActivity.class);
		favorListIntent.putExtra("series_id", mSeriesId);
		favorListIntent.putExtra("action", 1);
		startActivity(favorListIntent);
	}

	private void startCarDiscussionActivity(){
		Intent carDiscussionIntent = new Intent(getActivity(), RelatedDiscussionActivity.class);
		carDiscussionIntent.putExtra("series_id", mSeriesId);
		startActivity(carDiscussionIntent);
	}

	private void startCarDealerActivity(){
		Intent priceDetailIntent = new Intent(getActivity(), NewQuoteDetailActivity.class);
		priceDetailIntent.putExtra("series_id", mSeriesId);
		priceDetailIntent.putExtra("series_name", series_name);
		startActivity(priceDetailIntent);
	}

	/**
	 * Rebuilds the flipper's two pages from the application's comparison list; with 3 models
	 * chosen it shows "3" and "4". mFlipper must be non-null, which both callers check first.
	 */
	private void getPKNum(){
		ContrastModelData contrastModelData = ((SosocarApplication) getActivity().getApplication()).getContrastModelData();
		List<String> contrastModelIdList = contrastModelData.getContrastModelIdList();
		num = contrastModelIdList.size();

		// text view
		TextView t1 = new TextView(getContext());
		t1.setTextSize(21);
		t1.setTextColor(0xffffffff);
		t1.setGravity(Gravity.CENTER);
		t1.setText(num+"");

		TextView t2 = new TextView(getContext());
		t2.setTextSize(21);
		t2.setTextColor(0xffffffff);
		t2.setGravity(Gravity.CENTER);
		t2.setText((num + 1) + "");

		mFlipper.removeAllViews();
		mFlipper.addView(t1, 0);
		mFlipper.addView(t2, 1);
	}

	/**
	 * Second first-load path, for a fragment that becomes visible after onActivityCreated. The
	 * handler check ensures that, since the handler is created there and nulled in onDestroy.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		this.bVisibleToUser = isVisibleToUser;
		if (getActivity() != null && getUserVisibleHint() && isVisibleToUser && !bInited && handler != null) {
			bInited = true;
			getData();
		}
	}
}
