/*
 * Runs a search screen with three tabs (car series, news items and discussions) that share one
 * input box, a tab-selector popup and one main-thread Handler. onCreate wires each tab's ListView
 * with its header and footer, restores the hot-series and series-history lists from private files,
 * picks the starting tab from the intent, and then posts a message that fetches the news-tab
 * header data and the discussion ad. Car-series search queries the local database on every text
 * change, while news and discussion searches are POST requests started by the keyboard's search
 * action and paged by appending results when the list is scrolled to its end. Network callbacks
 * fill the shared lists and then send Handler messages whose cases refresh adapters, footers,
 * empty-state texts and ad headers. Every request carries one per-instance tag, so onDestroy can
 * cancel them all before it drops the Handler.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.AdBanner;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.HotSeriesBean;
import cn.com.nordedor.autoexpert.beans.InformationSearchListBaseBean;
import cn.com.nordedor.autoexpert.beans.MyDiscussListBean;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.beans.QueryCarSeriesBean;
import cn.com.nordedor.autoexpert.beans.TopicTypeDataBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.discuss.MyDiscussListAdapter;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.AboutThemeListActivity;
import cn.com.nordedor.autoexpert.news.InformationCarouselFragment;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.InformationListAdapter;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.ThemeDetailActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.db.DBHelper;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.FlowLayout;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerListener;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.CoverEmptyVideo;
import cn.com.nordedor.autoexpert.widget.loopingviewpager.LoopViewPager;
import cn.com.nordedor.autoexpert.widget.viewpageindicator.CirclePageIndicator;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 查询车系列表的页面
 */
public class QueryCarSeriesActivity extends SubPageFragmentActivity {
    /**
     * Built in onCreate from the class name plus the current time, so each instance tags its own
     * requests and onDestroy cancels only those and not requests from another screen.
     */
    private String sVolleyTag = "";
    // 查询车辆
    public static final int INDEX_QUERY_CAR = 0;
    // 查询资讯
    public static final int INDEX_QUERY_INFORMATION = 1;
    /**
     * 查询讨论
     */
    public static final int INDEX_QUERY_DISCUSS = 2;

    // 车系列表
    private List<QueryCarSeriesBean> list = new ArrayList<QueryCarSeriesBean>();
    // 历史列表
    private List<QueryCarSeriesBean> historyList = new ArrayList<QueryCarSeriesBean>();
    // 热门车系
    private List<HotSeriesBean> hotSeriesList = new ArrayList<HotSeriesBean>();

    // 讨论列表
    private List<MyDiscussListBean.DiscussListDataBean> discuss_data = new ArrayList<MyDiscussListBean.DiscussListDataBean>();

    // footerview 讨论
    private LinearLayout mFooterView = null;
    // 讨论footerview布局
    private RelativeLayout mFooterViewLayout = null;
    // 最后获的的时间
    private String lasttime = "";

    /**
     * Page size for discussion results: a response with fewer than 30 items marks the discussion
     * list as ended, and getPage divides the current row count by this value to find how many
     * pages are loaded.
     */
    private int limit = 30;

    /**
     * Number of discussion pages already loaded, recomputed by getPage before every discussion
     * request; an append asks the server for this value plus one.
     */
    private int page = 0;

    /**
     * Car-series list; the header inflated from query_series_header_layout sits above its rows, so
     * the click handler indexes list by row id rather than by position.
     */
    private ListView listView;

    // 车系list适配器
    private QueryCarSeriesAdapter adapter;

    // headerview 车系
    private View queryHeaderView = null;
    /**
     * Block holding the hot-series tags and the history label; it is visible only while the input
     * is blank, and addHistoryList checks this visibility to decide whether list currently shows
     * history.
     */
    private LinearLayout hotheaderView = null;

    /**
     * Looked up only when the hot-series file yields entries, so it stays null otherwise and
     * initHotSeries must not be called in that case.
     */
    private FlowLayout hotSeriesFlowLayout = null;

    /**
     * Label shown above the history rows; haveHistory toggles it from the size of historyList.
     */
    private TextView historySearchText = null;

    /**
     * Hidden when hotSeriesList is still empty after the cached file has been read.
     */
    private LinearLayout hotSeriesLayout = null;

    /**
     * Created in onCreate on the main thread; network callbacks and the carousel timer post to it,
     * and onDestroy clears its queue and sets it to null.
     */
    private Handler handler;
    // 查询车系结果
    private static final int HANDLER_MESSAGE_QUERY_CAR_RESULT = 1000;
    // 查询讨论初始
    private static final int HANDLER_MESSAGE_QUERY_DISCUSS_RESULT_INITIAL = 1001;
    // 查询讨论添加
    private static final int HANDLER_MESSAGE_QUERY_DISCUSS_RESULT_ADD = 1002;
    // 查询资讯初始
    private static final int HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_INITIAL = 1003;
    // 查询资讯添加
    private static final int HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_ADD = 1004;
    // 查询
    private static final int HANDLER_MESSAGE_QUERY_FORWARD = 1014;

    /**
     * Error codes: the INIT variants only dismiss the progress dialog, while the ADD variants
     * restore the footer text and clear the loading flag so a failed page can be requested again.
     */
    private static final int HANDLER_MESSAGE_QUERY_INFOMATION_INIT_HTTP_ERROR = 1012;
    private static final int HANDLER_MESSAGE_QUERY_DISCUSS_ADD_HTTP_ERROR = 1011;
    private static final int HANDLER_MESSAGE_QUERY_INFOMATION_ADD_HTTP_ERROR = 1013;
    private static final int HANDLER_MESSAGE_QUERY_DISCUSS_INIT_HTTP_ERROR = 1010;
    /**
     * Self-rescheduling tick for the news carousel; each tick removes queued copies of itself
     * before moving the pager and posting the next tick.
     */
    private static final int HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER = 1015;

    /**
     * Flag for discuss_search and infomation_search meaning a first page: the progress dialog is
     * shown, no page parameter is sent, and the results replace the list.
     */
    private static final int GET_DATA_INIT = 0;

    /**
     * Flag meaning an append: the request sends page = loaded pages + 1 and the results are added
     * to the end of the list.
     */
    private static final int GET_DATA_ADD = 1;

    // 车系结果或暂无数据
    private TextView noDataTV;

    // 讨论结果或暂无数据
    private TextView noDataTV_discuss;
    // 资讯结果或暂无数据
    private TextView noDataTV_infomation;
    /**
     * 讨论
     */
    private LinearLayout discuss_layout;

    /**
     * 车系
     */
    private LinearLayout series_layout;

    // 资讯listView
    private ListView infomation_list;
    /**
     * 资讯
     */
    private LinearLayout infomation_layout;

    /**
     * 讨论list
     */
    private ListView discuss_list;
    /**
     * 资讯footerview
     */
    private LinearLayout mFooterViewInfomation = null;
    private RelativeLayout mFooterViewLayoutInfomation = null;

    private TextView mFooterViewText;
    private TextView mFooterViewTextInfomation;
    private ProgressBar mFooterViewProgress;
    private ProgressBar mFooterViewProgressInfomation;

    /**
     * True while a discussion append is in flight; set by addMoreData and cleared by the ADD and
     * ADD_HTTP_ERROR messages, so scrolling or tapping the footer cannot start a second request
     * meanwhile.
     */
    private boolean isMoreingFlag;
    /**
     * Same loading guard for the news list, set by addMoreDataInfomation and cleared by the news
     * ADD messages or by an empty append response.
     */
    private boolean isMoreingFlagInfomation;

    /**
     * Set by each discussion response when it holds fewer than limit items; it stops auto-loading
     * and hides the footer on the next scroll or result message.
     */
    private boolean isDataEnd;
    /**
     * Set by each news response when it holds fewer than limitInfomation flows, or none at all.
     */
    private boolean isDataEndInfomation;
    /**
     * 讨论适配器
     */
    private MyDiscussListAdapter discuss_adapter;

    // 资讯适配器
    private InformationListAdapter adapterInfomation = null;
    // 资讯数据
    private List<MyFollowBean.MyFollowItem> dataListInfomation = null;

    /**
     * Keyword of the last news search started from the input or a tag; addMoreDataInfomation pages
     * with it and does nothing while it is blank.
     */
    private String infomationQueryKeyword = "";
    /**
     * Page size for news results; a response with fewer than 20 flows ends paging.
     */
    private int limitInfomation = 20;
    private int pageInfomation = 0;
    /**
     * Keyword of the last discussion search, kept so appended pages repeat that search even if the
     * input text has changed since.
     */
    private String discuss_query_key;
    /**
     * Current input while the discussion tab is active; passed as defaultText when the user taps
     * the prompt to start a new discussion.
     */
    private String discuss_text;

    private FlowLayout hotInformationFlowLayout = null;

    /**
     * Tab labels indexed by the INDEX_QUERY_* constants, so every index passed to
     * selectSpeciesFun, including one from the intent, must be 0, 1 or 2.
     */
    private String selectSpeciesItem[] = new String[] {"车系", "资讯", "讨论"};
    /**
     * Created on the first popup show and reused afterwards; onDestroy drops the reference.
     */
    private PopupWindow mPopupWindow = null;

    // 输入内容删除按钮
    private View inputTextDelete;
    /**
     * Shows the current tab's label and opens the tab-selector popup when tapped.
     */
    private TextView selectSpeciesTV;

    private View hotInformationLL;
    private View informationHistoryLL;
    private FlowLayout informationHistoryFlowLayout;

    private LoopViewPager informationCarouselVP;
    private InformationCarouselAdapter informationCarouselAdapter;
    private CirclePageIndicator informationCarouselCPI;
    private View informationCarouselLayout;

    private EditText searchView;

    // 搜索广告
    private AdBanner mAdBannerData;

    private AdBanner mAdBannerData2;

    private Banner seriesAdBanner;

    private Banner seriesAdBanner2;

    /**
     * Set on the first text change so that the two car-tab ad areas are hidden once and stay
     * hidden while the user types.
     */
    private boolean adIsCloseShowed = false;

    private View discussHeaderView = null;

    private View informationHeaderView = null;

    /**
     * Banner page delay in milliseconds for the first car-tab ad, replaced by the ad's
     * time_interval when that value is positive.
     */
    private int adChangeTime = 3000;
    private int adChangeTime2 = 3000;

    private Banner discussAdBanner;

    private AdBanner mDiscussionsAdData;

    /**
     * Set after any news search response; from then on configInformationHeader and
     * initAdInformation hide the ads, hot tags, history and carousel shown before searching.
     */
    private boolean isInformationSearched = false;

    // 资讯搜索广告
    private AdBanner mInformationAdData;
    private AdBanner mInformationAdData2;

    private Banner infomationAdBanner;
    private Banner infomationAdBanner2;

    private int informationAdChangeTime = 3000;
    private int informationAdChangeTime2 = 3000;

    /**
     * Replaced by infomationSearchList only when the response carries a non-empty carousel; read
     * by InformationCarouselAdapter for each page.
     */
    private List<InformationSearchListBaseBean.CarouselDataBean> mInformationCarouselData;

    private View InformationAboutThemeLL;
    private View InformationAbout3ThemeLL;
    private View InformationMoreThemeRL;
    private LinearLayout InformationAbout3ThemeRootLL;
    private View InformationSearchTitle;
    /**
     * At most this many related-topic items are listed; when there are more, the "more" link is
     * shown instead.
     */
    private int informationAboutThemeLimit = 3;

    /**
     * Delay in milliseconds between automatic carousel page changes, and before autoplay resumes
     * after a touch ends.
     */
    private int informationCarouselChangeTime = 3000;

