/*
 * Shows one car series: it reads the series id from the launching Intent, posts it with the
 * current city id and emission value through Volley, and fills a parallax list when the reply
 * comes back. getData sends the request, and initData builds the banner pager, news card, year
 * tabs, command rows, concern, city, PK and ask-price controls from the stored reply. The model
 * list is a flat list of group headers and ModelBean rows, either for all years or for one year
 * taken from a precomputed map. A scroll listener fades the custom action bar and pins a command
 * bar as the header moves, and a Handler message loop turns the banner pages.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.beans.CityBean;
import cn.com.nordedor.autoexpert.beans.DealerInfoBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.GetSeriesDataBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.GetSeriesDataBean.ModelsBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.GetSeriesDataBean.ModelsBean.ModelBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.GetSeriesDataBean.PicBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.GetSeriesDataBean.PromotionsBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.GetSeriesDataBean.PromotionsBean.DealerBean;
import cn.com.nordedor.autoexpert.beans.GetSeriesBean.SeriesMenuBean;
import cn.com.nordedor.autoexpert.data.ContrastModelData;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.PinnedSectionHeaderZoomListView;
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

/**
 * 车系详情
 * 
 */
public class SeriesActivity extends BaseFragmentActivity implements OnClickListener{

	// 标志打开grid页面,用于刷新
	private static final int REFRESH_REQUEST_CODE = 11;

	/**
	 * Request tag for every Volley call made here; onCreate sets it to the class name plus the
	 * current time so onDestroy cancels only this instance's requests.
	 */
	private String sVolleyTag = "";

	private View car_config_tv, car_news_tv,car_favor_tv,car_dealer_tv;
	private PinnedSectionHeaderZoomListView mListView;
	private SeriesListAdapter adapter;
	
	/**
	 * Mixed list passed to SeriesListAdapter: each group's getVolume() value comes first and is
	 * followed by that group's ModelBean rows. The PK click handler skips non-ModelBean entries
	 * for this reason.
	 */
	private List<Object> model_list_data = new ArrayList<Object>();// 车型数据
			

	private View headerView;
	private View ll_pk;
	private RelativeLayout banner_layout;
	private LinearLayout series_news_layout, cata_layout,header_layout;
	private View head_car_config_ll, head_car_favor_ll, head_car_news_ll,head_car_dealer_ll;
	private TextView banner_title;
	private LoopViewPager bannerVP;
	private CirclePageIndicator bannerCPI;
	private ViewFlipper mFlipper;
	private TextView seriesNameTV;
	private View series_name_ll;
	private TextView guidancePriceTV;

	private View btn_bottom_command;
	private LinearLayout head_commands_root_ll;
	private LinearLayout commands_root_ll;
	private View commands_ll, commands_def_ll;
	private View head_commands_def_ll;

	private LinearLayout city_ll;
	private TextView city_tv;
	private View city_divider;

	private ImageView shareView;
	private View share_divider;
	
	private LinearLayout add_concern_menu_layout;
	private ImageView addConcernIv;
	private TextView concernTv;
	
	private Handler handler;// 用于banner定时播放
	/**
	 * Replaced in initData by the series' getTimeInterval() when that value is above zero;
	 * otherwise stays 3000 ms.
	 */
	private int bannerChangeTime = 3000;// banner自动切换的时间

	private AdAdapter adAdapter = null;

	private GetSeriesDataBean data;// 查询车型返回的车系数据

	private ImageView homeAsUpView;// 通用返回
	private String series_id, series_name;// 车系id，name

	/**
	 * Emission value taken from the Intent (0 when absent); sent as a request parameter and passed
	 * on to the list adapter and the config screen.
	 */
	private int mEmission;

	/**
	 * Year → flat header/model list for that year, rebuilt by initAllDataMap after each response;
	 * years with no matching models have no key.
	 */
	private HashMap<String,List<Object>> allData = new HashMap<String,List<Object>>();

	/**
	 * Banner entries built from the series pictures in initData; shared by AdAdapter and
	 * setBannerTitle, so both index into the same order.
	 */
	private List<PromotionsBean> promotions = null;
	
	/**
	 * Request code for the city picker, distinct from REFRESH_REQUEST_CODE (11) so
	 * onActivityResult can tell the two results apart.
	 */
	private int CHANGE_CITY_REQUEST_CODE = 1000;
	
	/**
	 * Number of models in the comparison list at the last getPKNum call.
	 */
	private int num = 0;
	/**
	 * Stays 0 until getActionBarHeight computes it; setActionBarAndCommands reads this field
	 * directly.
	 */
	private int mActionBarHeight;//actionbar的高度
	/**
	 * what-code of the only message the banner Handler handles.
	 */
	private static final int AD_PLAYER = 4;

	/**
	 * Builds the custom action bar, the banner Handler and the views, then starts the first data
	 * request. A series_name extra skips the database lookup in initData.
	 */
	@SuppressLint("HandlerLeak")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Appending the time makes the tag unique per instance, so two open series screens do not
		// cancel each other's requests.
		sVolleyTag = getClass().getName() + Util.getCurTimeLong();
		setContentView(R.layout.series_layout);
		series_id = getIntent().getStringExtra("series_id");
		if (getIntent().hasExtra("series_name")) {
			series_name = getIntent().getStringExtra("series_name");
			setTitle("");
		}
		mEmission = getIntent().getIntExtra("emission", 0);
		
		// Called here only to fill the cached field before any scroll callback uses
		// mActionBarHeight.
		getActionBarHeight();
		
