/*
 * Drives the car-buying home screen: a ListView whose one header holds the banner carousel,
 * quick-entry grid, filter menu, recommendation blocks and ads, above an alphabetized brand list
 * with an index side bar. All content comes from one POST response kept in mData, written to
 * private cache files and handed to initViewWithData through the handler, which every view builder
 * reads. On start the cached file is shown first with flag 0 and then a request runs. Flag 1 marks
 * fresh data and alone triggers the dialog, pop-up ad, banner rebuild and guide. Broadcasts and
 * pull-to-refresh request again, and the handler also times banner rotation.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.CarBrandBean;
import cn.com.nordedor.autoexpert.beans.HomeBean;
import cn.com.nordedor.autoexpert.beans.HomeBean.AdBean;
import cn.com.nordedor.autoexpert.beans.HomeBean.BrandBean;
import cn.com.nordedor.autoexpert.beans.HomeBean.BrandListBean;
import cn.com.nordedor.autoexpert.beans.HomeBean.GuessSeriesBean;
import cn.com.nordedor.autoexpert.beans.HomeBean.SelectCarMenuBean;
import cn.com.nordedor.autoexpert.beans.IndexBtnListBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.HomeWebView;
import cn.com.nordedor.autoexpert.widget.IndexBtnTableGridView;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.SideBar;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.LoopViewPager;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.CirclePageIndicator;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * The host must be an activity whose layout contains the signText and sideBar views, and whose
 * application object is SosocarApplication; the guide step also casts the activity to
 * HomeActivity.
 */
public class NewBuyCarMainFragment extends Fragment
{

    public static final String TAG = NewBuyCarMainFragment.class.getSimpleName();
    private View mView;

    /**
     * Handler code for one banner auto-advance step; each step removes pending copies and re-posts
     * itself after bannerChangeTime, so only one rotation timer is pending at a time.
     */
    private final static int AD_PLAYER = 0x0004;
    /**
     * Local broadcast actions; receiving any of these, or the order-status action below, makes the
     * fragment ask for the home data again.
     */
    private static final String CHANGE_CITY_MESSAGE_KEY = "change_city_broadcast";
    private static final String HOME_ORDER_TIP_MESSAGE_KEY = "home_order_tip_broadcast";
    private static final String REFRESH_BARGAIN_ORDER_MESSAGE_KEY = "refresh_bargain_order_list";
    private static final String REFRESH_BARGAIN_ORDER_STATUS_MESSAGE_KEY = "refresh_bargain_order_status";
    /**
     * Tag attached to every Volley request from this instance so onDestroy can cancel just those;
     * set in onActivityCreated from the class name plus the current time.
     */
    private String sVolleyTag = "";
    private MySwipeRefreshLayout mPullToRefreshLayout;

    /**
     * Default side-bar index, '*' followed by A to Z; initSideBar replaces it with '*' plus the
     * first letters of the brand groups the server actually returned.
     */
    private final char[] sBar = { '*', 'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S',
            'T', 'U', 'V', 'W', 'X', 'Y', 'Z' };
    private SideBar sideBar = null;
    private TextView mDialogText = null;
    private ListView brandsLV;
    /**
     * Flattened brand rows backing brandListAdapter; a new list replaces it on each data load, and
     * the brand click handler indexes whichever list is current.
     */
    private List<CarBrandBean> dataList;
    private LinearLayout mHeaderView;

    private LoopViewPager bannerVP;
    private CirclePageIndicator bannerCPI;
    /**
     * Milliseconds between banner auto-advances; starts at 3000 and is replaced by the server's
     * timeInterval when that is positive.
     */
    private int bannerChangeTime = 3000;

    private HomeCarBrandListAdapter brandListAdapter;
    private RelativeLayout ranking_layout;
    private RelativeLayout choose_car_layout;
    private RelativeLayout ask_price_layout;
    private AdAdapter adAdapter = null;
    private LinearLayout popup_layout;

    private CustomReceiver c_receiver = new CustomReceiver();
    private LocalBroadcastManager lbm;

    private ImageView pop_pic;

    /**
     * Handler codes: 1000 asks for a request (ignored while one is running), 1001 delivers data
     * with msg.obj 1 for network or 0 for cache, 2000 shows the first-use guide.
     */
    public static final int HANDLER_MESSAGE_HTTP_GETDATA_REQUEST = 1000;
    public static final int HANDLER_MESSAGE_HTTP_SUCCEED = 1001;
    public static final int HANDLER_MESSAGE_SHOW_GUIDE = 2000;
    /**
     * Created in onActivityCreated; broadcasts, network callbacks, cache loading and the banner
     * timer all post to it, so it must exist before the receivers can fire and before
     * unSerializable runs.
     */
    private Handler handler;

    /**
     * Current home data read by every view builder and by click handlers at tap time; set from the
     * cache file or from the latest network response.
     */
    private HomeBean.HomeDataBean mData;
    private RefreshBargainOrderStatusReceiver order_status_receiver = new RefreshBargainOrderStatusReceiver();
    private Map<String, Drawable> skinsDrawbleMap = new HashMap<String, Drawable>();
    /**
     * True from getData until a network delivery with flag 1 is handled or the request fails; lets
     * repeated request messages collapse into one request.
     */
    private boolean isConnectingFlag = false;
    private AlertDialog orderStatusChangeDialog = null;

    private LinearLayout special_car_layout_1;
    private ImageView car_logo_iv1;
    private TextView car_name_tv1;
    private TextView des_tv1;
    private TextView car_price_tv1;

    private LinearLayout special_car_layout_2;
    private ImageView car_logo_iv2;
    private TextView car_name_tv2;
    private TextView des_tv2;
    private TextView car_price_tv2;
    private RelativeLayout banner_layout;

    private LinearLayout guess_series_layout = null;
    private LinearLayout guess_series_content_layout = null;
    private float scale = -1;

    private View ll_search = null;
    private TextView tv_search = null;
    private TextView btn_askprice = null;
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Only inflation happens here; wiring waits for onActivityCreated because it needs the
        // host activity's views and application object.
        mView = inflater.inflate(R.layout.new_buycar_main_layout, container, false);

        return mView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        // Receivers use two managers: c_receiver goes on the application's LocalBroadcastManager
        // for three actions, order_status_receiver on the instance obtained from the activity;
        // onDestroy unregisters each from the same source.
        lbm = ((SosocarApplication) getActivity().getApplication()).getLbm();
        IntentFilter ift = new IntentFilter();
        ift.addAction(CHANGE_CITY_MESSAGE_KEY);
        ift.addAction(HOME_ORDER_TIP_MESSAGE_KEY);
        ift.addAction(REFRESH_BARGAIN_ORDER_MESSAGE_KEY);
        lbm.registerReceiver(c_receiver, ift);
        IntentFilter ift3 = new IntentFilter(REFRESH_BARGAIN_ORDER_STATUS_MESSAGE_KEY);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(order_status_receiver, ift3);

        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case HANDLER_MESSAGE_HTTP_GETDATA_REQUEST:
                        // The fragment may be detached between posting and handling this message;
                        // without an activity getData cannot read the application or build the
                        // request.
                        if (getActivity() == null)
                        {
                            return;
                        }
                        // A city change, an order tip and an order refresh arriving together
                        // produce one request, because isConnectingFlag stays true until the first
                        // one finishes.
                        if (!isConnectingFlag)
                        {
                            mPullToRefreshLayout.setRefreshing(true);
                            getData();
                        }
                        break;
                    case AD_PLAYER:
                        // Removing pending copies first keeps a single timer even when this
                        // message was also posted by initViewWithData or the touch listener.
                        handler.removeMessages(AD_PLAYER);
                        if (null == bannerVP || null == adAdapter || adAdapter.getCount() <= 0)
                        {
                            break;
                        }
                        // nextAdItem gives the following page, or 0 after the last one; moving
                        // forward animates while wrapping back to 0 jumps. With 3 ads and page 2
                        // current, the result is 0 and the pager jumps to page 0 without
                        // animation; from page 0 it animates to page 1.
                        int index = nextAdItem();
                        if (index > 0)
                        {
                            bannerVP.setCurrentItem(nextAdItem(), true);
                        }
                        else
                        {
                            bannerVP.setCurrentItem(nextAdItem(), false);
                        }
                       