    private int discussionsAdChangeTime = 3000;

    /**
     * Set after any discussion search response; configDiscussionsAd then keeps the discussion ad
     * hidden.
     */
    private boolean isDiscussionsSearched = false;

    /**
     * Optional prefilled search text from the intent; appended to the input in onCreate.
     */
    private String source_title;

    private String source_id;

    /**
     * Optional link from the intent; the search action opens it instead of searching as long as
     * the prefilled title has not been edited.
     */
    private String source_url;

    private boolean need_login;

    /**
     * Becomes true on the first edit made while the text still equals source_title; from then on
     * the search action runs a normal search instead of opening source_url.
     */
    private boolean bSourceTitleChanged = false;

    /**
     * Shown for first-page searches and tag taps; dismissed by successful responses and by the
     * INIT error messages.
     */
    private CustomProgressDialog progressDialog;

    private List<HotSeriesBean> mInformationHotData;

    private List<InformationSearchListBaseBean.HistoryDataBean> mInformationHistoryData;

    private List<TopicTypeDataBean> mInformationTopicTypeData;

    private TextView title;

    private View line;

    private View finishView;

    /**
     * Intent extra with the starting tab index; when absent the car-series tab is used.
     */
    public static final String INTENT_KEY_SELECTED_ITEM = "selected_item";

    public static final String INTENT_KEY_TITLE = "title";
    public static final String INTENT_KEY_SOURCE_ID = "source_id";
    public static final String INTENT_KEY_SOURCE_URL = "source_url";
    // 是否需要登陆
    public static final String INTENT_KEY_NEED_LOGIN = "need_login";

    /**
     * 当前选中的tab的index
     */
    private int index;

    // 资讯轮播适配器
    private class InformationCarouselAdapter extends FragmentStatePagerAdapter {

        /**
         * Uses the activity's support fragment manager; initCarouselInformation builds a new
         * adapter each time it runs with data.
         */
        public InformationCarouselAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            // Converts the looping pager's position into an index within mInformationCarouselData
            // before reading that item's fields.
            int real_position = LoopViewPager.toRealPosition(position, getCount());
            Bundle bundle = new Bundle();
            bundle.putString("id", mInformationCarouselData.get(real_position).getId());
            bundle.putString("type", mInformationCarouselData.get(real_position).getType());
            bundle.putString("title", mInformationCarouselData.get(real_position).getTitle());
            bundle.putString("desc", mInformationCarouselData.get(real_position).getDesc());
            bundle.putString("pic", mInformationCarouselData.get(real_position).getPic());
            bundle.putString("level", mInformationCarouselData.get(real_position).getLevel());
            bundle.putString("status", mInformationCarouselData.get(real_position).getStatus());
            bundle.putString("subscribe_cnt", mInformationCarouselData.get(real_position).getSubscribe_cnt());

            // Each page is a fresh InformationCarouselFragment whose arguments carry the item's
            // eight fields as strings under fixed keys.
            return Fragment.instantiate(QueryCarSeriesActivity.this, InformationCarouselFragment.class.getName(), bundle);
        }