		// The standard home, title and logo are hidden and replaced by series_title_view, whose
		// back, share, concern and city controls are wired below.
		getActionBar().setDisplayHomeAsUpEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(false);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowCustomEnabled(true);
		View actionTitleView = LayoutInflater.from(this).inflate(R.layout.series_title_view, null);
		getActionBar().setCustomView(actionTitleView);
		homeAsUpView = (ImageView) actionTitleView.findViewById(R.id.homeAsUpView);
		homeAsUpView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		shareView = (ImageView) actionTitleView.findViewById(R.id.shareView);
		shareView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shareFun();
			}
		});
		
		add_concern_menu_layout = (LinearLayout) actionTitleView.findViewById(R.id.add_concern_menu_layout);
		add_concern_menu_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				concernFun();
			}
		});
		addConcernIv = (ImageView) actionTitleView.findViewById(R.id.concern_iv);
		concernTv = (TextView) actionTitleView.findViewById(R.id.concern_tv);
		
		share_divider = actionTitleView.findViewById(R.id.share_divider);
		
		city_ll = (LinearLayout) actionTitleView.findViewById(R.id.city_ll);
		city_ll.setOnClickListener(new  OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SeriesActivity.this, SelectCityActivity.class);
				it.putExtra("title_key", 1);
				startActivityForResult(it, CHANGE_CITY_REQUEST_CODE);
				PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_LOCATION");
			}
		});
		city_tv = (TextView) actionTitleView.findViewById(R.id.city_tv);
		city_divider = actionTitleView.findViewById(R.id.city_divider);

		// Each AD_PLAYER message advances the banner one page and posts the next message, so one
		// pending message keeps the rotation going until it is removed.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case AD_PLAYER:// banner轮询
					// Drops any queued duplicates first; initData and the touch listener can each
					// post a message, and without this the pages would advance more than once per
					// interval.
					handler.removeMessages(AD_PLAYER);
					if (bannerVP == null || adAdapter == null) {
						return;
					}
					if (adAdapter.getCount() > 0) {
						// Page after the current one, wrapping to 0 at the end; with 3 pages and
						// page 2 showing it returns 0. Forward moves animate, and the wrap back to
						// 0 jumps without animation. The value is computed again inside
						// setCurrentItem, and it matches index because the pager has not moved in
						// between.
						int index = nextAdItem();
						if (index > 0) {
							bannerVP.setCurrentItem(nextAdItem(), true); // 显示下一个元素
						} else {
							bannerVP.setCurrentItem(nextAdItem(), false); // 显示下一个元素
						}
						// Rescheduled only while the adapter has pages, so an empty banner stops
						// the loop.
						handler.sendEmptyMessageDelayed(AD_PLAYER,bannerChangeTime); // 进行下一个动画播放
					}
					break;
				}
			}
		};

		// initView must run before getData, since the response callback calls initData, which uses
		// the views, the list adapter and the pager found here.
		initView();
		getData();
		PartnerManager.getInstance().umengEvent(this, "SERIES_OPEN");
	}
	
	/**
	 * Opens the follow screen with the full model list flattened as header then rows per group.
	 * For groups of 3 and 2 models, params holds 7 entries and total is 5. Does nothing until a
	 * response with series and model data has arrived.
	 */
	private void concernFun(){
		if(data == null || data.getSeries() == null || data.getModels() == null){
			return;
		}
		
		Intent it = new Intent(this,SeriesFollowActivity.class);
		it.putExtra("total_follow", data.getSeries().getTotal_follow());
		
		int total = 0;
		List<Object> params = new ArrayList<Object>();
		List<GetSeriesBean.GetSeriesDataBean.ModelsBean> models = data.getModels();
		for (GetSeriesBean.GetSeriesDataBean.ModelsBean bean : models) {
			params.add(bean.getVolume());
			params.addAll(bean.getList());
			total += bean.getList().size();
		}
		// The list is cast to Serializable for putExtra, so every element (group headers and
		// ModelBean rows) must be serializable at runtime.
		it.putExtra("models_bean", (Serializable)params);
		it.putExtra("series_name",series_name);
		it.putExtra("series_id", series_id);
		it.putExtra("total", total);
		
		startActivityForResult(it, REFRESH_REQUEST_CODE);
		PartnerManager.getInstance().umengEvent(this, "SERIES_LIKE");
	}

	// 跳转到车型页面
	public void startCarModelInfoActivity(Intent it) {
		// Public entry used to open a model page with the series name added; it starts for result
		// so that a RESULT_OK return reloads the series data.
		it.putExtra("series_name", series_name);
		startActivityForResult(it, REFRESH_REQUEST_CODE);
	}

	/**
	 * In this method the parameter named data is the result Intent and hides the series data
	 * field. Only RESULT_OK results are handled.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Any screen started with REFRESH_REQUEST_CODE (follow or model pages) triggers a full
			// reload when it reports success.
			if (requestCode == REFRESH_REQUEST_CODE) {
				getData();
			}
			//更新选择的城市
			if (requestCode == CHANGE_CITY_REQUEST_CODE) {
				// The city picker returns a CityBean under "result"; the label is updated even
				// when the city did not change.
				CityBean bean = (CityBean) data.getExtras().getSerializable("result");
				city_tv.setText(bean.getName());
				boolean changeFlg = false;
				if (!bean.getName().equals(((SosocarApplication) getApplication()).getCity())) {
					changeFlg = true;
				}
				// Only a different city name is stored in the application, reloads the series for
				// the new city id and sends the local "change_city_broadcast" so other screens can
				// react.
				if (changeFlg) {
					((SosocarApplication) getApplication()).setCity(bean.getName());
					getData();//重新查询数据
					Intent intent = new Intent("change_city_broadcast");
					((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
				}
			}
		}
	}
	
	/** 初始化关注menu Item*/
	private void initConcernMenuItem(int total_follow,boolean isAlpha){
		// isAlpha selects the see-through style used while the action bar sits over the banner
		// (white text, alpha background); otherwise the background is transparent and the text
		// dark. In both styles, total_follow > 0 picks the "concerned" icon instead of the
		// "concern" icon.
		if(isAlpha){
			add_concern_menu_layout.setBackgroundResource(R.drawable.series_menu_concern_alpha_bg);
			concernTv.setTextColor(getResources().getColor(R.color.white));
			if(total_follow > 0){
				addConcernIv.setImageResource(R.drawable.ic_add_concerned_alpha);
			}else{
				addConcernIv.setImageResource(R.drawable.ic_add_concern_alpha);
			}
		}else{
			add_concern_menu_layout.setBackgroundResource(R.color.transparent);
			if(total_follow > 0){
				concernTv.setTextColor(getResources().getColor(R.color.black_color_word1));
				addConcernIv.setImageResource(R.drawable.ic_add_concerned);
			}else{
				concernTv.setTextColor(getResources().getColor(R.color.black_color_word1));
				addConcernIv.setImageResource(R.drawable.ic_add_concern);
			}
		}
		
	}

	/**
	 * Refreshes the PK counter on every return, since the comparison list lives in the application
	 * object and other screens can change it.
	 */
	@Override
	protected void onResume() {
		// mFlipper is assigned only in initData, so before the first response arrives there is
		// nothing to update.
		if (mFlipper != null) {
			getPKNum();
		}
		super.onResume();
		PartnerManager.getInstance().umengOnResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PartnerManager.getInstance().umengOnPause(this);
	}

	/** 初始化界面元素 */
	private void initView() {
		// Finds and wires the views that do not depend on the response: list with zooming parallax
		// header, banner pager and indicator, header shortcuts and the floating command bar.
		mListView = (PinnedSectionHeaderZoomListView)this.findViewById(R.id.list);
		headerView = LayoutInflater.from(this).inflate(R.layout.series_header_layout, null);
		header_layout = (LinearLayout)headerView.findViewById(R.id.header_layout);
		
		// The banner_layout inside the header becomes the parallax view, using the
		// series_banner_height dimension as its base height.
		mListView.setZoomRatio(1.5);
		mListView.setParallaxView(headerView.findViewById(R.id.banner_layout), getResources()
				.getDimensionPixelSize(R.dimen.series_banner_height));
		// Added before setAdapter, with isSelectable false so taps on the header are not list item
		// clicks.
		mListView.addHeaderView(headerView,null,false);
		adapter = new SeriesListAdapter(this, model_list_data,mEmission);
		mListView.setAdapter(adapter);
		
		mListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Every scroll event recomputes the header offset and restyles the action bar and
				// command bar from it.
				int scrollY = getScrollY();
				setActionBarAndCommands(scrollY);
			}
		});
		series_news_layout = (LinearLayout) headerView.findViewById(R.id.series_news_layout);
		cata_layout = (LinearLayout) headerView.findViewById(R.id.cata_layout);
		
		banner_layout = (RelativeLayout) headerView.findViewById(R.id.banner_layout);
		bannerVP = (LoopViewPager) headerView.findViewById(R.id.bannerVP);
		// Set again in initData after a new adapter is attached.
		bannerVP.setBoundaryCaching(false);
		// Any touch stops the auto rotation so it does not fight the user's drag, and ACTION_UP
		// restarts it after one full interval.
		bannerVP.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 滚动图暂停消息发送
				handler.removeMessages(AD_PLAYER);
				// 滚动完毕后 开启消息 发送
				if (MotionEvent.ACTION_UP == event.getAction()) {
					handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
				}
				// Returning false leaves the event to the pager, so swiping still works.
				return false;
			}
		});
		// Reports the ad exposure URL of each page that becomes selected.
		bannerVP.addOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				if(adAdapter != null && adAdapter.getCount() > 0){
					// The looping pager's position is mapped back to an index into promotions
					// before lookup.
					int realPosition = LoopViewPager.toRealPosition(position, adAdapter.getCount());
					PromotionsBean item = adAdapter.getPositionData(realPosition);
					if(item != null){
						Util.httpAdExposureFun(item.getExposure_url(), SeriesActivity.this);
					}
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		banner_title = (TextView) headerView.findViewById(R.id.banner_title);
		bannerCPI = (CirclePageIndicator) headerView.findViewById(R.id.bannerCPI);
		// The indicator is bound to the pager in initData; its page changes update the title strip
		// under the banner.
		bannerCPI.setOnPageChangeListener(new OnPageChangeListener() {
			public void onPageSelected(int arg0) {
				setBannerTitle(arg0);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		series_name_ll = headerView.findViewById(R.id.series_name_ll);
		// The tag records whether the extra top padding has been added, so a reload with no banner
		// does not add it again.
		series_name_ll.setTag(false);
		
		seriesNameTV = (TextView) headerView.findViewById(R.id.seriesNameTV);
		seriesNameTV.setText(series_name);

		guidancePriceTV = (TextView) headerView.findViewById(R.id.guidancePriceTV);
		
		// The config, reviews, favor and dealer actions exist twice, in the header (head_*) and in
		// the floating bar found with findViewById, and both copies call the same targets.
		head_car_config_ll = headerView.findViewById(R.id.head_car_config_ll);
		head_car_config_ll.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startCarConfigActivity();
			}
		});
		head_car_favor_ll = headerView.findViewById(R.id.head_car_favor_ll);
		head_car_favor_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCarFavorActivity();
			}
		});
		head_car_news_ll = headerView.findViewById(R.id.head_car_news_ll);
		head_car_news_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SeriesActivity.this, ReviewsListActivity.class);
				it.putExtra("series_id", series_id);
				startActivity(it);
				PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_EVALUATE");
			}
		});
		head_car_dealer_ll = headerView.findViewById(R.id.head_car_dealer_ll);
		head_car_dealer_ll.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCarDealerActivity();
			}
		});
		head_commands_root_ll = (LinearLayout) headerView.findViewById(R.id.head_commands_root_ll);
		head_commands_def_ll = headerView.findViewById(R.id.head_commands_def_ll);
		
		// Floating command bar outside the list; setActionBarAndCommands shows it once the
		// header's command row scrolls under the action bar.
		commands_ll = findViewById(R.id.commands_ll);
		commands_root_ll = (LinearLayout) findViewById(R.id.commands_root_ll);
		commands_def_ll = findViewById(R.id.commands_def_ll);
		car_config_tv = findViewById(R.id.car_config_tv);
		car_config_tv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startCarConfigActivity();
			}
		});
		car_news_tv = findViewById(R.id.car_news_tv);
		car_news_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(SeriesActivity.this, ReviewsListActivity.class);
				it.putExtra("series_id", series_id);
				startActivity(it);
				PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_EVALUATE");
			}
		});
		car_favor_tv = findViewById(R.id.car_favor_tv);
		car_favor_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCarFavorActivity();
			}
		});
		car_dealer_tv = findViewById(R.id.car_dealer_tv);
		car_dealer_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startCarDealerActivity();
			}
		});
	
	}
	

	/** 初始化数据 */
	private void initData() {
		// Runs on every successful response and rebuilds the data-driven views. When no
		// series_name extra was passed, the name is read from the local database by series_id.
		if (!getIntent().hasExtra("series_name") && StringUtils.isNotBlank(series_id)) {
			CarSeriesBean carSeriesBean = DBHelper.getInstance(this).getSeriesById(series_id);
			if (carSeriesBean != null && StringUtils.isNotBlank(carSeriesBean.getName())) {
				series_name = carSeriesBean.getName();
				setTitle("");
				seriesNameTV.setText(series_name);
			}
		}
	

		// 设置banner
		if (data.getSeries().getTimeInterval() > 0) {
			// A positive interval from the server replaces the 3000 ms default for the banner
			// rotation.
			bannerChangeTime = data.getSeries().getTimeInterval();
		}
		// A new list each time, so a reload replaces the banner entries instead of adding to them.
		promotions = new ArrayList<PromotionsBean>();
		
		List<PicBean> picList = data.getSeries().getPic();
		if(picList != null && picList.size()>0){
			for (PicBean item : picList) {
				// Default bean; a pic whose type is not 1, 2 or 3 is still added as this empty
				// bean with no type set.
				PromotionsBean promotion = data.new PromotionsBean();
				
				// Type 1 uses the full promotion with the same id from data.getPromotions(),
				// falling back to a bean filled from the pic fields; type 2 carries this series'
				// name and id; type 3 keeps only image, source and login flag.
				if(item.getType() == 1){
					promotion = getPromotionsBean(data.getPromotions(), item.getId());
					if(promotion == null){
						promotion = data.new PromotionsBean();
						promotion.setImg_url(item.getPic());
						promotion.setSource_id(item.getSource_id());
						promotion.setSource_url(item.getSource_url());
						promotion.setNeed_login(item.isNeed_login());
					}
					promotion.setType(1);
				}else if(item.getType() == 2){
					promotion.setType(2);
					promotion.setCar_series(series_name);
					promotion.setSeries_id(series_id);
					promotion.setImg_url(item.getPic());
					promotion.setSource_id(item.getSource_id());
					promotion.setSource_url(item.getSource_url());
					promotion.setNeed_login(item.isNeed_login());
				}else if(item.getType() == 3){
					promotion.setType(3);
					promotion.setImg_url(item.getPic());
					promotion.setSource_id(item.getSource_id());
					promotion.setSource_url(item.getSource_url());
					promotion.setNeed_login(item.isNeed_login());
				}
				// One entry per picture, in picture order; AdAdapter and setBannerTitle both rely
				// on this order.
				promotions.add(promotion);
			}
		}
		if (promotions != null &&promotions.size() > 0) {
			adAdapter = new AdAdapter(promotions);
			bannerVP.setAdapter(adAdapter);
			bannerVP.setBoundaryCaching(false);
			// Keeps about half the pages plus one alive on each side; for 4 pages, (4 + 2) / 2 + 1
			// = 4.
			int limit = ((adAdapter.getCount() + 2) / 2 + 1);
			bannerVP.setOffscreenPageLimit(limit);
			bannerCPI.setViewPager(bannerVP);
			bannerCPI.setOrientation(LinearLayout.HORIZONTAL);
			// The banner area is also registered as an ignored view of the sliding menu so
			// horizontal swipes on it move the pager, not the menu.
			if (adAdapter.getCount() > 0) {
				banner_layout.setVisibility(View.VISIBLE);
				getSlidingMenu().addIgnoredView(banner_layout);
			} else {
				banner_layout.setVisibility(View.GONE);
				// With no banner, the name row gets extra top padding equal to the action bar
				// height so it is not drawn under the bar.
				if(!(Boolean)series_name_ll.getTag()){
					series_name_ll.setPadding(series_name_ll.getPaddingLeft(), series_name_ll.getPaddingTop()+getActionBarHeight(), series_name_ll.getPaddingRight(), series_name_ll.getPaddingBottom());
					series_name_ll.setTag(true);
				}
			}
			// The title is set and the rotation started only with at least two pages; a single
			// page hides the indicator and never rotates.
			if (1 < adAdapter.getCount()) {
				setBannerTitle(0);
				bannerCPI.setVisibility(View.VISIBLE);
				handler.sendEmptyMessageDelayed(AD_PLAYER,bannerChangeTime);
			} else {
				bannerCPI.setVisibility(View.GONE);
			}
		} else {
			banner_layout.setVisibility(View.GONE);
			if(!(Boolean)series_name_ll.getTag()){
				series_name_ll.setPadding(series_name_ll.getPaddingLeft(), series_name_ll.getPaddingTop()+getActionBarHeight(), series_name_ll.getPaddingRight(), series_name_ll.getPaddingBottom());
				series_name_ll.setTag(true);
			}
		}

		// modelsCnt adds up all rows across groups; 3 and 2 models give 5.
		int modelsCnt = 0;
		if (data.getModels() != null && data.getModels().size() > 0) {
			for (int i = 0; i < data.getModels().size(); i++) {
				modelsCnt += data.getModels().get(i).getList().size();
			}
		}
		// Guidance price is shown after the "指导价：" prefix as returned by the server.
		guidancePriceTV.setText("指导价：" + data.getGuidance_price());

		// The reviews card appears only when the response has series_news; otherwise it is hidden.
		if (data.getSeries_news() != null) {
			TextView title = (TextView) headerView.findViewById(R.id.title);
			title.setText(data.getSeries_news().getTitle());
			TextView cnt = (TextView) headerView.findViewById(R.id.cnt);
			cnt.setText("来自各大平台共" + data.getSeries_news().getCnt() + "篇优质评测");
			ImageView carLogo = (ImageView) headerView.findViewById(R.id.carLogo);
			Glide.with(this).load(data.getSeries_news().getSrc()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(carLogo);
			series_news_layout.setVisibility(View.VISIBLE);
			series_news_layout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(SeriesActivity.this, ReviewsListActivity.class);
					it.putExtra("series_id", series_id);
					startActivity(it);
				}
			});
		} else {
			series_news_layout.setVisibility(View.GONE);
		}
		
		// The year map must be built before the tabs, because picking a year tab reads allData
		// through refreshList.
		initAllDataMap();
		initYearTabWithData("全部在售");
		// The bar starts in the see-through style because the page opens scrolled to the top, over
		// the banner.
		initConcernMenuItem(data.getSeries().getTotal_follow(), true);
		
		//设置浮动层显示
		header_layout.setVisibility(View.VISIBLE);
		
		
		//询价
		btn_bottom_command = findViewById(R.id.btn_bottom_command);
		btn_bottom_command.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the ask-price screen for the first model of the first group.
				if (data == null || data.getModels().isEmpty()) {
					return;
				}
				Intent intent = new Intent(SeriesActivity.this, AskPriceActivity.class);
				// Assumes the first group has at least one model; an empty first list would throw
				// here.
				intent.putExtra("model_id", data.getModels().get(0).getList().get(0).getId());
				startActivity(intent);
				PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_QUERY");
			}
		});
		findViewById(R.id.ll_bottom_command).setVisibility(View.VISIBLE);
		
		//设置分享
		shareView.setVisibility(View.GONE);
		//设置关注
		add_concern_menu_layout.setVisibility(View.VISIBLE);
		//设置城市选择
		city_tv.setText(((SosocarApplication) getApplication()).getCity());
		city_tv.setBackgroundResource(R.drawable.series_menu_concern_alpha_bg);
		city_tv.setTextColor(getResources().getColor(R.color.white));
		city_tv.setVisibility(View.VISIBLE);
		city_divider.setBackgroundResource(R.color.transparent);
		city_divider.setVisibility(View.VISIBLE);
		city_ll.setVisibility(View.VISIBLE);
		
		//设置　快车指令
		if (data != null && data.getSeries_menu_lists() != null && !data.getSeries_menu_lists().isEmpty() ) {
			// Header command grid: the list is cut into rows of four, each row inflated from
			// series_header_commands_item_layout and added in order.
			head_commands_root_ll.removeAllViews();
			// i steps by 4 and j picks the cell, so item i+j fills cell j of row i/4; with 6
			// items, row 0 holds items 0–3 and row 1 holds items 4 and 5, leaving cells 2 and 3 as
			// inflated.
			for (int i = 0; i < data.getSeries_menu_lists().size(); i+=4) {
				View convertView = LayoutInflater.from(this).inflate(R.layout.series_header_commands_item_layout, null);
				for (int j = 0; j < 4; j++) {
					// Cells past the end of the list are not touched.
					if(data.getSeries_menu_lists().size() > i+j){
						switch (j) {
						case 0:
							//如果图片地址为空，则不显示该图片
							if(StringUtils.isNotBlank(data.getSeries_menu_lists().get(i+j).getBtn_img())){
								loadImage(data.getSeries_menu_lists().get(i+j).getBtn_img(), data.getSeries_menu_lists().get(i+j).getImg_md5(), (ImageView) convertView.findViewById(R.id.command0_logo_iv));
							}else{
								convertView.findViewById(R.id.command0_logo_iv).setVisibility(View.GONE);
							}
							((TextView) convertView.findViewById(R.id.command0_name_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
							// The bean is stored as the view tag with its list index, so the
							// shared click code reads the link, login flag, source id and index
							// from the tapped view.
							data.getSeries_menu_lists().get(i+j).setIndex(i+j);
							convertView.findViewById(R.id.command0_ll).setTag(data.getSeries_menu_lists().get(i+j));
							convertView.findViewById(R.id.command0_ll).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									// Opens the item's link through the scheme handler, sends a
									// statistic hit with its source id and logs an event numbered
									// from 1 (index 0 → "SERIES_NAVI_TAG1").
									SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
									Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
									PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
								}
							});
							convertView.findViewById(R.id.command0_ll).setVisibility(View.VISIBLE);
							break;
						case 1:
							if(StringUtils.isNotBlank(data.getSeries_menu_lists().get(i+j).getBtn_img())){
								loadImage(data.getSeries_menu_lists().get(i+j).getBtn_img(), data.getSeries_menu_lists().get(i+j).getImg_md5(), (ImageView) convertView.findViewById(R.id.command1_logo_iv));
							}else{
								convertView.findViewById(R.id.command1_logo_iv).setVisibility(View.GONE);
							}
							((TextView) convertView.findViewById(R.id.command1_name_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
							data.getSeries_menu_lists().get(i+j).setIndex(i+j);
							convertView.findViewById(R.id.command1_ll).setTag(data.getSeries_menu_lists().get(i+j));
							convertView.findViewById(R.id.command1_ll).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
									Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
									PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
								}
							});
							convertView.findViewById(R.id.command1_ll).setVisibility(View.VISIBLE);
							break;
						case 2:
							if(StringUtils.isNotBlank(data.getSeries_menu_lists().get(i+j).getBtn_img())){
								loadImage(data.getSeries_menu_lists().get(i+j).getBtn_img(), data.getSeries_menu_lists().get(i+j).getImg_md5(), (ImageView) convertView.findViewById(R.id.command2_logo_iv));
							}else{
								convertView.findViewById(R.id.command2_logo_iv).setVisibility(View.GONE);
							}
							((TextView) convertView.findViewById(R.id.command2_name_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
							data.getSeries_menu_lists().get(i+j).setIndex(i+j);
							convertView.findViewById(R.id.command2_ll).setTag(data.getSeries_menu_lists().get(i+j));
							convertView.findViewById(R.id.command2_ll).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
									Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
									PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
								}
							});
							convertView.findViewById(R.id.command2_ll).setVisibility(View.VISIBLE);
							break;
						case 3:
							if(StringUtils.isNotBlank(data.getSeries_menu_lists().get(i+j).getBtn_img())){
								loadImage(data.getSeries_menu_lists().get(i+j).getBtn_img(), data.getSeries_menu_lists().get(i+j).getImg_md5(), (ImageView) convertView.findViewById(R.id.command3_logo_iv));
							}else{
								convertView.findViewById(R.id.command3_logo_iv).setVisibility(View.GONE);
							}
							((TextView) convertView.findViewById(R.id.command3_name_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
							data.getSeries_menu_lists().get(i+j).setIndex(i+j);
							convertView.findViewById(R.id.command3_ll).setTag(data.getSeries_menu_lists().get(i+j));
							convertView.findViewById(R.id.command3_ll).setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
									Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
									PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
								}
							});
							convertView.findViewById(R.id.command3_ll).setVisibility(View.VISIBLE);
							break;

						default:
							break;
						}
					}
				}
				// Each row is added even when only partly filled.
				head_commands_root_ll.addView(convertView);
			}
			// The default command row is hidden as soon as the server sent any items.
			head_commands_def_ll.setVisibility(View.GONE);
		} else {
			head_commands_def_ll.setVisibility(View.VISIBLE);
		}

		if (data != null && data.getSeries_menu_lists() != null && !data.getSeries_menu_lists().isEmpty()) {
			// With more than four items the floating bar is left as it was and only its default
			// row is hidden; setActionBarAndCommands then keeps the floating bar hidden and pads
			// the list instead.
			if(4 < data.getSeries_menu_lists().size()){
				commands_def_ll.setVisibility(View.GONE);
			}else{
				// With one to four items a single row of text-only commands is built for the
				// floating bar, using the same tag and click rules as the header grid.
				commands_root_ll.removeAllViews();
				for (int i = 0; i < data.getSeries_menu_lists().size(); i+=4) {
					View convertView = LayoutInflater.from(this).inflate(R.layout.series_commands_item_layout, null);
					for (int j = 0; j < 4; j++) {
						if(data.getSeries_menu_lists().size() > i+j){
							switch (j) {
							case 0:
								((TextView) convertView.findViewById(R.id.command0_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
								data.getSeries_menu_lists().get(i+j).setIndex(i+j);
								convertView.findViewById(R.id.command0_tv).setTag(data.getSeries_menu_lists().get(i+j));
								convertView.findViewById(R.id.command0_tv).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(),((SeriesMenuBean)v.getTag()).is_login());
										Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
										PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
									}
								});
								convertView.findViewById(R.id.command0_tv).setVisibility(View.VISIBLE);
								break;
							case 1:
								((TextView) convertView.findViewById(R.id.command1_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
								data.getSeries_menu_lists().get(i+j).setIndex(i+j);
								convertView.findViewById(R.id.command1_tv).setTag(data.getSeries_menu_lists().get(i+j));
								convertView.findViewById(R.id.command1_tv).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
										Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
										PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
									}
								});
								convertView.findViewById(R.id.command1_tv).setVisibility(View.VISIBLE);
								break;
							case 2:
								((TextView) convertView.findViewById(R.id.command2_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
								data.getSeries_menu_lists().get(i+j).setIndex(i+j);
								convertView.findViewById(R.id.command2_tv).setTag(data.getSeries_menu_lists().get(i+j));
								convertView.findViewById(R.id.command2_tv).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
										Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
										PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
									}
								});
								convertView.findViewById(R.id.command2_tv).setVisibility(View.VISIBLE);
								break;
							case 3:
								((TextView) convertView.findViewById(R.id.command3_tv)).setText(data.getSeries_menu_lists().get(i+j).getBtn_title());
								data.getSeries_menu_lists().get(i+j).setIndex(i+j);
								convertView.findViewById(R.id.command3_tv).setTag(data.getSeries_menu_lists().get(i+j));
								convertView.findViewById(R.id.command3_tv).setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										SchemeCenterActivity.startScheme(SeriesActivity.this, ((SeriesMenuBean)v.getTag()).getLink_url(), ((SeriesMenuBean)v.getTag()).is_login());
										Util.httpStatistic(((SeriesMenuBean)v.getTag()).getSource_id(), "", "", false, SeriesActivity.this);
										PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_NAVI_TAG"+(((SeriesMenuBean)v.getTag()).getIndex()+1));
									}
								});
								convertView.findViewById(R.id.command3_tv).setVisibility(View.VISIBLE);
								break;
	
							default:
								break;
							}
						}
					}
					commands_root_ll.addView(convertView);
				}
				commands_def_ll.setVisibility(View.GONE);
			}
		} else {
			commands_def_ll.setVisibility(View.VISIBLE);
		}
		
		
		//添加 PK 按钮
		ll_pk = findViewById(R.id.ll_pk);
		// Opens the comparison list for the first model currently in the list, so it follows the
		// selected year tab.
		ll_pk.setVisibility(View.VISIBLE);
		ll_pk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (model_list_data == null || model_list_data.isEmpty()) {
					return;
				}
				String modelId = null;
				// Group header entries are skipped; only ModelBean rows carry an id.
				for (int i = 0; i < model_list_data.size(); i++) {
					if (model_list_data.get(i) instanceof ModelBean ){
						modelId = ((ModelBean)model_list_data.get(i)).getId();
						break;
					}
				}
				if (StringUtils.isNotBlank(modelId)) {
					Intent pkIntent = new Intent(SeriesActivity.this, ContrastCarListActivity.class);
					pkIntent.putExtra("model_id", modelId);
					startActivity(pkIntent);
					PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_PK");
				}
				
			}
		});
		// The counter flipper uses push up animations when it changes child.
		mFlipper = (ViewFlipper) findViewById(R.id.vf_flipper);
		// 设置进入和退出动画
		mFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_in));
		mFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.anim.push_up_out));
		// Filled right away so the counter shows before the first onResume after data arrives.
		if (mFlipper != null) {
			getPKNum();
		}
		
	}

	/**
	 * 初始化年款
	 * 
	 * @param current_year
	 */
	private void initYearTabWithData(String current_year) {
		// Rebuilds the year tab strip with "全部在售" first and then each server year with the "款"
		// suffix, marks current_year as selected, and swaps the list data to match.
		if (data != null && data.getYears() != null && data.getYears().size() > 0) {
            List<String> years = new ArrayList<String>();
            years.add("全部在售");
			years.addAll(data.getYears());

			// Tabs are recreated on every call, so selecting a tab rebuilds the whole strip with
			// the new selection.
			cata_layout.removeAllViews();
			for (String item : years) {
				View series_year_layout = LayoutInflater.from(this).inflate(R.layout.series_year_layout, null);
				TextView year_tv = (TextView) series_year_layout.findViewById(R.id.year_tv);
				if (item.equals("全部在售")) {
					year_tv.setText(item);
				} else {
					year_tv.setText(item + "款");
				}

				View current_view = series_year_layout.findViewById(R.id.current_view);

				// The selected tab gets 16dip text and the underline view; the others get 14dip
				// and no underline.
				if (current_year.equals(item)) {
					year_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
					current_view.setVisibility(View.VISIBLE);
				} else {
					year_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
					current_view.setVisibility(View.GONE);
				}

				RelativeLayout year_rl = (RelativeLayout) series_year_layout.findViewById(R.id.year_rl);
				year_rl.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The year string is read from the tag set just below, so the tap handler
						// knows which tab was pressed.
						initYearTabWithData((String) v.getTag());
						PartnerManager.getInstance().umengEvent(SeriesActivity.this, "SERIES_YEAR");
					}
				});
				year_rl.setTag(item);
				cata_layout.addView(series_year_layout);
			}

			cata_layout.setVisibility(View.VISIBLE);
		}
		// "全部在售" rebuilds the flat list from every group; any other year takes the precomputed
		// list from allData.
		if (current_year.equals("全部在售")) {
			model_list_data = new ArrayList<Object>();
			List<ModelsBean> models = data.getModels();
			if (models != null) {
				for (ModelsBean bean : models) {
					model_list_data.add(bean.getVolume());
					model_list_data.addAll(bean.getList());
				}
			}
			adapter.updateDataList(model_list_data);
			adapter.notifyDataSetChanged();
		} else {
			// A year missing from allData leaves the current list unchanged.
			refreshList(current_year);
		}
	}

	/** 查询数据 */
	private void getData() {
		// Posts series_id, city_id and emission; a success replaces the stored data and rebuilds
		// the views through initData.
		showLoadingView(true);
		String url = ApiEndpoints.GET_SERIES_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("series_id", series_id);
		params.put("city_id", ((SosocarApplication) getApplication()).getCity_id());
		// Emission is sent as its decimal string; the default 0 gives "0".
		params.put("emission", mEmission + "");
		GsonRequest<GetSeriesBean> gsonRequest = new GsonRequest<GetSeriesBean>(this, Request.Method.POST, url, GetSeriesBean.class,
				new Response.Listener<GetSeriesBean>() {
					@Override
					public void onResponse(GetSeriesBean arg0) {
						// The loading view is dismissed before initData, so a redraw after a
						// refresh reuses the existing views.
						data = arg0.getData();
						dismissLoadingView();
						initData();
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						dismissLoadingView();
						// The failure view appears only when nothing has loaded yet; a failed
						// refresh keeps the earlier content visible.
						if (data == null) {
							showNetWorkFailedView();
						}
					}
				}, params);
		VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
	}

	@Override
	public void netWorkFailedRetry() {
		// Retry from the failure view sends the same request again.
		super.netWorkFailedRetry();
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Returns the page after the pager's current item, or 0 at the end or when there are no pages.
	 * With 4 pages: current 1 → 2, current 3 → 0.
	 */
	private int nextAdItem() {
		if (adAdapter != null && adAdapter.getCount() > 0) {
			int index = bannerVP.getCurrentItem();
			// index + 1 <= count - 1 means a next page exists; otherwise the rotation wraps to the
			// first page.
			return index + 1 <= adAdapter.getCount() - 1 ? index + 1 : 0;
		}
		return 0;
	}

	@Override
	public void onDestroy() {
		// Pending Volley requests with this tag are cancelled so no response arrives after the
		// activity is gone, and the banner message is removed so the Handler stops posting.
		VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
		super.onDestroy();
		handler.removeMessages(AD_PLAYER);
	}

	// -------------ViewPager适配器----------------------
	private class AdAdapter extends FragmentStatePagerAdapter {
		/**
		 * Pages are SeriesBannerFragment instances built from the promotions list; getCount is the
		 * real page count and positions are mapped through LoopViewPager.
		 */
		List<PromotionsBean> mData;

		public AdAdapter(List<PromotionsBean> data) {
			super(getSupportFragmentManager());
			mData = data;
		}

		@Override
		public Fragment getItem(int position) {

			// The looping pager can ask for positions outside 0..count-1, so each one is mapped
			// back before indexing mData.
			int toRealPosition = LoopViewPager.toRealPosition(position, getCount());

			Bundle bundle = new Bundle();
			// The Bundle keys depend on the type: type 1 carries promotion content, dealer and
			// share settings; type 2 the series name and id; type 3 only image and source data.
			// Other types get an empty Bundle.
			if (mData.get(toRealPosition).getType() == 1) {
				bundle.putInt("type", 1);
				bundle.putString("src", mData.get(toRealPosition).getImg_url());
				bundle.putString("url", mData.get(toRealPosition).getUrl());
				bundle.putString("title", "优惠详情");
				bundle.putString("content", mData.get(toRealPosition).getContent());
				DealerInfoBean dealer = new DealerInfoBean();
				DealerBean dBean = mData.get(toRealPosition).getDealer();
				if (dBean != null) {
					// The dealer bean needs an int id, so the string id is parsed; the dealer
					// extra is added only when the promotion has a dealer.
					dealer.setId(Integer.parseInt(dBean.getId()));
					dealer.setName(dBean.getName());
					dealer.setCategory(dBean.getCategory());
					dealer.setAddress(dBean.getAddress());
					bundle.putSerializable("dealer", dealer);
				}
				boolean flg = SharedPreferencesManager.getInstance().getShare_promotion();
				bundle.putBoolean("share_flg", flg);
				bundle.putInt("action", 0);
				bundle.putString("source_url", mData.get(toRealPosition).getSource_url());
				bundle.putString("source_id", mData.get(toRealPosition).getSource_id());
				bundle.putBoolean("need_login", mData.get(toRealPosition).isNeed_login());
				bundle.putStringArrayList("click_url", mData.get(toRealPosition).getClick_url());
			} else if (mData.get(toRealPosition).getType() == 2) {
				bundle.putInt("type", 2);
				bundle.putString("src", mData.get(toRealPosition).getImg_url());
				bundle.putString("car_series", mData.get(toRealPosition).getCar_series());
				bundle.putString("series_id", mData.get(toRealPosition).getSeries_id());
				bundle.putString("source_url", mData.get(toRealPosition).getSource_url());
				bundle.putString("source_id", mData.get(toRealPosition).getSource_id());
				bundle.putBoolean("need_login", mData.get(toRealPosition).isNeed_login());
				bundle.putStringArrayList("click_url", mData.get(toRealPosition).getClick_url());
			} else if(mData.get(toRealPosition).getType() == 3){
				bundle.putInt("type", 3);
				bundle.putString("src", mData.get(toRealPosition).getImg_url());
				bundle.putString("source_url", mData.get(toRealPosition).getSource_url());
				bundle.putString("source_id", mData.get(toRealPosition).getSource_id());
				bundle.putBoolean("need_login", mData.get(toRealPosition).isNeed_login());
				bundle.putStringArrayList("click_url", mData.get(toRealPosition).getClick_url());
			}
			// The fragment is created by class name with the Bundle as its arguments, which keeps
			// it recreatable by the fragment state adapter.
			return Fragment.instantiate(SeriesActivity.this, SeriesBannerFragment.class.getName(), bundle);
		}

		public void setData(List<PromotionsBean> data) {
			mData = data;
		}
		
		public PromotionsBean getPositionData(int position){
			// Returns null for a missing or empty list; the position must already be a real index.
			return mData != null && !mData.isEmpty()? mData.get(position) : null;
		}

		@Override
		public int getCount() {
			// A null list counts as zero pages.
			return mData != null ? mData.size() : 0;
		}
	}

	/**
	 * Linear search that returns the first promotion whose id equals the given id; null when the
	 * list is null or empty, the id is null or nothing matches.
	 */
	private PromotionsBean getPromotionsBean (List<PromotionsBean> data,String id) {
		PromotionsBean resultBean = null;
		if(data != null && data.size() > 0 && id != null){
			for (PromotionsBean item : data) {
				if(id.equals(item.getId())){
					resultBean = item;
					break;
				}
			}
		}
		return resultBean;
	}

	/** 数据过滤 */
	private void initAllDataMap() {
		// For each year builds header/row lists holding only that year's models; a group adds its
		// header only when at least one of its models matches.
		allData.clear();
		if (data.getYears() == null || data.getModels() == null) {
			return;
		}
		for (String year : data.getYears()) {
			List<Object> models = new ArrayList<Object>();
			for (ModelsBean item : data.getModels()) {
				boolean hasItem = false;
				List<ModelBean> list = new ArrayList<ModelBean>();
				for (ModelBean modelBean : item.getList()) {
					if (year.equals(modelBean.getYear())) {
						hasItem = true;
						list.add(modelBean);
					}
				}
				// hasItem keeps headers of empty groups out of the year's list.
				if (hasItem) {
					models.add(item.getVolume());
					models.addAll(list);
				}
			}
			// Years with no models at all get no map entry.
			if (models.size() > 0) {
				allData.put(year,models);
			}
		}
	}
	
	/** 更新车型列表数据 */
	private void refreshList(String current_year) {
		// Replaces the list only when the year exists in allData; otherwise the adapter keeps its
		// current rows.
		if (current_year != null && allData != null && allData.size() > 0 && allData.containsKey(current_year)) {
			model_list_data = allData.get(current_year);
			adapter.updateDataList(model_list_data);
			adapter.notifyDataSetChanged();
		}
	}
	
	/** 设置标题内容 */
	private void setBannerTitle(int current_index) {
		// Reads the entry at current_index when it is inside promotions; type 2 falls back to
		// "查看更多" with the more arrow when it has no title, and types 1 and 3 always hide the
		// arrow.
		if (promotions != null && promotions.size() > 0 && current_index + 1 <= promotions.size()) {
			PromotionsBean promotion = promotions.get(current_index);
			if (promotion.getType() == 1) {
				if (StringUtils.isNotBlank(promotion.getTitle())) {
					banner_title.setText(promotion.getTitle());
					banner_title.setVisibility(View.VISIBLE);
				} else {
					banner_title.setVisibility(View.GONE);
				}
				//设置下浮动栏
				header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
			} else if(promotion.getType() == 2) {
				if (StringUtils.isNotBlank(promotion.getTitle())) {
					banner_title.setText(promotion.getTitle());
					header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
				} else {
					banner_title.setText("查看更多");
					header_layout.findViewById(R.id.arrow_more).setVisibility(View.VISIBLE);
				}
				banner_title.setVisibility(View.VISIBLE);
			}else if (promotion.getType() == 3) {
				banner_title.setVisibility(View.GONE);
				//设置下浮动栏
				header_layout.findViewById(R.id.arrow_more).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Formats with grouping separators, for example 12345 → "12,345" in a locale that uses commas.
	 */
	private String formatNum(int num) {
		DecimalFormat format = new DecimalFormat(",###");
		return format.format(num);
	}
	
	/**
	 * 获取ActionBar高度
	 */
	private int getActionBarHeight(){
		// Computes once from the theme's actionBarSize and caches it; a stored 0 means not yet
		// computed.
		if (mActionBarHeight != 0) {
			return mActionBarHeight;
		}
		final TypedValue tv = new TypedValue();
		getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true);
		mActionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		return mActionBarHeight;
	}
	
	/**
	 * Returns the first child's top while the header is the first visible item (0 or negative as
	 * it scrolls up), 0 when the list has no children, and -65535 once the header has left the
	 * screen.
	 */
	private int getScrollY(){
		int scrollY = 0;
		View c = mListView .getChildAt(0); 
		if (c==null) { 
			return scrollY;
		} 
		int firstVisiblePosition = mListView. getFirstVisiblePosition(); 
		if (firstVisiblePosition > 0) {
			// The large negative value pushes the calculation in setActionBarAndCommands past its
			// limits, so the bar is fully opaque once the header is gone.
			scrollY = -65535; 
		} else {
			scrollY = c.getTop(); 
		}
		return scrollY;
	}
	
	private void setActionBarAndCommands(int scrollY){
		// Alpha ramps from 0 to 255 over the last 255 px before the banner bottom reaches the
		// action bar bottom. With banner bottom 600 and bar 150, deviation is 195: scrollY -300
		// gives alpha 105, and scrollY -500 gives 305, clamped to 255.
		int deviation = bannerVP.getBottom() - mActionBarHeight - 255;
		int alpha = 0;
		if (scrollY+deviation < 0) {
			alpha = Math.abs(scrollY+deviation);
			if (255 < alpha) {
				alpha = 255; 
			}
		}
		
		Drawable bg = getResources().getDrawable(R.drawable.actionbar_bg);
		bg.setAlpha(alpha);
		getActionBar().setBackgroundDrawable(bg);
		
		// Below full opacity the bar keeps the see-through icons, white city text and transparent
		// dividers; at 255 it switches to dark icons, the opaque concern style and stroke-colored
		// dividers.
		if(255 > alpha){
			homeAsUpView.setImageResource(R.drawable.ic_action_homeasup_alpha);
			shareView.setImageResource(R.drawable.ic_share_alpha);
			if (data != null ) {
				initConcernMenuItem(data.getSeries().getTotal_follow(), true);
			}else{
				initConcernMenuItem(0,true);
			}
			share_divider.setBackgroundResource(R.color.transparent);
			city_tv.setBackgroundResource(R.drawable.series_menu_concern_alpha_bg);
			city_tv.setTextColor(getResources().getColor(R.color.white));
			city_divider.setBackgroundResource(R.color.transparent);
		}else{
			homeAsUpView.setImageResource(R.drawable.ic_action_homeasup);
			shareView.setImageResource(R.drawable.ic_share2);
			if (data != null) {
				initConcernMenuItem(data.getSeries().getTotal_follow(), false);
			}else{
				initConcernMenuItem(0,false);
			}
			share_divider.setBackgroundResource(R.color.default_stroke_color);
			city_tv.setBackgroundResource(R.color.transparent);
			city_tv.setTextColor(getResources().getColor(R.color.black_color_word1));
			city_divider.setBackgroundResource(R.color.default_stroke_color);
		}
		
		// getBottom() is 0 before layout, so nothing is changed until the header command row has
		// been measured.
		if(1 <= head_commands_root_ll.getBottom()){
			// With more than four commands the floating bar stays hidden and the list gets top
			// padding equal to the action bar once the header row scrolls under it.
			if(data != null && data.getSeries_menu_lists() != null && 4 < data.getSeries_menu_lists().size()){
				commands_ll.setVisibility(View.GONE);
				if(head_commands_root_ll.getBottom()+scrollY-mActionBarHeight < 0){
					mListView.setPadding(0, mActionBarHeight,0, 0);
				}else{
					mListView.setPadding(0, 0,0, 0);
				}
			}else{
				// With four or fewer, the floating bar appears when the header row's bottom
				// scrolls above the action bar plus the bar's own height, and the list is padded
				// by both heights so rows are not covered.
				if(head_commands_root_ll.getBottom()+scrollY-mActionBarHeight-getResources().getDimensionPixelSize(R.dimen.series_commands_height) < 0){
					commands_ll.setVisibility(View.VISIBLE);
					mListView.setPadding(0, mActionBarHeight + getResources().getDimensionPixelSize(R.dimen.series_commands_height),0, 0);
				}else{
					commands_ll.setVisibility(View.GONE);
					mListView.setPadding(0, 0,0, 0);
				}
			}
		}
	}
	
	/** 分享车系信息 */
	private void shareFun(){
		// Does nothing until a response with share data has arrived; otherwise shows the share
		// dialog with the server's URL, description and title.
		if(data == null ||data.getShare() == null){
			return;
		}
		ShareDialog shareDialog = new ShareDialog(this, 95);
		shareDialog.setShareContent(data.getShare().getUrl(), "", data.getShare().getDesc(), data.getShare().getTitle());
		shareDialog.show();
	}
	
	/** 车系页面，顶部图标，跳转到CarConfigActivity */
	private void startCarConfigActivity() {
		// Opens the config screen with the series id, name and emission.
		Intent configIntent = new Intent(SeriesActivity.this, CarConfigActivity.class);
		configIntent.putExtra("series_id", series_id);
		configIntent.putExtra("series_name",series_name);
		configIntent.putExtra("emission", mEmission);
		startActivity(configIntent);
	}
	
	/** 车系页面，顶部图标，跳转到FavorListActivity */
	private void startCarFavorActivity() {
		// Opens the favor list for this series with action 1.
		Intent favorListIntent = new Intent(SeriesActivity.this, FavorListActivity.class);
		favorListIntent.putExtra("series_id", series_id);
		favorListIntent.putExtra("action", 1);
		startActivity(favorListIntent);
	}
	
	private void startCarDiscussionActivity(){
		// Opens the related discussion screen for this series id.
		Intent carDiscussionIntent=new Intent(SeriesActivity.this, RelatedDiscussionActivity.class);
		carDiscussionIntent.putExtra("series_id", series_id);
		startActivity(carDiscussionIntent);
	}
	
	private void startCarDealerActivity(){
		// Opens the quote detail screen with the series id and name.
		Intent priceDetailIntent=new Intent(SeriesActivity.this, NewQuoteDetailActivity.class);
		priceDetailIntent.putExtra("series_id", series_id);
		priceDetailIntent.putExtra("series_name", series_name);
		startActivity(priceDetailIntent);
	}

	
	/** 获取PK数量 */
	private void getPKNum() {
		// Reads the comparison list size from the application and rebuilds the flipper with two
		// white 21-size labels: child 0 shows the count n and child 1 shows n + 1.
		ContrastModelData contrastModelData = ((SosocarApplication) getApplication()).getContrastModelData();
		List<String> contrastModelIdList = contrastModelData.getContrastModelIdList();
		num = contrastModelIdList.size();
		TextView currentNum = new TextView(this);
		currentNum.setTextSize(21);
		currentNum.setTextColor(Color.WHITE);
		currentNum.setGravity(Gravity.CENTER);
		currentNum.setText(num + "");
		TextView nextNum = new TextView(this);
		nextNum.setTextSize(21);
		nextNum.setTextColor(Color.WHITE);
		nextNum.setGravity(Gravity.CENTER);
		nextNum.setText((num + 1) + "");
		// Old children are removed first so repeated calls from onResume do not add more labels.
		mFlipper.removeAllViews();
		mFlipper.addView(currentNum, 0);
		mFlipper.addView(nextNum, 1);

	}
	/**
	 * Loads a command icon through the application's async loader, keyed by URL and MD5 under this
	 * class name; the view is shown only once the drawable arrives.
	 */
	private void loadImage(String url,String md5, final ImageView imageView) {
		((SosocarApplication)getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), md5,new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable) {
				// Made visible here because a cell whose image URL is blank is set to GONE in
				// initData.
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}

}