                        // Re-arms the timer so rotation continues until a touch, refresh or view
                        // teardown removes the message.
                        handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
                        
                        break;

                    case HANDLER_MESSAGE_HTTP_SUCCEED:
                    	// The spinner is cleared for both cached and network deliveries.
                    	if (mPullToRefreshLayout.isRefreshing()) {
                    		mPullToRefreshLayout.setRefreshing(false);
						}
                        initViewWithData((Integer) msg.obj);
                        // Only network data (obj 1) ends the in-flight state; a cached delivery
                        // with 0 leaves a running request still marked as running.
                        if (1 == (Integer) msg.obj) {
							isConnectingFlag=false;
						}
                        break;
                    case HANDLER_MESSAGE_SHOW_GUIDE:
                        // The guide points at the ask-price button and the first grid cell, so it
                        // is skipped until the grid has at least one child view.
                        if (btn_askprice == null||indexBtnGv == null||indexBtnGv.getChildCount()<=0) {
							return;
						}
                        ((HomeActivity)getActivity()).showGuideView(btn_askprice,indexBtnGv.getChildAt(0));
                        break;

                    default:
                        break;
                }
            }
        };

        mPullToRefreshLayout = (MySwipeRefreshLayout) mView.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mPullToRefreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // Pull-to-refresh stops the banner timer and calls getData directly, without the
                // isConnectingFlag check; the next network delivery restarts rotation when there
                // are two or more ads.
                handler.removeMessages(AD_PLAYER);
                getData();
            }
        });

        popup_layout = (LinearLayout) mView.findViewById(R.id.popup_layout);
        popup_layout.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Tapping the overlay hides it, releases its image and records in preferences that
                // this guide has been seen.
                popup_layout.setVisibility(View.GONE);
                pop_pic.setImageDrawable(null);
                SharedPreferencesManager.getInstance().setShowBarginGuideFlg(getActivity(), true);
            }
        });
        pop_pic = (ImageView) mView.findViewById(R.id.pop_pic);

        brandsLV = (ListView) mView.findViewById(R.id.brandsLV);

        // The list starts empty so the adapter and side bar can be wired before any data arrives.
        dataList = new ArrayList<CarBrandBean>();
        brandListAdapter = new HomeCarBrandListAdapter(getActivity(), dataList);

        // Must run after brandsLV and brandListAdapter exist, because it registers the brand click
        // on brandsLV and attaches the header and the adapter to it.
        initHeaderLayout();
        // Looked up in the activity rather than in this fragment's layout, so the host layout must
        // supply these views.
        mDialogText = (TextView) getActivity().findViewById(R.id.signText);
        mDialogText.setVisibility(View.GONE);
        sideBar = (SideBar) getActivity().findViewById(R.id.sideBar);
        sideBar.setTextView(mDialogText);
        sideBar.setBar(sBar);
        sideBar.setListView(brandsLV, brandListAdapter);
        if (dataList != null && !dataList.isEmpty())
        {
            sideBar.setVisibility(View.VISIBLE);
        }

        brandsLV.setOnScrollListener(new OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                // The header is list position 0: while it is the first visible row the index bar
                // is hidden so it does not overlap the header, and from firstVisibleItem 1 onward
                // it shows. Without a visible header the bar always shows.
                if (mHeaderView != null && sideBar != null && mHeaderView.getVisibility() == View.VISIBLE)
                {
                    if (firstVisibleItem > 0)
                    {
                        sideBar.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        sideBar.setVisibility(View.GONE);
                    }
                }
                else
                {
                    sideBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // The cached data is posted with flag 0 before the request message, so the handler renders
        // the cache first and only then starts the network load.
        unSerializable();
        handler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_GETDATA_REQUEST);
    }

    private LinearLayout block_layout;
    private IndexBtnTableGridView indexBtnGv;
    private TableAdapter indexBtnAdapter;
    private LinearLayout more_btn;
    private RelativeLayout tip_layout;
    private Chronometer tip_tv;

    private LinearLayout hot_special_layout;
    private RelativeLayout special_car_layout;
    private TextView city;
    private LinearLayout ll_select_car_menu_root=null;
    private View ll_select_car_menu=null;
    /**
     * Inflates the list header once, keeps its child views in fields and wires their click, touch
     * and page listeners; the content is filled in later by initViewWithData.
     */
    private void initHeaderLayout()
    {

        // Inflated without a parent so it can be attached as a ListView header at the end of this
        // method.
        mHeaderView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.new_buycar_header_layout_ab, null);

        block_layout = (LinearLayout) mHeaderView.findViewById(R.id.block_layout);

        tip_layout = (RelativeLayout) mHeaderView.findViewById(R.id.tip_layout);
        tip_tv = (Chronometer) mHeaderView.findViewById(R.id.tip_tv);

        LinearLayout close_btn = (LinearLayout) mHeaderView.findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Closing the tip stops its chronometer as well as hiding it; onResume does the
                // same for anonymous users.
                tip_tv.stop();
                tip_layout.setVisibility(View.GONE);
            }
        });

        hot_special_layout = (LinearLayout) mHeaderView.findViewById(R.id.hot_special_layout);
        city = (TextView) mHeaderView.findViewById(R.id.city);
        more_btn = (LinearLayout) mHeaderView.findViewById(R.id.more_btn);
        special_car_layout_1 = (LinearLayout) mHeaderView.findViewById(R.id.special_car_layout_1);
        car_logo_iv1 = (ImageView) mHeaderView.findViewById(R.id.car_logo_iv1);
        car_name_tv1 = (TextView) mHeaderView.findViewById(R.id.car_name_tv1);
        car_price_tv1 = (TextView) mHeaderView.findViewById(R.id.car_price_tv1);
        des_tv1 = (TextView) mHeaderView.findViewById(R.id.des_tv1);

        special_car_layout_2 = (LinearLayout) mHeaderView.findViewById(R.id.special_car_layout_2);
        car_logo_iv2 = (ImageView) mHeaderView.findViewById(R.id.car_logo_iv2);
        car_name_tv2 = (TextView) mHeaderView.findViewById(R.id.car_name_tv2);
        car_price_tv2 = (TextView) mHeaderView.findViewById(R.id.car_price_tv2);
        des_tv2 = (TextView) mHeaderView.findViewById(R.id.des_tv2);

        // Needs special_car_layout_1 and special_car_layout_2 to be found first, since it rewrites
        // their layout params.
        setSpecialCarLayoutWidth();
        brandsLV.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The ListView reports id -1 for header rows, so taps on the header are ignored
                // here. For brand rows the id is used as an index into dataList, so the adapter's
                // item ids must match positions in that list.
                if (id != -1)
                {
                    Intent intent = new Intent(getActivity(), ChooseCarSeriesListOnLineActivity.class);
                    intent.putExtra("fromHomeFLg", true);
                    intent.putExtra("brand_id", dataList.get((int) id).getId());
                    intent.putExtra("brand_name", dataList.get((int) id).getName());
                    startActivity(intent);

                    PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_BRAND");
                }
            }
        });

        indexBtnGv = (IndexBtnTableGridView) mHeaderView.findViewById(R.id.tableGV);
        indexBtnGv.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
            {
                // Padding cells added by initViewWithData carry defaultType -1 and do nothing.
                // Real cells open their link, report statistics and the click, and log INDEX_QUICK
                // with the 1-based position, e.g. INDEX_QUICK3 for position 2.
                IndexBtnListBean bean = indexBtnAdapter.getData().get(i);
                if (-1 != bean.getDefaultType())
                {
                    SchemeCenterActivity.startScheme(getContext(), bean.getLink_url(),bean.isIs_login());
                    Util.httpStatistic(bean.getSource_id(), "", "", false, getActivity());
                    Util.httpAdClickFun(bean.getClick_url(), getActivity());
                    PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_QUICK" + (i + 1));
                }
            }
        });

        banner_layout = (RelativeLayout) mHeaderView.findViewById(R.id.banner_layout);
        // Banner height is one third of the screen width, applied before the pager is laid out;
        // getData sends the same value to the server as the requested image size.
        setBannerHeight(getBannerHeight());

        bannerVP = (LoopViewPager) mHeaderView.findViewById(R.id.bannerVP);
        
        // Any touch pauses auto-rotation and lifting the finger re-arms it for a full interval.
        // Returning false lets the pager still handle the swipe.
        bannerVP.setOnTouchListener(new OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
            	 handler.removeMessages(AD_PLAYER);
            	 if (MotionEvent.ACTION_UP == event.getAction()) {
            		 handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
				}
            	return false;
            }
        });
        
        bannerVP.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
				
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
			}

			@Override
			public void onPageSelected(int position) {
				// Exposure is reported only while this fragment is the page the user sees, and for
				// the ad at the real index, because the looping pager's positions run past the ad
				// count.
				if (getUserVisibleHint()) {
					if (null != adAdapter && adAdapter.getCount() > 0) {
						int realPosition  = LoopViewPager.toRealPosition(position,adAdapter.getCount());
						AdBean data = adAdapter.getPositionData(realPosition);
						if (null != data) {
							Util.httpAdExposureFun(data.getExposure_url(), getContext());
						}
					}
				}
			}
		});
        
        bannerCPI = (CirclePageIndicator) mHeaderView.findViewById(R.id.bannerCPI);

        guess_series_layout = (LinearLayout) mHeaderView.findViewById(R.id.guess_series_layout);
        guess_series_content_layout = (LinearLayout) mHeaderView.findViewById(R.id.guess_series_content_layout);
        news_recommend_layout = mHeaderView.findViewById(R.id.news_recommend_layout);
        news_recommend_content_layout = (LinearLayout) mHeaderView.findViewById(R.id.news_recommend_content_layout);

        ll_search = mHeaderView.findViewById(R.id.ll_search);
        ll_search.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(getActivity(),QueryCarSeriesActivity.class);
				// The search screen gets the server's dynamic placeholder details when present;
				// otherwise it opens with no extras.
				if (mData != null&&mData.getSearch_placeholder_dynamic() != null) {
					intent.putExtra("title", mData.getSearch_placeholder_dynamic().getTitle());
					intent.putExtra("source_id", mData.getSearch_placeholder_dynamic().getSource_id());
					intent.putExtra("source_url", mData.getSearch_placeholder_dynamic().getSource_url());
					intent.putExtra("need_login", mData.getSearch_placeholder_dynamic().isNeed_login());
				}
				startActivity(intent);
			}
		});
        
        tv_search = (TextView) mHeaderView.findViewById(R.id.tv_search);
        btn_askprice = (TextView) mHeaderView.findViewById(R.id.btn_askprice);
        btn_askprice.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(getActivity(), AskPriceActivity.class);
		    	startActivity(intent);
				 // The screen opens in every case; the statistic is sent only when a non-blank
				 // source id exists.
				 if (mData != null&&mData.getQuick_ask_btn() != null && StringUtils.isNotBlank(mData.getQuick_ask_btn().getSource_id())) {
	        	 Util.httpStatistic(mData.getQuick_ask_btn().getSource_id() , "", "", false, getActivity());
	        }
				 PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_QUERY");
			}
		});
        ll_select_car_menu=mHeaderView.findViewById(R.id.ll_select_car_menu);
        ll_select_car_menu_root=(LinearLayout) mHeaderView.findViewById(R.id.ll_select_car_menu_root);
        initSelectCarMenu();
        // The header is added before setAdapter, as older ListView versions require, and only
        // while no adapter is set, which keeps a second call from adding a duplicate header.
        if (brandsLV.getAdapter() == null)
        {
            brandsLV.addHeaderView(mHeaderView);
            brandsLV.setAdapter(brandListAdapter);
        }
       
    }

    /**
     * Shows the campaign image in a dialog that ignores taps outside it. It is called only for
     * network data, so each fresh load can show it again, and it returns without a dialog when the
     * image URL is null or empty.
     */
    private void showActiveDialog(){
    	if (null == mData || null == mData.getActive() ||
    			null == mData.getActive().getImg_url() ||
    			!StringUtils.isNotEmpty(mData.getActive().getImg_url())) {
			return;
		}
			
			final Dialog alertDialog  = new Dialog(getActivity(),R.style.active_dialog);
			View layout = LayoutInflater.from(getActivity()).inflate(R.layout.home_active_dialog, null);
			TextView close_btn = (TextView) layout.findViewById(R.id.close_btn);
			close_btn.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
				}
			});
			ImageView pic = (ImageView) layout.findViewById(R.id.pic);
			Glide.with(getContext()).load(mData.getActive().getImg_url()).placeholder(R.drawable.shape_white_bg).dontAnimate().into(pic);
			pic.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {

					// Campaigns that need login send anonymous users to the login screen instead
					// of the web page. mData is read at tap time, so a refresh between showing and
					// tapping changes what opens.
					if (mData.getActive().isNeed_login() && SharedPreferencesManager.getInstance().isAnony(getActivity())) {
						Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
						startActivity(loginIntent);
					} else {
						Intent intent = new Intent(getActivity(), HomeWebView.class);
						intent.putExtra("url", mData.getActive().getUrl());
						intent.putExtra("title", mData.getActive().getTitle());
						intent.putExtra("share_flg", mData.getActive().isNeed_share());
						intent.putExtra("content", mData.getActive().getContent());
						startActivity(intent);
					}
				}
			});
			alertDialog.setContentView(layout);
			alertDialog.setCanceledOnTouchOutside(false);
			alertDialog.show();
    	
    }
    
    /**
     * Pushes mData into every header section and the brand list. isFromNet 1 means a fresh
     * response and adds the one-time effects: campaign dialog, pop-up ad, banner rebuild with
     * rotation, and guide. 0 means cached data, which only refreshes the other sections.
     */
    private void initViewWithData(int isFromNet)
    {

        if (mData == null)
        {
            return;
        }
        else
        {

            if (isFromNet == 1)// 是否是从新从网络请求获取的数据
            {
            	showActiveDialog();
            	
                // 弹窗广告
                showPopupAd();
            }

            // A zero or negative interval from the server keeps the previous value.
            if (mData.getTimeInterval() > 0)
            {
                bannerChangeTime = mData.getTimeInterval();
            }
            // The banner adapter is rebuilt only for network data, so cached data never fills the
            // carousel. Rotation starts only with two or more ads; a single ad shows the banner
            // but hides the dot indicator.
            if (isFromNet==1) {
            	adAdapter = new AdAdapter(mData.getAd_list());
                bannerVP.setAdapter(adAdapter);
                
                bannerCPI.setViewPager(bannerVP);
                bannerCPI.setOrientation(LinearLayout.HORIZONTAL);
                
                if (adAdapter.getCount() > 0)
                {
                    banner_layout.setVisibility(View.VISIBLE);
                }
                else
                {
                    banner_layout.setVisibility(View.GONE);
                }
                if (1 < adAdapter.getCount())
                {
                    bannerCPI.setVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(AD_PLAYER, bannerChangeTime);
                }
                else
                {
                    bannerCPI.setVisibility(View.GONE);
                }
			}

            
            if (mData.getQuick_ask_btn() != null && StringUtils.isNotBlank(mData.getQuick_ask_btn().getBtn_title())) {
				btn_askprice.setText(mData.getQuick_ask_btn().getBtn_title());
			}
		 // The button takes the server title when one is given but is then hidden in every case.
		 btn_askprice.setVisibility(View.GONE);
            if (mData == null || mData.getBtn_lists() == null || mData.getBtn_lists().isEmpty())
            {
                block_layout.setVisibility(View.GONE);
            }
        	 else
            {

                    ArrayList<IndexBtnListBean> btnDataList = mData.getBtn_lists();
                    int count = mData.getBtn_lists().size();
                    // Pads the grid to whole rows of four: 6 buttons give 6 % 4 = 2, so 4 - 2 = 2
                    // placeholders are appended for 8 cells; 8 buttons give 0 and get none. The
                    // placeholders go into the list returned by getBtn_lists.
                    int add_count = count % 4;
                    if (0 != add_count)
                    {
                        add_count = 4 - add_count;
                        IndexBtnListBean indexBtnListBean = new IndexBtnListBean();
                        for (int i = 0; i < add_count; i++)
                        {
                            indexBtnListBean.setDefaultType(-1);
                            btnDataList.add(indexBtnListBean);
                        }
                    }

                    indexBtnAdapter = new TableAdapter(getContext(), btnDataList);
                    indexBtnGv.setAdapter(indexBtnAdapter);
                    // Exposure is reported for every cell in the list, placeholders included.
                    for (IndexBtnListBean indexBtnListBean : btnDataList)
                    {
                        Util.httpAdExposureFun(indexBtnListBean.getExposure_url(), getContext());
                    }
            }
        	// These builders each check their own part of mData and hide their section when it is
        	// empty, so their order does not affect the result.
        	initGuessSeriesView();
        	initSelectCarMenu();
            initSideBar();
        	initNewsRecommendView();
            initSingleAd();
            
            if (mData != null&&mData.getSearch_placeholder_dynamic() != null&&StringUtils.isNotBlank(mData.getSearch_placeholder_dynamic().getTitle())) {
    			tv_search.setHint(mData.getSearch_placeholder_dynamic().getTitle());
    		}

            // Flattens the grouped brands into rows, each row taking its group key as pinyin: a
            // group "A" with two brands gives two rows with pinyin "A". An empty or missing brand
            // list leaves the previous rows in place.
            ArrayList<BrandListBean> brands = mData.getBrands();
            if (brands != null && !brands.isEmpty())
            {
                dataList = new ArrayList<CarBrandBean>();
                CarBrandBean bean = null;
                for (BrandListBean listBean : brands)
                {
                    for (BrandBean brandBean : listBean.getList())
                    {
                        bean = new CarBrandBean();
                        bean.setPinyin(listBean.getKey());
                        bean.setId(brandBean.getId());
                        bean.setLogo(brandBean.getLogo());
                        bean.setName(brandBean.getName());
                        bean.setSales_cnt(brandBean.getSales_cnt());
                        bean.setBargain_cnt(brandBean.getBargain_cnt());
                        dataList.add(bean);
                        sideBar.setVisibility(View.VISIBLE);
                    }
                }

                // The adapter gets the new list before being told to redraw; the click handler
                // reads the same new dataList field.
                brandListAdapter.setDataList(dataList);
                brandListAdapter.notifyDataSetChanged();
            }

            // The guide is requested only for network data and only while preferences say it has
            // not been shown.
            if ((1 == isFromNet))
            {
                if (!SharedPreferencesManager.getInstance().isGuideShowed(getActivity())) {
                    handler.sendEmptyMessage(HANDLER_MESSAGE_SHOW_GUIDE);
        		}
            }
        }
    }

    @Override
    public void onDestroy()
    {
    	// Pending requests are cancelled first so their callbacks do not run on a destroyed
    	// fragment; then both receivers are unregistered and every handler message, banner and
    	// request ones alike, is dropped.
    	VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if (c_receiver != null)
        {
            lbm.unregisterReceiver(c_receiver);
        }
        if (order_status_receiver != null)
        {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(order_status_receiver);
        }
        
        if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
    }

    /**
     * Sends the home request with channel, banner size and region. On success it stores the
     * response, queues a flag-1 delivery and writes the four caches; on failure it only clears the
     * spinner and the in-flight flag.
     */
    private void getData()
    {
        isConnectingFlag = true;
        String url = ApiEndpoints.INDEX_BARGAINLIST_URL;
        String umengChannel = ((SosocarApplication) getActivity().getApplication()).getUmengChannel();
        // Screen width and banner height joined by a comma, e.g. "1080,360" on a 1080-pixel-wide
        // screen.
        String size = ((SosocarApplication) getActivity().getApplication()).getScreenWidth() + "," +getBannerHeight();
        
        Map<String, String> parameter = new HashMap<String, String>();

        if (StringUtils.isBlank(umengChannel))
        {
            // A blank channel name falls back to "android" so the app_from parameter is never
            // empty.
            umengChannel = "android";
        }
        parameter.put("app_from", umengChannel);
        parameter.put("size", size);
        parameter.put("region_id", ((SosocarApplication) getActivity().getApplication()).getCity_id());

        // request method 1 = POST
        GsonRequest<HomeBean> gsonRequest = new GsonRequest<HomeBean>(getActivity(), Request.Method.POST, url, HomeBean.class, new Response.Listener<HomeBean>()
        {
            @Override
            public void onResponse(HomeBean arg0)
            {
                // The delivery is queued first, and the cache writes after it all save this same
                // mData.
                mData = arg0.getData();
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE_HTTP_SUCCEED;
                msg.obj = 1;
                handler.sendMessage(msg);
                serializable();

                serializableHotSeries();
                saveAskPriceDialogText();
                serializableSelectCarMenu();
                serializableSearchAdBannerData();
            }
        }, new GsonErrorListener(getActivity())
        {

            @Override
            public void onGsonErrorRespinse(VolleyError error)
            {
            	if (mPullToRefreshLayout.isRefreshing()) {
            		mPullToRefreshLayout.setRefreshing(false);
				}
               
                isConnectingFlag=false;
            }
        }, parameter);

        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }






    /**
     * Returns the current page plus one while that is still a valid ad index, otherwise 0; with no
     * adapter or no ads it returns 0. With 4 ads, page 2 gives 3 and page 3 gives 0.
     */
    private int nextAdItem()
    {
        int i = 0;
        if (null != adAdapter && adAdapter.getCount() > 0)
        {
        	int index=bannerVP.getCurrentItem();
            if ((index + 1) <= adAdapter.getCount() - 1)
            {
                i=index + 1;
            }
            else
            {
            	i= 0;
            }
        }

        return i;
    }

    private int getBannerHeight()
    {
        // A 1080-pixel-wide screen gives round(1080 / 3) = 360 pixels.
        final float banner_scale = 1.0f / 3.0f;

        float width = ((SosocarApplication) getActivity().getApplication()).getScreenWidth();

        return Math.round(width * banner_scale);
    }

    private void setBannerHeight(int height)
    {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) banner_layout.getLayoutParams();
        lp.height = Math.round(height);

        banner_layout.setLayoutParams(lp);
    }

    private void setSpecialCarLayoutWidth()
    {
        // Two cards share the width left after a 24 dp margin converted to pixels: if that
        // conversion gives 72 px on a 1080 px screen, each card gets (1080 - 72) / 2 = 504 px.
        int width = (int) Math.round((((SosocarApplication) getActivity().getApplication()).getScreenWidth() - Util.dipTopx(24.0f,
                getResources().getDisplayMetrics().density)) / 2.0);

        LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) special_car_layout_1.getLayoutParams();
        lp1.width = width;
        special_car_layout_1.setLayoutParams(lp1);

        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) special_car_layout_2.getLayoutParams();
        lp2.width = width;
        special_car_layout_2.setLayoutParams(lp2);

    }

    /**
     * Writes mData and then a true marker to new_buycar_main.ser in private storage, the order
     * unSerializable reads back; afterwards it also stores the search placeholder in preferences.
     * Returns false on any exception.
     */
    private boolean serializable()
    {

        boolean res = false;
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try
        {
            String filename = "new_buycar_main.ser";

            // Util.removeSerCache is called on the files directory before each of the four cache
            // writes.
            Util.removeSerCache(getActivity().getFilesDir());

            fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);

            os = new ObjectOutputStream(fos);
            os.writeObject(mData);
            os.writeBoolean(true);
            os.flush();
            os.close();
            fos.close();
            SharedPreferencesManager.getInstance().setSearch_placeholder_dynamic(getContext(), mData.getSearch_placeholder_dynamic());
            res = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                // On the success path both streams are already closed; this covers an exception
                // path, where closing the object stream also closes the file stream it wraps.
                if (os != null)
                {
                    os.close();
                }
                else if (fos != null)
                {
                    fos.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return res;
    }
    

    /**
     * Reads the object and then the boolean marker, matching the write order in serializable. A
     * missing or unreadable file only prints the exception and returns false, leaving mData
     * unchanged.
     */
    private boolean unSerializable()
    {

        boolean res = false;
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try
        {
            String filename = "new_buycar_main.ser";
            fis = getActivity().openFileInput(filename);
            oin = new ObjectInputStream(fis);
            mData = (HomeBean.HomeDataBean) oin.readObject();
            oin.readBoolean();
            oin.close();
            fis.close();
            // Cached data is delivered with flag 0, so initViewWithData skips the dialog, pop-up
            // ad, banner rebuild and guide.
            if (mData != null)
            {
                Message msg = new Message();
                msg.what = HANDLER_MESSAGE_HTTP_SUCCEED;
                msg.obj = 0;
                handler.sendMessage(msg);
            }

            res = true;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if (oin != null)
                {
                    oin.close();
                }
                else if (fis != null)
                {
                    fis.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        return res;
    }

    /**
     * Writes the hot series list and a true marker to hotSeries.er; a reader must take them in
     * that order. A missing mData surfaces as a caught exception and a false result.
     */
    private boolean serializableHotSeries() {
		boolean res = false;
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			String filename = "hotSeries.er";
			Util.removeSerCache(getActivity().getFilesDir());
			fos = getActivity().openFileOutput(filename,Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(mData.getHot_series());
			os.writeBoolean(true);
			os.flush();
			os.close();
			fos.close();
			res = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				} else if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
    /**
     * Same format as the hot series cache: the filter menu list, then a true marker, in
     * selectCarMenu.er.
     */
    private boolean serializableSelectCarMenu() {
		boolean res = false;
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			String filename = "selectCarMenu.er";
			Util.removeSerCache(getActivity().getFilesDir());
			fos = getActivity().openFileOutput(filename,Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(mData.getSelect_car_menu());
			os.writeBoolean(true);
			os.flush();
			os.close();
			fos.close();
			res = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				} else if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
	}
    
    /**
     * Writes two objects, search_banner and then searchBanner2, followed by a false marker; a
     * reader must read them in that order.
     */
    private boolean serializableSearchAdBannerData(){
    	boolean res = false;
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {
			String filename = "SearchAdBannerData.ser";
			Util.removeSerCache(getActivity().getFilesDir());
			fos = getActivity().openFileOutput(filename,Context.MODE_PRIVATE);
			os = new ObjectOutputStream(fos);
			os.writeObject(mData.getSearch_banner());
			os.writeObject(mData.getSearchBanner2());
			os.writeBoolean(false);
			os.flush();
			os.close();
			fos.close();
			res = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				if (os != null) {
					os.close();
				} else if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return res;
    }

    /**
     * Stores the five ask-price dialog texts in preferences, only when the response carried that
     * section.
     */
    private void saveAskPriceDialogText() {
    	
        if (mData!=null && mData.getAsk_price_dialog() != null) {
        	 
    		SharedPreferencesManager.getInstance().setAskPriceDialogText(getActivity(), mData.getAsk_price_dialog().getAsk_more(), mData.getAsk_price_dialog().getSend_ask_price(),
    											mData.getAsk_price_dialog().getFill_name(), mData.getAsk_price_dialog().getFinish(),mData.getAsk_price_dialog().getAsk_recommend());
		}
    }
    
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Only the rotation timer stops when the view goes away; onDestroy removes the remaining
        // handler messages.
        handler.removeMessages(AD_PLAYER);
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Anonymous users never see the tip: it is hidden and its chronometer stopped on every
        // resume.
        if (SharedPreferencesManager.getInstance().isAnony(getActivity()) && tip_layout != null)
        {
            tip_layout.setVisibility(View.GONE);
            if (tip_tv != null)
            {
                tip_tv.stop();
            }
        }
    }

    /**
     * Every registered action leads to the same request message; the handler's isConnectingFlag
     * check merges bursts into one request.
     */
    class CustomReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(CHANGE_CITY_MESSAGE_KEY))
            {

                handler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_GETDATA_REQUEST);

            }
            else if (intent.getAction().equals(HOME_ORDER_TIP_MESSAGE_KEY))
            {
                handler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_GETDATA_REQUEST);
            }
            else if (intent.getAction().equals(REFRESH_BARGAIN_ORDER_MESSAGE_KEY))
            {

                handler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_GETDATA_REQUEST);

            }
        }
    }

    /**
     * Registered separately for the order-status action and also turns it into a request message.
     */
    class RefreshBargainOrderStatusReceiver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(REFRESH_BARGAIN_ORDER_STATUS_MESSAGE_KEY))
            {
                handler.sendEmptyMessage(HANDLER_MESSAGE_HTTP_GETDATA_REQUEST);       
            }
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

    }

    /**
     * Grid adapter for the quick-entry buttons; it holds the list passed in, which may include
     * padding entries with defaultType -1.
     */
    private class TableAdapter extends BaseAdapter
    {
        private ArrayList<IndexBtnListBean> mData;
        private LayoutInflater layoutInflater;
        private Context context;

        public TableAdapter(Context context, ArrayList<IndexBtnListBean> data)
        {
            this.context = context;
            this.layoutInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        @Override
        public int getCount()
        {
            // A null list counts as empty, so the grid shows no cells rather than failing.
            return mData != null ? mData.size() : 0;
        }

        @Override
        public Object getItem(int i)
        {
            return mData.get(i);
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        public ArrayList<IndexBtnListBean> getData()
        {
            return mData;
        }

        public void setData(ArrayList<IndexBtnListBean> data)
        {
            this.mData = data;
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup)
        {
            // A new cell view is inflated on every call instead of reusing view, so each call also
            // starts a fresh image load.
            view = layoutInflater.inflate(R.layout.index_btn_table_item, null);
            ImageView logo = (ImageView) view.findViewById(R.id.logo);
            TextView contentTV = (TextView) view.findViewById(R.id.contentTV);
            // Padding entries show the default icon and placeholder text instead of loading an
            // image.
            if (-1 == mData.get(i).getDefaultType())
            {
                logo.setBackgroundResource(R.drawable.index_btn_default);
                contentTV.setText("建设中");
            }
            else
            {
            	loadImage(mData.get(i).getBtn_img(), mData.get(i).getBtn_md5(), logo);
                contentTV.setText(mData.get(i).getBtn_title());
            }

            return view;
        }
    }
    


    /**
     * Each time the page becomes visible it logs INDEX_OPEN and reports exposure for every button,
     * so exposure repeats per visit, not per load.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
        {
            PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_OPEN");
            if (mData != null&&mData.getBtn_lists()!=null)
            {
                for (IndexBtnListBean indexBtnListBean : mData.getBtn_lists())
                {
                    Util.httpAdExposureFun(indexBtnListBean.getExposure_url(), getContext());
                }
            }
        }
    }

    /**
     * The image loader receives the URL, this class name and the md5; its callback makes the view
     * visible and sets the drawable.
     */
    private void loadImage(String url, String md5, final ImageView imageView) {
		
        ((SosocarApplication) getActivity().getApplication()).getAsyncImageLoader().loadDrawable(url, getClass().getName(), md5, new AsyncImageLoader.ImageCallback()
        		 {
                     public void imageLoaded(Drawable imageDrawable)
                     {
                         imageView.setVisibility(View.VISIBLE);
                         imageView.setImageDrawable(imageDrawable);
                     }
                 });
	}
    
    /**
     * Shows the floating ad from the first entry of the index suspension list. The view is first
     * reset to hidden with no click handler or tag, so a load without an ad, or with a blank image
     * URL, leaves it hidden.
     */
    private void showPopupAd() {
        if (null != mView)
        {
            mView.findViewById(R.id.popup_ad_rl).setVisibility(View.GONE);
            mView.findViewById(R.id.popup_ad_rl).setOnClickListener(null);
            mView.findViewById(R.id.popup_ad_rl).setTag(null);

            if (null != mData && mData.getIndexSuspension() != null && mData.getIndexSuspension().getAd_list() != null && !mData.getIndexSuspension().getAd_list().isEmpty())
            {
                // Only the first ad is used; the bean is stored as the view tag so the click
                // handler reads it back from the view.
                AdvInfoBean advInfoBean = mData.getIndexSuspension().getAd_list().get(0);
            
                mView.findViewById(R.id.popup_ad_rl).setTag(advInfoBean);
                if (!StringUtils.isNotBlank(advInfoBean.getImg_url()))
                {
                    mView.findViewById(R.id.popup_ad_rl).setVisibility(View.GONE);
                }
                else
                {
                    // Exposure is reported as soon as a non-blank image URL exists, before the
                    // image has loaded.
                    Util.httpAdExposureFun(advInfoBean.getExposure_url(), getContext());
                    mView.findViewById(R.id.popup_ad_rl).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            AdvInfoBean adInfo = (AdvInfoBean) view.getTag();

                            if (null != adInfo && StringUtils.isNotBlank(adInfo.getUrl()))
                            {
                                SchemeCenterActivity.startScheme(getContext(), adInfo.getUrl(),adInfo.isNeed_login());
                                Util.httpStatistic(adInfo.getSource_id(), "", "", false, getContext());
                                Util.httpAdClickFun(adInfo.getClick_url(), getContext());
                            }
                        }
                    });

                    mView.findViewById(R.id.popup_ad_close_view).setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            mView.findViewById(R.id.popup_ad_rl).setVisibility(View.GONE);
                        }
                    });
                    // The ad becomes visible only once Glide has the image ready; returning false
                    // lets Glide still place the image into the view.
                    Glide.with(getContext()).load(advInfoBean.getImg_url()).listener(new RequestListener<String, GlideDrawable>() {

						@Override
						public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
							return false;
						}

						@Override
						public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache,boolean isFirstResource) {
							mView.findViewById(R.id.popup_ad_rl).setVisibility(View.VISIBLE);							
							return false;
						}
					}).dontAnimate().into((ImageView) mView.findViewById(R.id.popup_ad_iv));
                   
                }
            }
            else
            {
                mView.findViewById(R.id.popup_ad_rl).setVisibility(View.GONE);
            }
        }
    }
    

    /**
     * banner view viewpagerAdapter
     */
    private class AdAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Real ads only; the looping pager maps its larger position range onto these indexes.
         */
        private List<HomeBean.AdBean> mData = null;

        public AdAdapter(List<HomeBean.AdBean> data)
        {
            // Uses the child fragment manager, so the banner page fragments belong to this
            // fragment.
            super(getChildFragmentManager());
            mData = data;
        }

        @Override
        public Fragment getItem(int position)
        {
        	// Converts the looping pager position into an index into mData before building the
        	// page.
        	int toRealPosition = LoopViewPager.toRealPosition(position, getCount());
            Fragment fragment = null;
            Bundle bundle = new Bundle();
            bundle.putString("src", mData.get(toRealPosition).getImg_url());
            bundle.putString("url", mData.get(toRealPosition).getUrl());
            bundle.putString("title", mData.get(toRealPosition).getTitle());
            bundle.putString("content", mData.get(toRealPosition).getContent());
            bundle.putBoolean("need_login", mData.get(toRealPosition).isNeed_login());
            bundle.putString("source_id", mData.get(toRealPosition).getSource_id());
            bundle.putString("source_url", mData.get(toRealPosition).getSource_url());
            bundle.putInt("isad", mData.get(toRealPosition).getIsAd());//0不是广告 1是广告
            
            bundle.putStringArrayList("click_url", mData.get(toRealPosition).getClick_url());
            // Each page is a new BannerFragment built from the ad's fields in the bundle.
            fragment = Fragment.instantiate(getActivity(), BannerFragment.class.getName(), bundle);
            return fragment;
        }

        public void setData(List<HomeBean.AdBean> data)
        {
            this.mData = data;
        }

        public HomeBean.AdBean getPositionData(int position)
        {
            // A null or empty list gives null, which the page listener checks before reporting
            // exposure.
            return null != mData && !mData.isEmpty() ? mData.get(position) : null;
        }

        @Override
        public int getCount()
        {
            return mData != null ? mData.size() : 0;
        }
    }

    // 猜你喜欢车系
    private void initGuessSeriesView()
    {
        // Rebuilds the "guess you like" row from scratch on each call; mData must be non-null,
        // which initViewWithData ensures.
        if (mData.getUser_click_series() == null || mData.getUser_click_series().isEmpty())
        {
            guess_series_layout.setVisibility(View.GONE);
        }
        else
        {
            guess_series_content_layout.removeAllViews();
            for(GuessSeriesBean hs_bean : mData.getUser_click_series()) {
            	
            	RelativeLayout layout = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_guess_series_item, null);
            	ImageView logo = (ImageView) layout.findViewById(R.id.logo);
            	TextView series_name_tv = (TextView) layout.findViewById(R.id.series_name_tv);
            	Glide.with(getContext()).load(hs_bean.getPic()).placeholder(R.drawable.default_car_logo).dontAnimate().into(logo);
            	series_name_tv.setText(hs_bean.getName());
            	layout.setTag(hs_bean);
            	layout.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						GuessSeriesBean bean = (GuessSeriesBean) view.getTag();
						// A non-blank source URL is opened as a scheme link; otherwise a series
						// screen opens, chosen by ABUtil.isSeriesFlow, with id, name and logo.
						// Statistics, click report and the event are sent in both cases.
						if (StringUtils.isNotBlank(bean.getSource_url())) {
							SchemeCenterActivity.startScheme(getActivity(), bean.getSource_url(), bean.isNeed_login());
						}else {
							Intent intent = new Intent();
							if (ABUtil.isSeriesFlow(getActivity())) {
								intent.setClass(getActivity(), SeriesMainActivity.class);
							}else {
								intent.setClass(getActivity(), SeriesActivity.class);
							}
							intent.putExtra("series_id", bean.getId());
							intent.putExtra("series_name", bean.getName());
							intent.putExtra("logo", bean.getPic());
							startActivity(intent);
						}
						Util.httpStatistic(bean.getSource_id(), "", "", false, getActivity());
						Util.httpAdClickFun(bean.getClick_url(), getActivity());
						PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_GUSEE");
					}
				});
            	
            	// Entries with isAd 1 show the ad label and report exposure; all others hide the
            	// label.
            	if (1 == hs_bean.getIsAd())
                {
                    layout.findViewById(R.id.adv_lable).setVisibility(View.VISIBLE);
                    Util.httpAdExposureFun(hs_bean.getExposure_url(), getContext());
                }
                else
                {
                	layout.findViewById(R.id.adv_lable).setVisibility(View.GONE);
                }
            	guess_series_content_layout.addView(layout);
            }

            guess_series_layout.setVisibility(View.VISIBLE);

        }
    }
    
    private LinearLayout news_recommend_content_layout;
    private View news_recommend_layout;
    /**
     * 初始新闻推荐
     */
    private void initNewsRecommendView(){
    	// Old rows are removed before the empty check, so a load without news leaves the section
    	// hidden and empty.
    	news_recommend_content_layout.removeAllViews();
    	if (null == mData || null == mData.getAecs() || mData.getAecs().getAdList().isEmpty()) {
    		news_recommend_layout.setVisibility(View.GONE);
			return;
		}
    	
    	int i=1;
    	for(HomeBean.AdBean aecsBean: mData.getAecs().getAdList()) {
    		LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.home_news_recommend_item, null);
    		TextView numberTV = (TextView) layout.findViewById(R.id.number_tv);
    		TextView news_content_tv = (TextView) layout.findViewById(R.id.news_content_tv);
    		// Rows are numbered from 1; the click handler reads this number back to name its
    		// event, so the second row logs HOTSPOT2_CLICK.
    		numberTV.setText("" + i);
    		news_content_tv.setText(aecsBean.getContent());
    		layout.setTag(aecsBean);
    		layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View view) {
					AdBean bean = (AdBean) view.getTag();
					if (bean != null) {
						SchemeCenterActivity.startScheme(getActivity(), bean.getSource_url(), bean.isNeed_login());
						Util.httpStatistic(bean.getSource_id(), "", "", false, getActivity());
						Util.httpAdClickFun(bean.getClick_url(), getActivity());
					}
					TextView tv = (TextView) view.findViewById(R.id.number_tv);
					if (tv != null&&StringUtils.isNotBlank(tv.getText().toString())) {
						PartnerManager.getInstance().umengEvent(getActivity(), "HOTSPOT"+tv.getText().toString()+"_CLICK");
					}
				}
			});
    		news_recommend_content_layout.addView(layout);
    		Util.httpAdExposureFun(aecsBean.getExposure_url(), getContext());
    		i++;
    	}
    	
    	news_recommend_layout.setVisibility(View.VISIBLE);
    	
    }
    
    /**
     * Uses only the first entry of main_ad_01_list; a missing list or blank image URL hides the
     * block and removes its click handler.
     */
    private void initSingleAd() {
		View layout = mHeaderView.findViewById(R.id.single_ad_layout);
		if (null == mData || null == mData.getMain_ad_01_list() || mData.getMain_ad_01_list().isEmpty() || !StringUtils.isNotBlank(mData.getMain_ad_01_list().get(0).getImg_url())) {
			layout.setOnClickListener(null);
			layout.setVisibility(View.GONE);
			return;
		}
		
		Glide.with(getContext()).load(mData.getMain_ad_01_list().get(0).getImg_url()).dontAnimate().into((ImageView) mHeaderView.findViewById(R.id.single_ad_img_iv));			
		layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {

				// The click reads mData at tap time, so after a refresh it opens the newest first
				// entry.
				SchemeCenterActivity.startScheme(getActivity(), mData.getMain_ad_01_list().get(0).getSource_url(), mData.getMain_ad_01_list().get(0).isNeed_login());
				Util.httpStatistic(mData.getMain_ad_01_list().get(0).getSource_id(), "", "",false, getActivity());
				Util.httpAdClickFun(mData.getMain_ad_01_list().get(0).getClick_url(), getActivity());
			}
		});
        Util.httpAdExposureFun(mData.getMain_ad_01_list().get(0).getExposure_url(), getContext());
		layout.setVisibility(View.VISIBLE);
	}
    
    /**
     * Builds the filter menu in rows of four slots, one row per started group of four entries,
     * with the last slot used as the "more conditions" entry; empty data hides the menu.
     */
    private void initSelectCarMenu() {
		if (null == mData || null ==mData.getSelect_car_menu() || mData.getSelect_car_menu().isEmpty()) {
			ll_select_car_menu.setVisibility(View.GONE);
			return;
		}
		ll_select_car_menu_root.removeAllViews();
		// i advances by 4 so each pass inflates one row and fills its slots with entries i to i +
		// 3.
		for (int i = 0; i < mData.getSelect_car_menu().size(); i+=4) {
			View convertView =LayoutInflater.from(getActivity()).inflate(R.layout.select_car_menu_item_layout, null);
			 for (int j = 0; j < 4; j++) {
				 // The test is true once i + j >= size - 1. With 3 entries: slots 0 and 1 show
				 // entries 0 and 1, and at j = 2 the test holds, slot 2 becomes the "more" entry
				 // and the row loop stops. With 5 entries: row one shows entries 0 to 3, row two's
				 // slot 0 becomes the "more" entry.
				 if (!(mData.getSelect_car_menu().size()-1>(i+j))) {
					 // the slot after the shown items becomes the "more conditions" entry
					 switch (j) {
					case 0:
						TextView item0= (TextView) convertView.findViewById(R.id.item0);
						item0.setText("更多条件");
						Util.addRightImageBySpannable2(item0,getActivity().getResources().getDrawable(R.drawable.ic_arrow_right_blue),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density));
						item0.setTextColor(getActivity().getResources().getColor(R.color.blue_color_word_link_normal));
						// A null tag makes goGlobalCondition open the full condition screen
						// instead of a result list.
						item0.setTag(null);
						item0.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								goGlobalCondition((SelectCarMenuBean)v.getTag());
							}
						});
						break;
					case 1:
						TextView item1= (TextView) convertView.findViewById(R.id.item1);
						item1.setText("更多条件");
						Util.addRightImageBySpannable2(item1,getActivity().getResources().getDrawable(R.drawable.ic_arrow_right_blue),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density));
						item1.setTextColor(getActivity().getResources().getColor(R.color.blue_color_word_link_normal));
						item1.setTag(null);
						item1.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								goGlobalCondition((SelectCarMenuBean)v.getTag());
							}
						});
						break;
					case 2:
						 TextView item2= (TextView) convertView.findViewById(R.id.item2);
						item2.setText("更多条件");
						Util.addRightImageBySpannable2(item2,getActivity().getResources().getDrawable(R.drawable.ic_arrow_right_blue),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density));
						item2.setTextColor(getActivity().getResources().getColor(R.color.blue_color_word_link_normal));
						item2.setTag(null);
						item2.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								goGlobalCondition((SelectCarMenuBean)v.getTag());

							}
						});
						break;
					case 3:
						 TextView item3= (TextView) convertView.findViewById(R.id.item3);
						item3.setText("更多条件");
						Util.addRightImageBySpannable2(item3,getActivity().getResources().getDrawable(R.drawable.ic_arrow_right_blue),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density),Util.dipTopx(13, getActivity().getResources().getDisplayMetrics().density));
						item3.setTextColor(getActivity().getResources().getColor(R.color.blue_color_word_link_normal));
						item3.setTag(null);
						item3.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								goGlobalCondition((SelectCarMenuBean)v.getTag());

							}
						});
						break;
					}
					break;
				}
				switch (j) {
				case 0:
					TextView item0= (TextView) convertView.findViewById(R.id.item0);
					item0.setText(mData.getSelect_car_menu().get(i+j).getName());
					item0.setTag(mData.getSelect_car_menu().get(i+j));
					item0.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goGlobalCondition((SelectCarMenuBean)v.getTag());
						}
					});
					break;
				case 1:
					TextView item1= (TextView) convertView.findViewById(R.id.item1);
					item1.setText(mData.getSelect_car_menu().get(i+j).getName());
					item1.setTag(mData.getSelect_car_menu().get(i+j));
					item1.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goGlobalCondition((SelectCarMenuBean)v.getTag());
						}
					});
					break;
				case 2:
					 TextView item2= (TextView) convertView.findViewById(R.id.item2);
					item2.setText(mData.getSelect_car_menu().get(i+j).getName());
					item2.setTag(mData.getSelect_car_menu().get(i+j));
					item2.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goGlobalCondition((SelectCarMenuBean)v.getTag());

						}
					});
					break;
				case 3:
					 TextView item3= (TextView) convertView.findViewById(R.id.item3);
					item3.setText(mData.getSelect_car_menu().get(i+j).getName());
					item3.setTag(mData.getSelect_car_menu().get(i+j));
					item3.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							goGlobalCondition((SelectCarMenuBean)v.getTag());

						}
					});
					break;
				}
			  }
			 ll_select_car_menu_root.addView(convertView);
		}
		ll_select_car_menu.setVisibility(View.VISIBLE);
	}
    