        @Override
        public int getCount() {
            // Returns zero when no carousel data has arrived, which both initCarouselInformation
            // and the timer check before acting.
            return mInformationCarouselData != null ? mInformationCarouselData.size() : 0;
        }
    }

    // 轮播的下一页index，到末尾时回到0
    private int nextInformationCarouselItem() {
        // Starts at 0, so an absent or empty adapter also yields page 0. Example with 3 pages:
        // current item 1 gives 2 <= 2, so 2 is returned; current item 2 gives 3 <= 2, which fails,
        // so 0 is returned.
        int next_item = 0;
        if (informationCarouselAdapter != null && informationCarouselAdapter.getCount() > 0) {
            int now_item = informationCarouselVP.getCurrentItem();
            if (now_item + 1 <= informationCarouselAdapter.getCount() - 1) {
                next_item = now_item + 1;
            }
        }
        return next_item;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Tag must be set before any request is queued, since every request in this class is added
        // with it.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.query_car_series);
        setSlidingMenu(0);
        progressDialog = new CustomProgressDialog(QueryCarSeriesActivity.this);

        setTitle("");
        // Reads the optional prefill and link extras; need_login defaults to false when the extra
        // is missing.
        source_title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        source_id = getIntent().getStringExtra(INTENT_KEY_SOURCE_ID);
        source_url = getIntent().getStringExtra(INTENT_KEY_SOURCE_URL);
        need_login = getIntent().getBooleanExtra(INTENT_KEY_NEED_LOGIN, false);

        // The three tab containers; selectSpeciesFun makes exactly one of them visible.
        series_layout = (LinearLayout) this.findViewById(R.id.series);// 车系id
        discuss_layout = (LinearLayout) this.findViewById(R.id.discuss);// 讨论id
        infomation_layout = (LinearLayout) this.findViewById(R.id.infomation);// 资讯id

        noDataTV = (TextView) this.findViewById(R.id.noData);
        noDataTV_discuss = (TextView) this.findViewById(R.id.noData_discuss);
        noDataTV_infomation = (TextView) this.findViewById(R.id.noData_infomation);

        // Must run before the hot-series check below, because that check reads the list this call
        // fills from the cached file; a missing file leaves the list empty.
        unhotSeriesSerializable();


        // Inflated without a parent because it is attached to the list as a header view.
        queryHeaderView = LayoutInflater.from(this).inflate(
                R.layout.query_series_header_layout, null);
        hotheaderView = (LinearLayout) queryHeaderView
                .findViewById(R.id.querySeriesHeaderLayout);

        hotSeriesLayout = (LinearLayout) queryHeaderView
                .findViewById(R.id.hotSeriesLayout);

        // 车系listView
        listView = (ListView) this.findViewById(R.id.list);
        // Builds the hot-series tags only when the cached file gave entries; otherwise the whole
        // hot-series block is hidden.
        if (!hotSeriesList.isEmpty()) {
            hotSeriesFlowLayout = (FlowLayout) queryHeaderView
                    .findViewById(R.id.flowLayout);

            initHotSeries();
            hotSeriesLayout.setVisibility(View.VISIBLE);
        } else {
            hotSeriesLayout.setVisibility(View.GONE);
        }
        // Loads saved history before it is copied into list, so the blank-input state starts by
        // showing history rows under the history label.
        unQueryHistorySerializable();
        historySearchText = (TextView) queryHeaderView
                .findViewById(R.id.historySearchText);
        list.addAll(historyList);
        haveHistory();
        // Header added before setAdapter, which older Android versions require for ListView header
        // views.
        listView.addHeaderView(queryHeaderView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long id) {
                // Header rows report id -1 and are ignored; for data rows the id is used directly
                // as the index into list, so the adapter's ids must match positions in list. After
                // opening the series page the tapped series is moved to the front of the history.
                if (id != -1) {
                    Intent it = new Intent();
                    // ABUtil decides which series screen opens; hot-series taps make the same
                    // choice.
                    if (ABUtil.isSeriesFlow(QueryCarSeriesActivity.this)) {
                        it.setClass(QueryCarSeriesActivity.this,
                                SeriesMainActivity.class);
                    } else {
                        it.setClass(QueryCarSeriesActivity.this,
                                SeriesActivity.class);
                    }
                    it.putExtra("series_name", list.get((int) id).getName());
                    it.putExtra("series_id", list.get((int) id).getId());
                    startActivity(it);
                    addHistoryList(list.get((int) id));
                }
            }

        });
        adapter = new QueryCarSeriesAdapter(QueryCarSeriesActivity.this, list);
        // Starts in history mode because list holds history rows until the user types.
        adapter.setIsHistory(true);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Hides the soft keyboard as soon as the user starts dragging the list.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = getCurrentFocus();
                    if (v != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Shows the list only when the local search found rows; an empty result hides the
                // list and shows noDataTV.
                case HANDLER_MESSAGE_QUERY_CAR_RESULT:
                    if (list.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        noDataTV.setVisibility(View.GONE);
                        adapter.notifyDataSetChanged();
                    } else {
                        listView.setVisibility(View.GONE);
                        noDataTV.setVisibility(View.VISIBLE);
                    }
                    break;
                // An appended discussion page: refreshes the rows, restores the footer label and
                // clears the loading flag, then hides the footer if this response ended the data.
                case HANDLER_MESSAGE_QUERY_DISCUSS_RESULT_ADD:
                    discuss_adapter.notifyDataSetChanged();
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isMoreingFlag = false;
                    if (isDataEnd) {
                        mFooterViewLayout.setVisibility(View.GONE);
                    } else {
                        mFooterViewLayout.setVisibility(View.VISIBLE);
                    }
                    // Re-evaluated after the list changes because the ad's exposure check depends
                    // on the list being visible.
                    configDiscussionsAd();
                    break;
                // Restores the footer without touching isDataEnd, so the same page can be retried
                // by tapping the footer or scrolling.
                case HANDLER_MESSAGE_QUERY_DISCUSS_ADD_HTTP_ERROR:
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isMoreingFlag = false;
                    break;
                case HANDLER_MESSAGE_QUERY_INFOMATION_ADD_HTTP_ERROR:
                    mFooterViewProgressInfomation.setVisibility(View.GONE);
                    mFooterViewTextInfomation.setEnabled(true);
                    mFooterViewTextInfomation.setText(R.string.pull_to_refresh_footer_label);
                    isMoreingFlagInfomation = false;
                    break;
                // An appended news page, handled like the discussion case; configInformationHeader
                // then keeps the pre-search header hidden because a search has completed.
                case HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_ADD:
                    adapterInfomation.notifyDataSetChanged();
                    mFooterViewProgressInfomation.setVisibility(View.GONE);
                    mFooterViewTextInfomation.setEnabled(true);
                    mFooterViewTextInfomation.setText(R.string.pull_to_refresh_footer_label);
                    isMoreingFlagInfomation = false;
                    if (isDataEndInfomation) {
                        mFooterViewLayoutInfomation.setVisibility(View.GONE);
                    } else {
                        mFooterViewLayoutInfomation.setVisibility(View.VISIBLE);
                    }
                    configInformationHeader();
                    break;
                // First discussion page: the footer wrapper is revealed only when there are
                // results; an empty result hides the list and shows the no-data text.
                case HANDLER_MESSAGE_QUERY_DISCUSS_RESULT_INITIAL:
                    if (discuss_data.size() > 0) {
                        mFooterView.setVisibility(View.VISIBLE);
                        discuss_list.setVisibility(View.VISIBLE);
                        noDataTV_discuss.setVisibility(View.GONE);
                        discuss_adapter.notifyDataSetChanged();
                    } else {
                        discuss_list.setVisibility(View.GONE);
                        noDataTV_discuss.setVisibility(View.VISIBLE);
                    }
                    configDiscussionsAd();
                    break;
                // Only the dialog is dismissed; rows from any earlier search stay in the list.
                case HANDLER_MESSAGE_QUERY_DISCUSS_INIT_HTTP_ERROR:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // First news page: with results it scrolls to the top and shows the results title,
                // otherwise it shows the no-data text; the header and related topics are then
                // rebuilt from the latest data.
                case HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_INITIAL:
                    if (dataListInfomation.size() > 0) {
                        mFooterViewInfomation.setVisibility(View.VISIBLE);
                        infomation_list.setVisibility(View.VISIBLE);
                        noDataTV_infomation.setVisibility(View.GONE);
                        adapterInfomation.notifyDataSetChanged();
                        infomation_list.setSelection(0);

                        InformationSearchTitle.setVisibility(View.VISIBLE);
                    } else {
                        infomation_list.setVisibility(View.GONE);
                        noDataTV_infomation.setVisibility(View.VISIBLE);

                        InformationSearchTitle.setVisibility(View.GONE);
                    }
                    configInformationHeader();
                    configInformationMoreTheme();
                    break;
                case HANDLER_MESSAGE_QUERY_INFOMATION_INIT_HTTP_ERROR:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    break;
                // Posted once at the end of onCreate, so both prefetch requests start after
                // onCreate has returned and all views exist.
                case HANDLER_MESSAGE_QUERY_FORWARD:
                    infomationSearchList();
                    // 讨论-搜索广告请求
                    discussionsSearchAd();
                    break;
                // Removes queued ticks first so only one chain runs. Forward moves animate, but
                // the wrap back to page 0 jumps without animation; the tick reposts itself only
                // while the adapter has pages, so emptied data ends the chain.
                case HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER:
                    handler.removeMessages(HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER);
                    if (informationCarouselVP != null && informationCarouselAdapter != null && informationCarouselAdapter.getCount() > 0) {
                        int next_item = nextInformationCarouselItem();
                        if (next_item > 0) {
                            informationCarouselVP.setCurrentItem(nextInformationCarouselItem(), true);
                        } else {
                            informationCarouselVP.setCurrentItem(nextInformationCarouselItem(), false);
                        }
                        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER, informationCarouselChangeTime);
                    }
                    break;
                }
            }
        };

        // Discussion header built from query_series_ad_layout, which holds the discussion ad text
        // and banner.
        discussHeaderView = LayoutInflater.from(this).inflate(
                R.layout.query_series_ad_layout, null);
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView
                .findViewById(R.id.footer_layout);
        // Inner footer stays hidden until a scroll or result message finds that more data may
        // follow.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);
        discuss_list = (ListView) this.findViewById(R.id.discuss_list);
        discuss_adapter = new MyDiscussListAdapter(this, discuss_data);
        // Header and footer are added before setAdapter; the footer wrapper stays hidden until the
        // first non-empty page arrives.
        discuss_list.addHeaderView(discussHeaderView);
        discuss_list.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        discuss_list.setAdapter(discuss_adapter);

        discuss_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Ignores header and footer rows (id -1); data row ids index discuss_data
                // directly.
                if (id != -1) {
                    String discussion_id = discuss_data.get((int) id).getId();
                    Intent it = new Intent(QueryCarSeriesActivity.this,
                            NewDiscussDetailActivity.class);
                    it.putExtra("discussion_id", discussion_id);
                    startActivity(it);
                }
            }

        });
        // footerview 的listener
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignored while an append is already running.
                if (!isMoreingFlag) {
                    addMoreData();
                }
            }
        });
        // 自动加载footerview的listener
        discuss_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated by onScroll: lastItemCount is the index just past the last visible row and
            // totalItemCount counts all rows including header and footer.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Auto-loads when scrolling stops with the last row visible. Example: first
                // visible 25, 8 visible, total 33 gives 33 == 33, so addMoreData runs unless the
                // data has ended or a load is running.
                if (scrollState == SCROLL_STATE_IDLE && !isDataEnd
                        && lastItemCount == totalItemCount && !isMoreingFlag) {
                    addMoreData();
                }
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = getCurrentFocus();
                    if (v != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                // Footer visibility follows isDataEnd on every scroll callback, so it disappears
                // once the last page has arrived.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                // 获取当前页的列表项总数
                lastItemCount = firstVisibleItem + visibleItemCount;
                // 获取总列表项
                this.totalItemCount = totalItemCount;
            }
        });

        // 发起讨论
        title = (TextView) this.findViewById(R.id.title);
        // In the discussion tab this row shows an ask prompt for the typed text; tapping it opens
        // the new-discussion screen only when Util.checkAnony passes, with the current input as
        // default text.
        title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Util.checkAnony(
                        QueryCarSeriesActivity.this,
                        getIntent(),
                        "立即登录，买车讨论畅所欲言", true)) {
                    Intent it = new Intent(QueryCarSeriesActivity.this,
                            InitiateDiscussionActivity.class);
                    it.putExtra("defaultText", discuss_text);
                    startActivity(it);
                }
            }
        });

        line = this.findViewById(R.id.line);

        // 资讯
        informationHeaderView = LayoutInflater.from(this).inflate(
                R.layout.query_information_header_layout, null);
        hotInformationLL = informationHeaderView
                .findViewById(R.id.hot_information_ll);
        hotInformationFlowLayout = (FlowLayout) informationHeaderView
                .findViewById(R.id.flowLayout);
        // Hot news tags are capped at three lines and news history tags at two.
        hotInformationFlowLayout.setMaxLineCount(3);
        informationHistoryLL = informationHeaderView
                .findViewById(R.id.information_history_ll);
        informationHistoryFlowLayout = (FlowLayout) informationHeaderView
                .findViewById(R.id.history_flow_layout);
        informationHistoryFlowLayout.setMaxLineCount(2);
        informationCarouselLayout = informationHeaderView
                .findViewById(R.id.carousel_layout);
        informationCarouselVP = (LoopViewPager) informationHeaderView
                .findViewById(R.id.carousel_vp);
        informationCarouselVP.setBoundaryCaching(false);
        // Any touch on the carousel cancels the pending tick; returning false lets the pager still
        // handle the swipe.
        informationCarouselVP.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.removeMessages(HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER);
                // Only ACTION_UP re-arms autoplay, after informationCarouselChangeTime.
                if (MotionEvent.ACTION_UP == event.getAction()) {
                    handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER, informationCarouselChangeTime);
                }
                return false;
            }
        });
        informationCarouselCPI = (CirclePageIndicator) informationHeaderView
                .findViewById(R.id.carousel_cpi);
        // A second footer from the same layout, so the news list has its own progress, text and
        // flags independent of the discussion list.
        mFooterViewInfomation = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.pull_to_refresh_footer, null);
        mFooterViewLayoutInfomation = (RelativeLayout) mFooterViewInfomation
                .findViewById(R.id.footer_layout);
        mFooterViewLayoutInfomation.setVisibility(View.GONE);
        mFooterViewProgressInfomation = (ProgressBar) mFooterViewInfomation
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewTextInfomation = (TextView) mFooterViewInfomation
                .findViewById(R.id.pull_to_refresh_text);
        mFooterViewTextInfomation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isMoreingFlagInfomation) {
                    addMoreDataInfomation();
                }
            }
        });
        // Footer wrapper hidden until the first non-empty news page arrives.
        mFooterViewInfomation.setVisibility(View.GONE);

        InformationAboutThemeLL = informationHeaderView.findViewById(R.id.about_theme_ll);
        InformationAbout3ThemeLL = informationHeaderView.findViewById(R.id.about_3theme_ll);
        InformationAbout3ThemeRootLL = (LinearLayout) informationHeaderView.findViewById(R.id.about_3theme_root_ll);
        InformationMoreThemeRL = informationHeaderView.findViewById(R.id.more_theme_rl);
        InformationSearchTitle = informationHeaderView.findViewById(R.id.search_title);

        infomation_list = (ListView) this.findViewById(R.id.infomation_list);

        // Header and footer added before setAdapter, as for the other lists.
        infomation_list.addHeaderView(informationHeaderView);
        infomation_list.addFooterView(mFooterViewInfomation);
        dataListInfomation = new ArrayList<MyFollowBean.MyFollowItem>();
        adapterInfomation = new InformationListAdapter(QueryCarSeriesActivity.this, dataListInfomation);
        infomation_list.setAdapter(adapterInfomation);
        // 自动加载footerview的listener
        infomation_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && !isDataEndInfomation
                        && lastItemCount == totalItemCount
                        && !isMoreingFlagInfomation) {
                    addMoreDataInfomation();
                }
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View v = getCurrentFocus();
                    if (v != null) {
                        inputMethodManager.hideSoftInputFromWindow(
                                v.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {

                if (isDataEndInfomation) {
                    mFooterViewLayoutInfomation.setVisibility(View.GONE);
                } else {
                    mFooterViewLayoutInfomation.setVisibility(View.VISIBLE);
                }
                // 获取当前页的列表项总数
                lastItemCount = firstVisibleItem + visibleItemCount;
                // 获取总列表项
                this.totalItemCount = totalItemCount;

                // Every scroll callback also checks the visible rows for a video that may be
                // started automatically.
                videoPlayerItemFun(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        infomation_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Header and footer rows report id -1; data ids index dataListInfomation directly.
                if (id != -1) {
                    MyFollowBean.MyFollowItem itemBean = dataListInfomation
                            .get((int) id);
                    // 修改为已读
                    if (1 != itemBean.getIs_read()) {
                        // Notifies the adapter only when the read state actually changes.
                        itemBean.setIs_read(1);
                        adapterInfomation.notifyDataSetChanged();
                    }
                    // 区分类型
                    switch (itemBean.getType()) {
                    // Types 1 and 2, and any type not listed via the default branch, open a detail
                    // web page: the in-app one, or the outside-news one for third-party items,
                    // which also receives thirdUrl as shareUrl.
                    case 1:
                    case 2:
                        Intent it;
                        if(!itemBean.getDetail().isThird()){
                            it = new Intent(
                                    QueryCarSeriesActivity.this,
                                    InformationDetailWebViewActivity.class);
                        }else{
                            it = new Intent(
                                    QueryCarSeriesActivity.this,
                                    OutsideNewsDetailWebViewActivity.class);
                            it.putExtra("shareUrl", itemBean.getDetail().getThirdUrl());
                        }
                        it.putExtra("title", "资讯详情");
                        it.putExtra("url",
                                itemBean.getDetail().getDetail_url());

                        it.putExtra("newID", itemBean.getDetail()
                                .getDetail_id());
                        // When share data exists its url replaces shareUrl, including a
                        // third-party url set just above; otherwise share text comes from the
                        // detail along with its image and mina path.
                        if (itemBean.getShare() != null) {
                            it.putExtra("shareTitle", itemBean.getShare()
                                    .getTitle());
                            it.putExtra("shareUrl", itemBean.getShare()
                                    .getUrl());
                            it.putExtra("content", itemBean.getShare()
                                    .getDesc());
                        } else {
                            it.putExtra("shareTitle", itemBean.getDetail()
                                    .getTitle());
                            it.putExtra("content", itemBean.getDetail()
                                    .getDesc());
                            it.putExtra("img_url", itemBean.getDetail()
                                    .getPic().getSrc());
                            it.putExtra("mina_path", itemBean.getDetail()
                                    .getMinaPath());
                        }

                        it.putExtra("share_flg", true);
                        it.putExtra("share_type", 127);
                        startActivity(it);
                        break;
                    // Type 3 items are discussions; the detail id serves as both discussion_id and
                    // newID.
                    case 3:
                        it = new Intent(QueryCarSeriesActivity.this,
                                NewDiscussDetailActivity.class);
                        it.putExtra("discussion_id", itemBean.getDetail()
                                .getDetail_id());

                        it.putExtra("newID", itemBean.getDetail()
                                .getDetail_id());
                        startActivity(it);
                        break;
                    // Types 6 and 7 open the reputation list, using the detail id as series_id.
                    case 6:
                    case 7:
                        it = new Intent(QueryCarSeriesActivity.this,
                                SeriesReputationListActivity.class);
                        it.putExtra("series_id", itemBean.getDetail()
                                .getDetail_id());

                        it.putExtra("newID", itemBean.getDetail()
                                .getDetail_id());
                        startActivity(it);
                        break;
                    // Types 8 to 10 follow the item's scheme link and report a statistic and an ad
                    // click instead of opening a fixed screen.
                    case 8:
                    case 9:
                    case 10:
                        SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, itemBean.getSource_url(), false);
                        Util.httpStatistic(itemBean.getSource_id(), "", "", itemBean.getNeed_login(), QueryCarSeriesActivity.this);
                        Util.httpAdClickFun(itemBean.getClick_url(), QueryCarSeriesActivity.this);
                        break;
                    // Fallback path, identical to types 1 and 2.
                    default:

                        if(!itemBean.getDetail().isThird()){
                            it = new Intent(
                                    QueryCarSeriesActivity.this,
                                    InformationDetailWebViewActivity.class);
                        }else{
                            it = new Intent(
                                    QueryCarSeriesActivity.this,
                                    OutsideNewsDetailWebViewActivity.class);
                            it.putExtra("shareUrl", itemBean.getDetail().getThirdUrl());
                        }
                        it.putExtra("title", "资讯详情");
                        it.putExtra("url",
                                itemBean.getDetail().getDetail_url());

                        it.putExtra("newID", itemBean.getDetail()
                                .getDetail_id());
                        if (itemBean.getShare() != null) {
                            it.putExtra("shareTitle", itemBean.getShare()
                                    .getTitle());
                            it.putExtra("shareUrl", itemBean.getShare()
                                    .getUrl());
                            it.putExtra("content", itemBean.getShare()
                                    .getDesc());
                        } else {
                            it.putExtra("shareTitle", itemBean.getDetail()
                                    .getTitle());
                            it.putExtra("content", itemBean.getDetail()
                                    .getDesc());
                            it.putExtra("img_url", itemBean.getDetail()
                                    .getPic().getSrc());
                            it.putExtra("mina_path", itemBean.getDetail()
                                    .getMinaPath());
                        }

                        it.putExtra("share_flg", true);
                        it.putExtra("share_type", 127);
                        startActivity(it);
                        break;
                    }
                }

            }

        });

        // Cancel button closes the screen.
        finishView = this.findViewById(R.id.cancel_tv);
        finishView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        searchView = (EditText) this.findViewById(R.id.input_et);
        // The prefill is appended before the text watcher is attached, so it neither counts as a
        // user edit nor triggers a search or hides the ads.
        if (StringUtils.isNotBlank(source_title)) {
            searchView.append(source_title);
        }
        inputTextDelete = this.findViewById(R.id.input_text_del_view);
        inputTextDelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text goes through the watcher, so the car tab returns to history
                // mode and the discussion prompt is hidden.
                searchView.setText("");
            }
        });
        selectSpeciesTV = (TextView) this.findViewById(R.id.select_species_tv);
        selectSpeciesTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showSelectSpeciesPopWindow(v);
            }
        });
        // The starting tab is chosen before the text listeners are attached; the intent value must
        // be 0, 1 or 2 because it indexes selectSpeciesItem.
        if(getIntent().hasExtra(INTENT_KEY_SELECTED_ITEM)){
            selectSpeciesFun(getIntent().getIntExtra(INTENT_KEY_SELECTED_ITEM, INDEX_QUERY_CAR));
        } else {
            selectSpeciesFun(INDEX_QUERY_CAR);
        }

        searchView.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
                // The delete button is shown only when there is text; INVISIBLE keeps its space in
                // the layout.
                if (StringUtils.isNotEmpty(s.toString())) {
                    inputTextDelete.setVisibility(View.VISIBLE);
                } else {
                    inputTextDelete.setVisibility(View.INVISIBLE);
                }

                // Runs only on the first text change of this screen; both car-tab ad areas stay
                // hidden afterwards.
                if (!adIsCloseShowed) {
                    adIsCloseShowed = true;
                    queryHeaderView.findViewById(R.id.include_ad_ll)
                            .findViewById(R.id.ad_ll).setVisibility(View.GONE);
                    queryHeaderView.findViewById(R.id.include_ad2_ll)
                            .findViewById(R.id.ad_ll).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // beforeTextChanged sees the text before the edit, so the first edit made to an
                // unchanged prefill sets the flag.
                if (!bSourceTitleChanged && StringUtils.isNotBlank(source_title) && StringUtils.equals(source_title, s.toString())) {
                    bSourceTitleChanged = true;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The car tab searches the local database on every change, and blank input
                // restores history mode; the discussion tab only updates the ask prompt; the news
                // tab waits for the search action.
                if (index == INDEX_QUERY_CAR) {
                    adapter.setKeyStr(s.toString());
                    if (StringUtils.isBlank(s.toString())) {
                        adapter.setIsHistory(true);
                        hotheaderView.setVisibility(View.VISIBLE);
                        list.clear();
                        list.addAll(historyList);
                        haveHistory();

                        adapter.notifyDataSetChanged();
                    } else {
                        doSearch(s.toString());
                    }
                } else if (index == INDEX_QUERY_DISCUSS) {
                    discuss_text = s.toString();
                    if (StringUtils.isEmpty(s.toString())) {
                        title.setVisibility(View.GONE);
                        line.setVisibility(View.GONE);
                        title.setText("");
                    } else {
                        title.setVisibility(View.VISIBLE);
                        line.setVisibility(View.VISIBLE);
                        title.setText("提问“" + s.toString() + "”");
                    }
                }
            }
        });

        searchView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                            KeyEvent event) {
                        // The keyboard is hidden for any editor action, not only search.
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null && v != null) {
                            inputMethodManager.hideSoftInputFromWindow(
                                    v.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            // While the prefill is untouched and a link exists, the search key
                            // opens the link whatever tab is active and reports a statistic with
                            // source_id.
                            if (!bSourceTitleChanged && StringUtils.isNotBlank(source_url)) {
                                SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, source_url, need_login);
                                Util.httpStatistic(source_id, "", "", false, QueryCarSeriesActivity.this);
                                return true;
                            } else if (index == INDEX_QUERY_CAR) {
                                adapter.setKeyStr(searchView.getText().toString());
                                doSearch(searchView.getText().toString());
                                return true;
                            } else if (index == INDEX_QUERY_DISCUSS) {
                                // Keyword stored so later appended pages repeat this search.
                                discuss_query_key = searchView.getText()
                                        .toString();
                                discuss_search(searchView.getText().toString(), GET_DATA_INIT);
                                return true;
                            } else if (index == INDEX_QUERY_INFORMATION) {
                                infomationQueryKeyword = searchView.getText().toString();
                                infomation_search(searchView.getText().toString(),
                                        GET_DATA_INIT);
                                return true;
                            }
                        }
                        return false;
                    }
                });

        // When a row is moved to the scrap heap, all videos are released if that row holds the
        // current video: both the play position and the row's tag must match the player's.
        infomation_list.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                CoverEmptyVideo player = (CoverEmptyVideo) view
                        .findViewById(R.id.nice_video_player);
                if (player != null) {
                    int position = player.getPlayPosition();
                    if (position == GSYVideoManager.instance().getPlayPosition()) {
                        if (StringUtils.equals((String) view.getTag(),
                                player.getPlayTag())) {
                            GSYVideoManager.releaseAllVideos();
                        }
                    }
                }
            }
        });
        // Triggers the prefetch of news header data and the discussion ad.
        handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_FORWARD);
    }

    // 添加更多讨论
    private void addMoreData() {
        // A blank key returns at once, so scrolling to the end before any discussion search has
        // run loads nothing; the flag is set before the request to block duplicates.
        if (StringUtils.isBlank(discuss_query_key)) {
            return;
        }
        isMoreingFlag = true;
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText.setEnabled(false);
        mFooterViewText
                .setText(R.string.pull_to_refresh_footer_refreshing_label);
        discuss_search(discuss_query_key, GET_DATA_ADD);
    }

    // 添加更多资讯
    private void addMoreDataInfomation() {
        // A blank key returns at once; otherwise the footer switches to its loading state before
        // the request starts.
        if (StringUtils.isBlank(infomationQueryKeyword)) {
            return;
        }
        isMoreingFlagInfomation = true;
        mFooterViewProgressInfomation.setVisibility(View.VISIBLE);
        mFooterViewTextInfomation.setEnabled(false);
        mFooterViewTextInfomation
                .setText(R.string.pull_to_refresh_footer_refreshing_label);
        infomation_search(infomationQueryKeyword, GET_DATA_ADD);
    }

    // 已搜索时隐藏资讯头部，否则初始化头部内容
    private void configInformationHeader() {
        // After a search the two ad slots, hot tags, history and carousel are hidden; before a
        // search each part is rebuilt from the latest prefetched data.
        if (isInformationSearched) {
            informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll)
                    .setVisibility(View.GONE);
            informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll)
                    .setVisibility(View.GONE);
            hotInformationLL.setVisibility(View.GONE);
            informationHistoryLL.setVisibility(View.GONE);
            informationCarouselLayout.setVisibility(View.GONE);
        } else {
            initHotInformation();
            initAdInformation();
            initInformationHistory();
            initCarouselInformation();
        }
    }

     /**
      * Lists up to informationAboutThemeLimit topics. Example: 5 topics show 3 items with dividers
      * and the "more" link; 2 topics show 2 items, hide the last divider and hide the link; 3
      * topics show 3 and hide the last divider.
      */
     private void configInformationMoreTheme(){
        if(mInformationTopicTypeData != null && !mInformationTopicTypeData.isEmpty()){
            // Cleared before rebuilding so a new search does not stack items on the old ones.
            InformationAbout3ThemeRootLL.removeAllViews();
            int pos = mInformationTopicTypeData.size();
            if (informationAboutThemeLimit < pos) {
                pos = informationAboutThemeLimit;
            }
            for(int i = 0; i < pos; i ++){
                LinearLayout item = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.search_information_about_theme_item_layout, null);
                // The topic id is stored as the tag and read back in the click handler.
                item.setTag(mInformationTopicTypeData.get(i).getId());
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(QueryCarSeriesActivity.this, ThemeDetailActivity.class);
                        it.putExtra("type", "2");
                        it.putExtra("sub_id", (String)view.getTag());
                        startActivity(it);
                    }
                });

                TextView titleTV = (TextView) item.findViewById(R.id.title_tv);
                titleTV.setText(mInformationTopicTypeData.get(i).getTitle());

                TextView subCntTV = (TextView) item.findViewById(R.id.sub_cnt_tv);
                subCntTV.setText(mInformationTopicTypeData.get(i).getSubscribe_cnt() + "人订阅");

                // The last divider is hidden only when every topic fits, since otherwise the
                // "more" row follows it.
                if(informationAboutThemeLimit >= mInformationTopicTypeData.size() && i == pos - 1){
                    item.findViewById(R.id.divider).setVisibility(View.GONE);
                }

                InformationAbout3ThemeRootLL.addView(item);

            }

            // Any earlier listener is removed before it may be set again.
            InformationMoreThemeRL.setOnClickListener(null);
            if(informationAboutThemeLimit < mInformationTopicTypeData.size()){
                InformationMoreThemeRL.setVisibility(View.VISIBLE);
                InformationMoreThemeRL.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(QueryCarSeriesActivity.this, AboutThemeListActivity.class);
                        // Passes the current news keyword to the theme list screen.
                        intent.putExtra("key", infomationQueryKeyword);
                        startActivity(intent);
                    }
                });
            } else {
                InformationMoreThemeRL.setVisibility(View.GONE);
            }

            InformationAboutThemeLL.setVisibility(View.VISIBLE);
        } else {
            InformationAboutThemeLL.setVisibility(View.GONE);
        }
    }

    /**
     * The ad area is hidden first in both branches; after a discussion search it stays hidden, and
     * before one it stays hidden when there is no ad data.
     */
    private void configDiscussionsAd() {
        if (isDiscussionsSearched) {
            discussHeaderView.findViewById(R.id.ad_ll).setVisibility(View.GONE);
        } else {
            discussHeaderView.findViewById(R.id.ad_ll).setVisibility(View.GONE);
            if (mDiscussionsAdData == null || mDiscussionsAdData.getAd_list() == null || mDiscussionsAdData.getAd_list().isEmpty()) {
                return;
            }
            // Type 0 shows the first ad's content as scrolling text; empty content leaves the ad
            // hidden.
            if (mDiscussionsAdData.getType() == 0) {
                if (StringUtils.isNotBlank(mDiscussionsAdData.getAd_list().get(0).getContent())) {
                    ((TextView) discussHeaderView.findViewById(R.id.adtext_tv)).setSelected(true);
                    ((TextView) discussHeaderView.findViewById(R.id.adtext_tv)).setText(mDiscussionsAdData.getAd_list().get(0).getContent());
                    discussHeaderView.findViewById(R.id.adtext_rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mDiscussionsAdData.getAd_list().get(0).getSource_url(), mDiscussionsAdData.getAd_list().get(0).isNeed_login());
                            Util.httpStatistic(mDiscussionsAdData.getAd_list().get(0).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                            Util.httpAdClickFun(mDiscussionsAdData.getAd_list().get(0).getClick_url(), QueryCarSeriesActivity.this);
                        }
                    });
                    discussHeaderView.findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                    discussHeaderView.findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                    discussHeaderView.findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                    // Exposure is reported only when the discussion tab is current and its layout,
                    // list and text ad are all visible, so a prefetch result arriving while
                    // another tab is showing reports nothing.
                    if ((INDEX_QUERY_DISCUSS == index) && (View.VISIBLE == discuss_layout.getVisibility()) && (View.VISIBLE == discuss_list.getVisibility())
                            && (View.VISIBLE == discussHeaderView.findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == discussHeaderView.findViewById(R.id.adtext_rl).getVisibility())
                            && (mDiscussionsAdData.getAd_list() != null) && (!mDiscussionsAdData.getAd_list().isEmpty())) {
                        AdvInfoBean adBean = mDiscussionsAdData.getAd_list().get(0);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), this);
                        }
                    }
                }
            } else if (1 == mDiscussionsAdData.getType()) {
                // A positive time_interval replaces the default banner delay of 3000 ms.
                if (mDiscussionsAdData.getTime_interval() > 0) {
                    discussionsAdChangeTime = mDiscussionsAdData.getTime_interval();
                }
                discussAdBanner = (Banner) discussHeaderView.findViewById(R.id.ad_banner);
                discussAdBanner.setBannerStyle(0);
                discussAdBanner.setImageLoader(new GlideImageLoader());
                // Image urls are collected in ad_list order so the banner position can index
                // ad_list in the click and exposure handlers.
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < mDiscussionsAdData.getAd_list().size(); i++) {
                    images.add(mDiscussionsAdData.getAd_list().get(i).getImg_url());
                }
                discussAdBanner.setImages(images);
                discussAdBanner.setDelayTime(discussionsAdChangeTime);
                discussAdBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mDiscussionsAdData.getAd_list().get(position).getSource_url(), mDiscussionsAdData.getAd_list().get(position).isNeed_login());
                        Util.httpStatistic(mDiscussionsAdData.getAd_list().get(position).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                        Util.httpAdClickFun(mDiscussionsAdData.getAd_list().get(position).getClick_url(), QueryCarSeriesActivity.this);
                    }
                });
                discussAdBanner.start();
                discussHeaderView.findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                discussHeaderView.findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                discussHeaderView.findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                if ((INDEX_QUERY_DISCUSS == index) && (View.VISIBLE == discuss_layout.getVisibility()) && (View.VISIBLE == discuss_list.getVisibility())
                        && (View.VISIBLE == discussHeaderView.findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == discussHeaderView.findViewById(R.id.adimg_rl).getVisibility())
                        && (mDiscussionsAdData.getAd_list() != null) && (!mDiscussionsAdData.getAd_list().isEmpty())) {
                    AdvInfoBean adBean = mDiscussionsAdData.getAd_list().get(0);
                    if (adBean != null) {
                        Util.httpAdExposureFun(adBean.getExposure_url(), this);
                    }
                }

                discussAdBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    // Starts at -1 so the first selection is reported; a repeated callback for the
                    // same position is skipped.
                    int lastPosition = -1;
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (lastPosition != position) {
                            lastPosition = position;
                            if ((INDEX_QUERY_DISCUSS == index) && (View.VISIBLE == discuss_layout.getVisibility()) && (View.VISIBLE == discuss_list.getVisibility())
                                    && (View.VISIBLE == discussHeaderView.findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == discussHeaderView.findViewById(R.id.adimg_rl).getVisibility())
                                    && (mDiscussionsAdData.getAd_list() != null) && (!mDiscussionsAdData.getAd_list().isEmpty())) {
                                AdvInfoBean adBean = mDiscussionsAdData.getAd_list().get(position);
                                if (adBean != null) {
                                    Util.httpAdExposureFun(adBean.getExposure_url(), QueryCarSeriesActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }
    }

    /**
     * 初始化热门车系
     */
    private void initHotSeries() {
        // Cleared first so rebuilding does not duplicate tags; each tag keeps its HotSeriesBean as
        // the view's tag.
        hotSeriesFlowLayout.removeAllViews();
        for (int i = 0; i < hotSeriesList.size(); i++) {
            LinearLayout item = (LinearLayout) LayoutInflater.from(this)
                    .inflate(R.layout.query_car_hot_series_item, null);
            TextView seriesName = (TextView) item.findViewById(R.id.item_tv);
            seriesName.setText(hotSeriesList.get(i).getName());
            seriesName.setTag(hotSeriesList.get(i));
            seriesName.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    HotSeriesBean bean = (HotSeriesBean) v.getTag();
                    DBHelper db = DBHelper
                            .getInstance(getApplicationContext());
                    // The full series bean is looked up in the local database for the history; a
                    // series not found there is still opened but not added to history.
                    QueryCarSeriesBean queryBean = db.queryCarSeriesById(bean
                            .getId());
                    if (queryBean != null) {
                        addHistoryList(queryBean);
                        adapter.notifyDataSetChanged();
                        haveHistory();
                    }
                    // 增加点击打开车系页面的信息
                    Intent intent = new Intent();
                    if (ABUtil.isSeriesFlow(QueryCarSeriesActivity.this)) {
                        intent.setClass(QueryCarSeriesActivity.this, SeriesMainActivity.class);
                    } else {
                        intent.setClass(QueryCarSeriesActivity.this, SeriesActivity.class);
                    }
                    intent.putExtra("series_id", bean.getId());
                    intent.putExtra("series_name", bean.getName());
                    startActivity(intent);
                }
            });
            hotSeriesFlowLayout.addView(item);
        }
    }

    private void initCarouselInformation() {
        // Removes any pending tick first so rebuilding does not start a second autoplay chain;
        // without data the carousel is hidden.
        handler.removeMessages(HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER);
        if (mInformationCarouselData == null || mInformationCarouselData.isEmpty()) {
            informationCarouselLayout.setVisibility(View.GONE);
            return;
        }
        informationCarouselAdapter = new InformationCarouselAdapter();
        informationCarouselVP.setAdapter(informationCarouselAdapter);
        informationCarouselCPI.setViewPager(informationCarouselVP);
        informationCarouselCPI.setOrientation(LinearLayout.HORIZONTAL);
        // Autoplay and the page indicator are used only with more than one page.
        if (1 < mInformationCarouselData.size()) {
            informationCarouselCPI.setVisibility(View.VISIBLE);
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_INFORMATION_CAROUSEL_PLAYER, informationCarouselChangeTime);
        } else {
            informationCarouselCPI.setVisibility(View.GONE);
        }
        informationCarouselLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Returns early once a search has completed. Each of the two ad slots is configured
     * independently from its own data, and a slot's outer container is shown only when its ad list
     * is non-empty.
     */
    private void initAdInformation() {

        if (isInformationSearched) {
            return;
        }
        informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll)
                .setVisibility(View.GONE);
        informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll)
                .setVisibility(View.GONE);
        // When both slots have no ads, both inner ad areas stay hidden and the outer containers
        // are left as they were.
        if ((mInformationAdData == null || mInformationAdData.getAd_list() == null || mInformationAdData.getAd_list().isEmpty())
                && (mInformationAdData2 == null || mInformationAdData2.getAd_list() == null || mInformationAdData2.getAd_list().isEmpty())) {
            return;
        }
        if (mInformationAdData != null && mInformationAdData.getAd_list() != null && !mInformationAdData.getAd_list().isEmpty()) {
            // Type 0 shows the first ad's text; type 1 shows all ads as an image banner.
            if (mInformationAdData.getType() == 0) {
                if (StringUtils.isNotBlank(mInformationAdData.getAd_list().get(0).getContent())) {
                    ((TextView) informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_tv)).setSelected(true);
                    ((TextView) informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_tv)).setText(mInformationAdData.getAd_list().get(0).getContent());
                    informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mInformationAdData.getAd_list().get(0).getSource_url(), mInformationAdData.getAd_list().get(0).isNeed_login());
                            Util.httpStatistic(mInformationAdData.getAd_list().get(0).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                            Util.httpAdClickFun(mInformationAdData.getAd_list().get(0).getClick_url(), QueryCarSeriesActivity.this);
                        }
                    });
                    informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                    informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                    informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                    // Exposure for the first ad is reported only while the news tab is current and
                    // the list and this ad area are visible.
                    if ((INDEX_QUERY_INFORMATION == index) && (View.VISIBLE == infomation_layout.getVisibility()) && (View.VISIBLE == infomation_list.getVisibility())
                            && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).getVisibility())
                            && (mInformationAdData.getAd_list() != null) && (!mInformationAdData.getAd_list().isEmpty())) {
                        AdvInfoBean adBean = mInformationAdData.getAd_list().get(0);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), this);
                        }
                    }
                }
            } else if (1 == mInformationAdData.getType()) {
                if (mInformationAdData.getTime_interval() > 0) {
                    informationAdChangeTime = mInformationAdData.getTime_interval();
                }
                infomationAdBanner = (Banner) informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_banner);
                infomationAdBanner.setBannerStyle(0);
                infomationAdBanner.setImageLoader(new GlideImageLoader());
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < mInformationAdData.getAd_list().size(); i++) {
                    images.add(mInformationAdData.getAd_list().get(i).getImg_url());
                }
                infomationAdBanner.setImages(images);
                infomationAdBanner.setDelayTime(informationAdChangeTime);
                infomationAdBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mInformationAdData.getAd_list().get(position).getSource_url(), mInformationAdData.getAd_list().get(position).isNeed_login());
                        Util.httpStatistic(mInformationAdData.getAd_list().get(position).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                        Util.httpAdClickFun(mInformationAdData.getAd_list().get(position).getClick_url(), QueryCarSeriesActivity.this);
                    }
                });
                infomationAdBanner.start();
                informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                if ((INDEX_QUERY_INFORMATION == index) && (View.VISIBLE == infomation_layout.getVisibility()) && (View.VISIBLE == infomation_list.getVisibility())
                        && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).getVisibility())
                        && (mInformationAdData.getAd_list() != null) && (!mInformationAdData.getAd_list().isEmpty())) {
                    AdvInfoBean adBean = mInformationAdData.getAd_list().get(0);
                    if (adBean != null) {
                        Util.httpAdExposureFun(adBean.getExposure_url(), this);
                    }
                }

                infomationAdBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    int lastPosition = -1;
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (lastPosition != position) {
                            lastPosition = position;
                            if ((INDEX_QUERY_INFORMATION == index) && (View.VISIBLE == infomation_layout.getVisibility()) && (View.VISIBLE == infomation_list.getVisibility())
                                    && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).getVisibility())
                                    && (mInformationAdData.getAd_list() != null) && (!mInformationAdData.getAd_list().isEmpty())) {
                                AdvInfoBean adBean = mInformationAdData.getAd_list().get(position);
                                if (adBean != null) {
                                    Util.httpAdExposureFun(adBean.getExposure_url(), QueryCarSeriesActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            informationHeaderView.findViewById(R.id.include_ad_ll).setVisibility(View.VISIBLE);
        } else {
            informationHeaderView.findViewById(R.id.include_ad_ll).setVisibility(View.GONE);
        }

        if (mInformationAdData2 != null && mInformationAdData2.getAd_list() != null && !mInformationAdData2.getAd_list().isEmpty()) {
            if (mInformationAdData2.getType() == 0) {
                if (StringUtils.isNotBlank(mInformationAdData2.getAd_list().get(0).getContent())) {
                    ((TextView) informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_tv)).setSelected(true);
                    ((TextView) informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_tv)).setText(mInformationAdData2.getAd_list().get(0).getContent());
                    informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mInformationAdData2.getAd_list().get(0).getSource_url(), mInformationAdData2.getAd_list().get(0).isNeed_login());
                            Util.httpStatistic(mInformationAdData2.getAd_list().get(0).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                            Util.httpAdClickFun(mInformationAdData2.getAd_list().get(0).getClick_url(), QueryCarSeriesActivity.this);
                        }
                    });
                    informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                    informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                    informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                    if ((INDEX_QUERY_INFORMATION == index) && (View.VISIBLE == infomation_layout.getVisibility()) && (View.VISIBLE == infomation_list.getVisibility())
                            && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).getVisibility())
                            && (mInformationAdData2.getAd_list() != null) && (!mInformationAdData2.getAd_list().isEmpty())) {
                        AdvInfoBean adBean = mInformationAdData2.getAd_list().get(0);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), this);
                        }
                    }
                }
            } else if (1 == mInformationAdData2.getType()) {
                if (mInformationAdData2.getTime_interval() > 0) {
                    informationAdChangeTime2 = mInformationAdData2.getTime_interval();
                }
                infomationAdBanner2 = (Banner) informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_banner);
                infomationAdBanner2.setBannerStyle(0);
                infomationAdBanner2.setImageLoader(new GlideImageLoader());
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < mInformationAdData2.getAd_list().size(); i++) {
                    images.add(mInformationAdData2.getAd_list().get(i).getImg_url());
                }
                infomationAdBanner2.setImages(images);
                infomationAdBanner2.setDelayTime(informationAdChangeTime2);
                infomationAdBanner2.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mInformationAdData2.getAd_list().get(position).getSource_url(), mInformationAdData2.getAd_list().get(position).isNeed_login());
                        Util.httpStatistic(mInformationAdData2.getAd_list().get(position).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                        Util.httpAdClickFun(mInformationAdData2.getAd_list().get(position).getClick_url(), QueryCarSeriesActivity.this);
                    }
                });
                infomationAdBanner2.start();
                informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                if ((INDEX_QUERY_INFORMATION == index) && (View.VISIBLE == infomation_layout.getVisibility()) && (View.VISIBLE == infomation_list.getVisibility())
                        && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).getVisibility())
                        && (mInformationAdData2.getAd_list() != null) && (!mInformationAdData2.getAd_list().isEmpty())) {
                    AdvInfoBean adBean = mInformationAdData2.getAd_list().get(0);
                    if (adBean != null) {
                        Util.httpAdExposureFun(adBean.getExposure_url(), this);
                    }
                }

                infomationAdBanner2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    int lastPosition = -1;
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (lastPosition != position) {
                            lastPosition = position;
                            if ((INDEX_QUERY_INFORMATION == index) && (View.VISIBLE == infomation_layout.getVisibility()) && (View.VISIBLE == infomation_list.getVisibility())
                                    && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == informationHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).getVisibility())
                                    && (mInformationAdData2.getAd_list() != null) && (!mInformationAdData2.getAd_list().isEmpty())) {
                                AdvInfoBean adBean = mInformationAdData2.getAd_list().get(position);
                                if (adBean != null) {
                                    Util.httpAdExposureFun(adBean.getExposure_url(), QueryCarSeriesActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            informationHeaderView.findViewById(R.id.include_ad2_ll).setVisibility(View.VISIBLE);
        } else {
            informationHeaderView.findViewById(R.id.include_ad2_ll).setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the history tags; each tap hides the keyboard, shows the dialog, replaces the input
     * through setText("") then append, and runs a first-page news search for that keyword.
     */
    private void initInformationHistory() {
        informationHistoryFlowLayout.removeAllViews();

        if(mInformationHistoryData == null || mInformationHistoryData.isEmpty()){
            informationHistoryLL.setVisibility(View.GONE);
        } else {
            for(int i = 0; i < mInformationHistoryData.size(); i ++){
                LinearLayout item = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.query_car_hot_series_item, null);
                TextView itemTV = (TextView)item.findViewById(R.id.item_tv);
                itemTV.setText(mInformationHistoryData.get(i).getKey());
                item.setTag(mInformationHistoryData.get(i).getKey());
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null && v != null) {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        progressDialog.show();
                        searchView.setText("");
                        searchView.append((String)v.getTag());
                        infomationQueryKeyword = searchView.getText().toString();
                        infomation_search(searchView.getText().toString(),
                                GET_DATA_INIT);
                    }
                });
                informationHistoryFlowLayout.addView(item);
            }

            informationHistoryLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds hot news tags from the prefetched data, each tagged with its name; a tap runs a
     * first-page news search for that name like the history tags.
     */
    private void initHotInformation(){
        if(mInformationHotData == null || mInformationHotData.isEmpty()){
            hotInformationLL.setVisibility(View.GONE);
        } else {
            for(int i = 0; i < mInformationHotData.size(); i ++){
                LinearLayout item = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.query_car_hot_series_item, null);
                TextView itemTV = (TextView)item.findViewById(R.id.item_tv);
                itemTV.setText(mInformationHotData.get(i).getName());
                item.setTag(mInformationHotData.get(i).getName());
                item.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (inputMethodManager != null && v != null) {
                            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(),
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        progressDialog.show();
                        searchView.setText("");
                        searchView.append((String)v.getTag());
                        infomationQueryKeyword = searchView.getText().toString();
                        infomation_search(searchView.getText().toString(),
                                GET_DATA_INIT);
                    }
                });
                hotInformationFlowLayout.addView(item);
            }

            hotInformationLL.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置关键字查询
     */
    private void doSearch(String keyStr) {
        // Blank input changes nothing; otherwise results come from the local database, the hot and
        // history header is hidden, and a message refreshes the list or shows the no-data text.
        if (StringUtils.isNotBlank(keyStr)) {
            list.clear();
            hotheaderView.setVisibility(View.GONE);
            DBHelper db = DBHelper.getInstance(QueryCarSeriesActivity.this);
            adapter.setIsHistory(false);
            list.addAll(db.queryCarSeries(keyStr));
            handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_CAR_RESULT);
        }
    }

    /**
     * 格式化输入内容
     */
    private String formatKeyStr(String keyStr) {
        // Removes spaces and puts % between every pair of characters. Example: "ab c" becomes
        // "abc" (length 3); inserting at index 2 then 1 gives "ab%c" then "a%b%c". Blank input
        // returns "" and a single character is returned unchanged.
        String s = "";
        if (StringUtils.isNotBlank(keyStr)) {
            StringBuffer sb = new StringBuffer(StringUtils.replace(keyStr, " ",
                    ""));
            int length = sb.length();
            if (1 < length) {
                for (int i = length - 1; i > 0; i--) {
                    sb.insert(i, "%");
                }
            }
            s = sb.toString();
        }
        return s;
    }

    // 记录历史搜索记录
    private void queryHistorySerializable() {
        // Writes the whole historyList as one object to a private file; a failure is only printed,
        // so the in-memory history still holds the change.
        String filename = "queryHistoryList.his";
        // 清理文件，清理缓存
        Util.removeSerCache(getFilesDir());
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            fos = openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeObject(historyList);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStreams(os, fos);
        }
    }

    // 读取历史搜索数据
    @SuppressWarnings("unchecked")
    private void unQueryHistorySerializable() {
        // On a first run the file does not exist, the exception is printed, and historyList stays
        // empty.
        String filename = "queryHistoryList.his";
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            fis = openFileInput(filename);
            oin = new ObjectInputStream(fis);
            historyList.addAll((List<QueryCarSeriesBean>) oin.readObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStreams(oin, fis);
        }
    }

    // 读取热门搜索数据
    @SuppressWarnings("unchecked")
    private void unhotSeriesSerializable() {
        // Fills hotSeriesList from a cached file; any read failure leaves it empty and hides the
        // hot-series block.
        String filename = "hotSeries.er";
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            fis = openFileInput(filename);
            oin = new ObjectInputStream(fis);
            hotSeriesList.addAll((Collection<? extends HotSeriesBean>) oin
                    .readObject());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeStreams(oin, fis);
        }
    }

    /**
     * Closes each non-null stream and prints any IOException, so one failing close does not stop
     * the rest; callers pass the object stream before the file stream.
     */
    private static void closeStreams(Closeable... streams) {
        for (Closeable c : streams) {
            if (c != null) {
                try {
                    c.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    // 搜索讨论数据
    private void discuss_search(final String key, final int flag) {

        // A blank key sends nothing. A first page sends only the search key; an append also sends
        // the next page number.
        if (StringUtils.isNotBlank(key)) {

            if (flag == GET_DATA_INIT) {
                progressDialog.show();
            }
            String url = ApiEndpoints.DISCUSS_SEARCH_URL;
            FileUtil.saveLog(url);
            Map<String, String> map = new HashMap<String, String>();
            map.put("search", key);
            // Computed from the adapter's current count before every request. Example: 60 loaded
            // rows give page 2, so an append asks for page 3.
            page = getPage();
            if (flag != GET_DATA_INIT) {
                map.put("page", String.valueOf(page + 1));
            }

            GsonRequest<MyDiscussListBean> gsonRequest = new GsonRequest<MyDiscussListBean>(
                    QueryCarSeriesActivity.this, Request.Method.POST, url,
                    MyDiscussListBean.class,
                    new Response.Listener<MyDiscussListBean>() {
                        @Override
                        public void onResponse(MyDiscussListBean bean) {
                            progressDialog.dismiss();

                            // Keeps the time of the last returned item when the page is non-empty.
                            if (bean.getData().size() != 0) {
                                lasttime = bean.getData()
                                        .get(bean.getData().size() - 1)
                                        .getTime();
                            }

                            // Example: 30 items keep paging open; 12 items mark the end and hide
                            // the footer.
                            if (bean.getData().size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }

                            if (flag == GET_DATA_INIT) {
                                discuss_data.clear();
                                discuss_data.addAll(bean.getData());
                                handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_DISCUSS_RESULT_INITIAL);
                            } else {
                                discuss_data.addAll(bean.getData());
                                handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_DISCUSS_RESULT_ADD);
                            }
                            // Set only after a successful response, which keeps the discussion ad
                            // hidden from then on.
                            isDiscussionsSearched = true;
                        }
                    }, new GsonErrorListener(
                            QueryCarSeriesActivity.this) {
                        @Override
                        public void onGsonErrorRespinse(VolleyError error) {
                            // Failures go through the Handler so the dialog or footer is restored
                            // on the main thread.
                            if (flag == GET_DATA_INIT) {
                                handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_DISCUSS_INIT_HTTP_ERROR);
                            } else {
                                handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_DISCUSS_ADD_HTTP_ERROR);
                            }
                        }
                    }, map);
            VolleyRequestQueueManager.getInstance().addRequest(
                    QueryCarSeriesActivity.this, gsonRequest, sVolleyTag);
        }

    }

    /**
     * Prefetches the news header data. Each field is replaced only when the response has a
     * non-empty value, so earlier values survive; configInformationHeader runs even when data is
     * null. Errors are only logged.
     */
    private void infomationSearchList(){
        String url = ApiEndpoints.INFORMATION_SEARCH_LIST_URL;
        FileUtil.saveLog("查询资讯前数据" + url);
        Map<String, String> map = new HashMap<String, String>();

        GsonRequest<InformationSearchListBaseBean> gsonRequest = new GsonRequest<InformationSearchListBaseBean>(
                this, Request.Method.POST, url, InformationSearchListBaseBean.class,
                new Response.Listener<InformationSearchListBaseBean>() {
                    @Override
                    public void onResponse(InformationSearchListBaseBean bean) {
                        FileUtil.saveLog("查询资讯前数据通信成功");
                        if(bean.getData() != null){
                            if(bean.getData().getAd() != null){
                                mInformationAdData = bean.getData().getAd();
                            }
                            if(bean.getData().getAd2() != null){
                                mInformationAdData2 = bean.getData().getAd2();
                            }
                            if(bean.getData().getHot() != null && !bean.getData().getHot().isEmpty()){
                                mInformationHotData = bean.getData().getHot();
                            }
                            if(bean.getData().getHistory() != null && !bean.getData().getHistory().isEmpty()){
                                mInformationHistoryData = bean.getData().getHistory();
                            }
                            if(bean.getData().getCarousel() != null && !bean.getData().getCarousel().isEmpty()){
                                mInformationCarouselData = bean.getData().getCarousel();
                            }
                        }
                        configInformationHeader();
                    }
                }, new GsonErrorListener(null) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog("查询资讯前数据通信失败");
            }
        }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Prefetches the discussion ad using the same response shape as the news prefetch; only the ad
     * field is read, then the ad area is configured.
     */
    private void discussionsSearchAd(){
        String url = ApiEndpoints.DISCUSSIONS_SEARCH_AD_URL;
        FileUtil.saveLog("查询讨论前数据" + url);
        Map<String, String> map = new HashMap<String, String>();

        GsonRequest<InformationSearchListBaseBean> gsonRequest = new GsonRequest<InformationSearchListBaseBean>(
                this, Request.Method.POST, url, InformationSearchListBaseBean.class,
                new Response.Listener<InformationSearchListBaseBean>() {
                    @Override
                    public void onResponse(InformationSearchListBaseBean bean) {
                        FileUtil.saveLog("查询讨论前数据通信成功");
                        if(bean.getData() != null){
                            if(bean.getData().getAd() != null){
                                mDiscussionsAdData = bean.getData().getAd();
                            }
                        }
                        configDiscussionsAd();
                    }
                }, new GsonErrorListener(null) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog("查询讨论前数据通信失败");
            }
        }, map);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    // 搜索资讯
    private void infomation_search(final String key, final int flag) {

        // A blank key sends nothing. A first page sends only the keyword and shows the dialog; an
        // append adds the next page number.
        if (StringUtils.isNotBlank(key)) {

            if (flag == GET_DATA_INIT) {
                progressDialog.show();
            }
            String url = ApiEndpoints.INFOMATION_SEARCH_URL;
            FileUtil.saveLog("资讯搜索" + url);
            Map<String, String> map = new HashMap<String, String>();
            map.put("key", key);
            pageInfomation = getPageInfomation();
            if (flag != GET_DATA_INIT) {
                map.put("page", String.valueOf(pageInfomation + 1));
            }

            GsonRequest<MyFollowBean> gsonRequest = new GsonRequest<MyFollowBean>(
                    QueryCarSeriesActivity.this, Request.Method.POST, url,
                    MyFollowBean.class,
                    new Response.Listener<MyFollowBean>() {
                        @Override
                        public void onResponse(MyFollowBean bean) {
                            progressDialog.dismiss();
                            if(flag == GET_DATA_INIT){
                                // Related topics are taken only from first-page responses, so
                                // appended pages keep the topics of the original search.
                                mInformationTopicTypeData = bean.getData().getTopicType();
                            }
                            if (bean.getData().getFlows() != null && !bean.getData().getFlows().isEmpty()) {
                                if (bean.getData().getFlows().size() < limitInfomation) {
                                    isDataEndInfomation = true;
                                } else {
                                    isDataEndInfomation = false;
                                }

                                if (flag == GET_DATA_INIT) {
                                    dataListInfomation.clear();
                                    dataListInfomation.addAll(bean.getData().getFlows());
                                    handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_INITIAL);
                                } else {
                                    dataListInfomation.addAll(bean.getData().getFlows());
                                    handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_ADD);
                                }
                            } else {
                                isDataEndInfomation = true;
                                if (flag == GET_DATA_INIT) {
                                    dataListInfomation.clear();
                                    handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_INFOMATION_RESULT_INITIAL);
                                } else {
                                    mFooterViewProgressInfomation.setVisibility(View.GONE);
                                    mFooterViewTextInfomation.setEnabled(true);
                                    mFooterViewTextInfomation.setText(R.string.pull_to_refresh_footer_label);
                                    isMoreingFlagInfomation = false;
                                    if(isDataEndInfomation){
                                        mFooterViewLayoutInfomation.setVisibility(View.GONE);
                                    } else {
                                        mFooterViewLayoutInfomation.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                            // Set after every successful response, including empty ones.
                            isInformationSearched = true;
                        }
                    }, new GsonErrorListener(
                            QueryCarSeriesActivity.this) {
                        @Override
                        public void onGsonErrorRespinse(VolleyError error) {
                            // Init errors only dismiss the dialog; append errors restore the
                            // footer for a retry.
                            if (flag == GET_DATA_INIT) {
                                handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_INFOMATION_INIT_HTTP_ERROR);
                            } else {
                                handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_INFOMATION_ADD_HTTP_ERROR);
                            }
                        }
                    }, map);
            VolleyRequestQueueManager.getInstance().addRequest(
                    QueryCarSeriesActivity.this, gsonRequest, sVolleyTag);
        }

    }

    @Override
    protected void onDestroy() {
        // Requests are cancelled first, then the Handler queue is cleared, so late callbacks and
        // carousel ticks do not reach a destroyed screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if(progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mPopupWindow != null) {
            mPopupWindow = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
        // Hides the keyboard when a view has focus and pauses any playing video.
        if (getCurrentFocus() != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
                .getWindowToken(), 0);
        }
        GSYVideoManager.onPause();
    }

    /**
     * 获取page
     */
    private int getPage() {
        // Example with limit 30: 45 rows give 45 % 30 = 15 > 0, so page = 1 + 1 = 2; 60 rows give
        // page 2; 0 rows give page 0.
        int count = discuss_adapter.getCount();

        if (count % limit > 0) {
            page = count / limit + 1;
        } else {
            page = count / limit;
        }
        return page;
    }

    /**
     * 获取资讯page
     */
    private int getPageInfomation() {
        // Same rounding with limitInfomation 20: 40 rows give page 2, so an append asks for page
        // 3; 41 rows give page 3.
        int count = adapterInfomation.getCount();

        if (count % limitInfomation > 0) {
            pageInfomation = count / limitInfomation + 1;
        } else {
            pageInfomation = count / limitInfomation;
        }
        return pageInfomation;
    }

    // 保存历史记录
    private void addHistoryList(@Nullable QueryCarSeriesBean carBean) {
        // Removes an earlier entry with the same id, compared ignoring case. Example: with 10
        // entries and a new id, the tenth is dropped, the new one is put first and the size stays
        // 10; a repeated id leaves 9 after removal, so nothing is dropped.
        for (int i = 0; i < historyList.size(); i++) {
            if (carBean.getId().equalsIgnoreCase(historyList.get(i).getId())) {
                historyList.remove(i);
                break;
            }
        }
        if (historyList.size() == 10) {
            historyList.remove(9);
        }
        historyList.add(0, carBean);
        // Saves after every change so the history survives the next launch.
        queryHistorySerializable();
        // list is refreshed only while history is on screen, so active search results are left
        // alone.
        if (hotheaderView.getVisibility() == View.VISIBLE) {
            list.clear();
            list.addAll(historyList);
        }
    }

    // 是否有历史记录
    private void haveHistory() {
        // The history label is shown only when at least one entry exists.
        if (historyList != null && historyList.size() > 0) {
            historySearchText.setVisibility(View.VISIBLE);
        } else {
            historySearchText.setVisibility(View.GONE);
        }
    }

    /**
     * 显示选择种类pop窗口
     */
    private void showSelectSpeciesPopWindow(View v) {
        // A new content view is inflated on each show while the PopupWindow object is reused; the
        // news option is hidden when preferences mark news as hidden.
        View mPopWindowView = getLayoutInflater().inflate(
                R.layout.query_select_species_pop_window_layout, null);

        // 车系
        mPopWindowView.findViewById(R.id.species_car_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSpeciesFun(INDEX_QUERY_CAR);
                        mPopupWindow.dismiss();
                    }
                });
        // 资讯
        if(SharedPreferencesManager.getInstance().isNewsHidden(QueryCarSeriesActivity.this)) {
            mPopWindowView.findViewById(R.id.species_infomation_tv).setVisibility(View.GONE);
        }
        mPopWindowView.findViewById(R.id.species_infomation_tv).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        selectSpeciesFun(INDEX_QUERY_INFORMATION);
                        mPopupWindow.dismiss();
                    }
                });
        // 讨论
        mPopWindowView.findViewById(R.id.species_discuss_tv).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectSpeciesFun(INDEX_QUERY_DISCUSS);
                        mPopupWindow.dismiss();
                    }
                });

        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        mPopupWindow.setContentView(mPopWindowView);
        // A transparent background drawable, together with outside-touchable and focusable, lets
        // taps outside the popup dismiss it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.setTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);

        // Shown below the tab label, shifted 15 dp left and 5 dp down.
        mPopupWindow.showAsDropDown(v,
                -ScreenExtUtils.dpToPxInt(this, 15f),
                ScreenExtUtils.dpToPxInt(this, 5f));
    }

    /**
     * 选择种类操作
     */
    private void selectSpeciesFun(int position) {
        // index is stored before the label lookup, so the value must be 0, 1 or 2; each tab then
        // shows its container and rebuilds its ads.
        index = position;
        selectSpeciesTV.setText(selectSpeciesItem[index]);
        if (index == INDEX_QUERY_CAR) {
            series_layout.setVisibility(View.VISIBLE);
            discuss_layout.setVisibility(View.GONE);
            infomation_layout.setVisibility(View.GONE);

            configAdView();
        } else if (index == INDEX_QUERY_INFORMATION) {
            series_layout.setVisibility(View.GONE);
            discuss_layout.setVisibility(View.GONE);
            infomation_layout.setVisibility(View.VISIBLE);

            initAdInformation();
        } else if (index == INDEX_QUERY_DISCUSS) {
            series_layout.setVisibility(View.GONE);
            discuss_layout.setVisibility(View.VISIBLE);
            infomation_layout.setVisibility(View.GONE);

            // The discussion prompt uses the trimmed input; blank input hides the prompt and its
            // divider line.
            String queryKeyWord = searchView.getText().toString().trim();
            discuss_text = queryKeyWord;
            if (StringUtils.isNotBlank(queryKeyWord)) {
                title.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                title.setText("提问“" + discuss_text + "”");
            } else {
                title.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                title.setText("");
            }
            configDiscussionsAd();
        }

        // 切页停止销毁
        if (INDEX_QUERY_INFORMATION != index) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    // 广告
    private void configAdView() {
        // Both car-tab ad areas are hidden first; they stay hidden when the cache file cannot be
        // read or when both ad lists are empty.
        queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll)
                .setVisibility(View.GONE);
        queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll)
                .setVisibility(View.GONE);
        if (!unSerializableSearchAdBannerData()
                || ((mAdBannerData == null || mAdBannerData.getAd_list() == null || mAdBannerData.getAd_list().isEmpty())
                && (mAdBannerData2 == null || mAdBannerData2.getAd_list() == null || mAdBannerData2.getAd_list().isEmpty()))) {
            return;
        }

        if (mAdBannerData != null && mAdBannerData.getAd_list() != null && !mAdBannerData.getAd_list().isEmpty()) {
            // Type 0 shows the first ad's text; type 1 shows all ads as an image banner with
            // clicks and exposures indexed by banner position.
            if (mAdBannerData.getType() == 0) {
                if (StringUtils.isNotBlank(mAdBannerData.getAd_list().get(0).getContent())) {
                    ((TextView) queryHeaderView.findViewById(R.id.adtext_tv)).setSelected(true);
                    ((TextView) queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_tv)).setText(mAdBannerData.getAd_list().get(0).getContent());
                    queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mAdBannerData.getAd_list().get(0).getSource_url(), mAdBannerData.getAd_list().get(0).isNeed_login());
                            Util.httpStatistic(mAdBannerData.getAd_list().get(0).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                            Util.httpAdClickFun(mAdBannerData.getAd_list().get(0).getClick_url(), QueryCarSeriesActivity.this);
                        }
                    });
                    queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                    queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                    queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                    // Exposure is reported only while the car tab is current and the list and this
                    // text ad are visible.
                    if ((INDEX_QUERY_CAR == index) && (View.VISIBLE == series_layout.getVisibility()) && (View.VISIBLE == listView.getVisibility())
                            && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).getVisibility())
                            && (mAdBannerData.getAd_list() != null) && (!mAdBannerData.getAd_list().isEmpty())) {
                        AdvInfoBean adBean = mAdBannerData.getAd_list().get(0);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), this);
                        }
                    }
                }
            } else if (1 == mAdBannerData.getType()) {
                if (mAdBannerData.getTime_interval() > 0) {
                    adChangeTime = mAdBannerData.getTime_interval();
                }
                seriesAdBanner = (Banner) queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_banner);
                seriesAdBanner.setBannerStyle(0);
                seriesAdBanner.setImageLoader(new GlideImageLoader());
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < mAdBannerData.getAd_list().size(); i++) {
                    images.add(mAdBannerData.getAd_list().get(i).getImg_url());
                }
                seriesAdBanner.setImages(images);
                seriesAdBanner.setDelayTime(adChangeTime);
                seriesAdBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mAdBannerData.getAd_list().get(position).getSource_url(), mAdBannerData.getAd_list().get(position).isNeed_login());
                        Util.httpStatistic(mAdBannerData.getAd_list().get(position).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                        Util.httpAdClickFun(mAdBannerData.getAd_list().get(position).getClick_url(), QueryCarSeriesActivity.this);
                    }
                });
                seriesAdBanner.start();
                queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                if ((INDEX_QUERY_CAR == index) && (View.VISIBLE == series_layout.getVisibility()) && (View.VISIBLE == listView.getVisibility())
                        && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).getVisibility())
                        && (mAdBannerData.getAd_list() != null) && (!mAdBannerData.getAd_list().isEmpty())) {
                    AdvInfoBean adBean = mAdBannerData.getAd_list().get(0);
                    if (adBean != null) {
                        Util.httpAdExposureFun(adBean.getExposure_url(), this);
                    }
                }

                seriesAdBanner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    int lastPosition = -1;
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (lastPosition != position) {
                            lastPosition = position;
                            if ((INDEX_QUERY_CAR == index) && (View.VISIBLE == series_layout.getVisibility()) && (View.VISIBLE == listView.getVisibility())
                                    && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad_ll).findViewById(R.id.adimg_rl).getVisibility())
                                    && (mAdBannerData.getAd_list() != null) && (!mAdBannerData.getAd_list().isEmpty())) {
                                AdvInfoBean adBean = mAdBannerData.getAd_list().get(position);
                                if (adBean != null) {
                                    Util.httpAdExposureFun(adBean.getExposure_url(), QueryCarSeriesActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            queryHeaderView.findViewById(R.id.include_ad_ll).setVisibility(View.VISIBLE);
        } else {
            queryHeaderView.findViewById(R.id.include_ad_ll).setVisibility(View.GONE);
        }

        // The second slot repeats the first slot's logic with its own data, delay and banner.
        if (mAdBannerData2 != null && mAdBannerData2.getAd_list() != null && !mAdBannerData2.getAd_list().isEmpty()) {
            if (mAdBannerData2.getType() == 0) {
                if (StringUtils.isNotBlank(mAdBannerData2.getAd_list().get(0).getContent())) {
                    ((TextView) queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_tv)).setSelected(true);
                    ((TextView) queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_tv)).setText(mAdBannerData2.getAd_list().get(0).getContent());
                    queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mAdBannerData2.getAd_list().get(0).getSource_url(), mAdBannerData2.getAd_list().get(0).isNeed_login());
                            Util.httpStatistic(mAdBannerData2.getAd_list().get(0).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                            Util.httpAdClickFun(mAdBannerData2.getAd_list().get(0).getClick_url(), QueryCarSeriesActivity.this);
                        }
                    });
                    queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                    queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                    queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                    if ((INDEX_QUERY_CAR == index) && (View.VISIBLE == series_layout.getVisibility()) && (View.VISIBLE == listView.getVisibility())
                            && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).getVisibility())
                            && (mAdBannerData2.getAd_list() != null) && (!mAdBannerData2.getAd_list().isEmpty())) {
                        AdvInfoBean adBean = mAdBannerData2.getAd_list().get(0);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), this);
                        }
                    }
                }
            } else if (1 == mAdBannerData2.getType()) {
                if (mAdBannerData2.getTime_interval() > 0) {
                    adChangeTime2 = mAdBannerData2.getTime_interval();
                }
                seriesAdBanner2 = (Banner) queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_banner);
                seriesAdBanner2.setBannerStyle(0);
                seriesAdBanner2.setImageLoader(new GlideImageLoader());
                List<String> images = new ArrayList<String>();
                for (int i = 0; i < mAdBannerData2.getAd_list().size(); i++) {
                    images.add(mAdBannerData2.getAd_list().get(i).getImg_url());
                }
                seriesAdBanner2.setImages(images);
                seriesAdBanner2.setDelayTime(adChangeTime2);
                seriesAdBanner2.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int position) {
                        SchemeCenterActivity.startScheme(QueryCarSeriesActivity.this, mAdBannerData2.getAd_list().get(position).getSource_url(), mAdBannerData2.getAd_list().get(position).isNeed_login());
                        Util.httpStatistic(mAdBannerData2.getAd_list().get(position).getSource_id(), "", "", false, QueryCarSeriesActivity.this);
                        Util.httpAdClickFun(mAdBannerData2.getAd_list().get(position).getClick_url(), QueryCarSeriesActivity.this);
                    }
                });
                seriesAdBanner2.start();
                queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                if ((INDEX_QUERY_CAR == index) && (View.VISIBLE == series_layout.getVisibility()) && (View.VISIBLE == listView.getVisibility())
                        && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).getVisibility())
                        && (mAdBannerData2.getAd_list() != null) && (!mAdBannerData2.getAd_list().isEmpty())) {
                    AdvInfoBean adBean = mAdBannerData2.getAd_list().get(0);
                    if (adBean != null) {
                        Util.httpAdExposureFun(adBean.getExposure_url(), this);
                    }
                }

                seriesAdBanner2.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    int lastPosition = -1;
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        if (lastPosition != position) {
                            lastPosition = position;
                            if ((INDEX_QUERY_CAR == index) && (View.VISIBLE == series_layout.getVisibility()) && (View.VISIBLE == listView.getVisibility())
                                    && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.ad_ll).getVisibility()) && (View.VISIBLE == queryHeaderView.findViewById(R.id.include_ad2_ll).findViewById(R.id.adimg_rl).getVisibility())
                                    && (mAdBannerData2.getAd_list() != null) && (!mAdBannerData2.getAd_list().isEmpty())) {
                                AdvInfoBean adBean = mAdBannerData2.getAd_list().get(position);
                                if (adBean != null) {
                                    Util.httpAdExposureFun(adBean.getExposure_url(), QueryCarSeriesActivity.this);
                                }
                            }
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
            queryHeaderView.findViewById(R.id.include_ad2_ll).setVisibility(View.VISIBLE);
        } else {
            queryHeaderView.findViewById(R.id.include_ad2_ll).setVisibility(View.GONE);
        }
    }

    /**
     * 获取本地缓存搜索banner
     */
    private boolean unSerializableSearchAdBannerData() {
        // Reads two AdBanner objects and then a boolean that is discarded, so this order must
        // match the order the file was written in; any failure returns false and the car-tab ads
        // stay hidden.
        boolean result = true;
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            String filename = "SearchAdBannerData.ser";
            fis = openFileInput(filename);
            oin = new ObjectInputStream(fis);
            mAdBannerData = (AdBanner) oin.readObject();
            mAdBannerData2 = (AdBanner) oin.readObject();
            oin.readBoolean();
            oin.close();
            fis.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        } finally {
            closeStreams(oin, fis);
        }
        return result;
    }

    /**
     * Runs only in the news tab. Walks the visible child views, header included, and stops at the
     * first missing one; the first row whose player differs from the current play tag is started
     * when this screen is on top, Wi-Fi is enabled and nothing is playing.
     */
    private void videoPlayerItemFun(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        if(INDEX_QUERY_INFORMATION != index){
            return ;
        }
        for(int i = 0; i < visibleItemCount; i++){
            View itemView = listView.getChildAt(i);
            if (itemView == null) {
                return;
            }
            CoverEmptyVideo videoPlayer = (CoverEmptyVideo) itemView.findViewById(R.id.nice_video_player);

            if(videoPlayer != null && Util.isTopActivity(QueryCarSeriesActivity.this) && Util.isWifiEnable(QueryCarSeriesActivity.this) && !GSYVideoManager.instance().isPlaying()
                    && !StringUtils.equals(GSYVideoManager.instance().getPlayTag(), videoPlayer.getPlayTag())){
                videoPlayer.startPlayLogic();
                return ;
            }
        }
    }
}