/**
 * A real menu entry opens the result list for its URL when the URL is non-blank and logs
 * INDEX_CONDITION; a null entry, the "more" slot, opens the condition screen and logs
 * INDEX_CONDITION_MORE.
 */
private void goGlobalCondition(final SelectCarMenuBean selectCarMenuBean) {
	if (selectCarMenuBean != null) {
		if (StringUtils.isNotBlank(selectCarMenuBean.getUrl())) {
			Intent it = new Intent(getContext(), ChooseCarResultActivity.class);
			it.putExtra("find_url", selectCarMenuBean.getUrl());
			startActivity(it);
		}
		PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_CONDITION");
	}else {
		Intent intent = new Intent(getActivity(), ChooseCarConditionActivity.class);
		startActivity(intent);
		PartnerManager.getInstance().umengEvent(getActivity(), "INDEX_CONDITION_MORE");
	}
}
    /**
     * Rebuilds the side-bar index from the brand group keys; no brands leaves the current index in
     * place.
     */
    private void initSideBar() {

        if (null == mData || null == mData.getBrands() || mData.getBrands().isEmpty()) {
			return;
		}
        ArrayList<String> sBarDataList =new  ArrayList<String>();
        
        // The early return above guarantees a non-empty brand list, so the else branch runs for
        // each key: a case-insensitive earlier match is removed and the key appended. Keys A, B, a
        // give [B, a].
        for (int i = 0; i <mData.getBrands().size(); i++) {
        	if (mData.getBrands().isEmpty())
            {
				sBarDataList.add(mData.getBrands().get(i).getKey());
            }else {
            	for (int j = 0; j < sBarDataList.size(); j++) {
            		if (StringUtils.equalsIgnoreCase(sBarDataList.get(j), mData.getBrands().get(i).getKey())) {
						sBarDataList.remove(j);
					}
				}
            	sBarDataList.add(mData.getBrands().get(i).getKey());
            }
		}
        
        if (sBarDataList.isEmpty()) {
			return;
		}
        // Index 0 is '*' and each following slot is the first character of a key, so [B, a]
        // becomes '*', 'B', 'a'.
        char[] sBarData = new char[sBarDataList.size() + 1];
        sBarData[0] = '*';
        for (int i = 0; i < sBarDataList.size(); i++)
        {
            sBarData[i + 1] = sBarDataList.get(i).charAt(0);
        }
        if (sideBar != null)
        {
            sideBar.setBar(sBarData);
        }
    }


	
}
