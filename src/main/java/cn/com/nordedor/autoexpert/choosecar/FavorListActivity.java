/*
 * Shows a scrolling list of dealer promotions in one of two modes chosen by the intent's action
 * extra. With 0 it loads promotions for the app's current city and offers region and brand
 * spinners that refilter the list; with any other value it loads the promotions of one car series.
 * Every network step is started and finished through messages to one Handler, so loads and UI
 * updates run on the main thread in the order the messages arrive. The response listeners write
 * the shared fields dataList, isDataEnd and currentPage, then post a message whose case hands
 * dataList to FavorListAdapter and sets the empty-state and footer views. Paging asks for limit
 * items per request, driven by scrolling to the end or tapping the footer, and isConnectingFlag
 * keeps a second load from starting while one is pending.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.DealerInfoBean;
import cn.com.nordedor.autoexpert.beans.FavorListBaseBean;
import cn.com.nordedor.autoexpert.beans.FavorListBean;
import cn.com.nordedor.autoexpert.beans.FavorListContentBean;
import cn.com.nordedor.autoexpert.beans.FavorListFromSeriesBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.HomeWebView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 优惠界面
 * 
 */
public class FavorListActivity extends BaseFragmentActivity {

    /**
     * Prefix for the lines written by FileUtil.saveLog when a request fails; each error listener
     * appends its own label after it.
     */
    private static final String LOGTAG = "FavorListActivity:";
    /**
     * Tag attached to every request this activity queues, so cancelAllRequest(sVolleyTag) can drop
     * them on a filter change or in onDestroy; onCreate builds it from the class name plus the
     * current time.
     */
    private String sVolleyTag = "";
    /** 全部优惠数据 */
    private ArrayList<FavorListContentBean> dataList = null;
    private ListView listView = null;
    /** 全部优惠数据适配器 */
    private FavorListAdapter adapter = null;

    /** 数据为空时显示 */
    private TextView noDataView = null;
    /** 底部布局 */
    private LinearLayout mFooterView = null;
    /** 底部加载更多布局 */
    private RelativeLayout mFooterViewLayout = null;
    /** 底部进度布局 */
    private ProgressBar mFooterViewProgress;
    /** 底部加载更多提示 */
    private TextView mFooterViewText;

    /** 是否正在请求网络 */
    private boolean isConnectingFlag = false;
    // 是否为全部数据FALSE,否则为加载完数据时TRUE
    private boolean isDataEnd = true;
    /** 处理更新UI消息 */
    private Handler handler = null;
    /** 加载界面VIEW */
    private LayoutInflater inflater = null;

    // 地区选择框
    private android.widget.Spinner spinner_erea;
    // 地区选择框显示视图
    private TextView spinner_erea_show;
    // 地区选择框显示视图
    private RelativeLayout erea_ll;

    // 品牌选择框
    private android.widget.Spinner spinner_brand;
    // 品牌选择框显示视图
    private TextView spinner_brand_show;
    // 品牌选择框显示视图
    private RelativeLayout brand_ll;

    // 抬头视图
    private LinearLayout header_layout;
    /**
     * Notice used only in series mode, shown together with noDataView when the series response is
     * flagged is_recommend.
     */
    private TextView other_favor_tv;
    /**
     * Spacer made visible in series mode when the loaded list is empty.
     */
    private View space_v;

    // 描述数据供地区spinner使用
    private ArrayList<FavorListBaseBean.RegionOrBrandBean> ereaDataList;
    // 地区spinner适配器
    private SpinnerAdapter ereaAdapter;
    // 描述数据供品牌spinner使用
    private ArrayList<FavorListBaseBean.RegionOrBrandBean> brandDataList;
    // 品牌spinner适配器
    private SpinnerAdapter brandAdapter;

    /**
     * Data part of the last filter-mode first-page response; initSpinner reads its region and
     * brand lists, and it stays null until that response arrives or when the response has no data
     * part.
     */
    private FavorListBaseBean.FavorListDataBean favorListDataBean;
    /**
     * Data part of the latest series response, first page or later; its is_recommend flag decides
     * which list is read and how INITVIEW_SERIES sets the notices.
     */
    private FavorListFromSeriesBaseBean.FavorListFromSeriesDataBean favorListFromSeriesDataBean;

    /** 每页显示详情页数据 */
    private int limit = 30;
    /** 页数 */
    private int currentPage = 1;

    /** 联网获取心数据 */
    private static final int GETDATA = 1001;
    /**
     * GETDATA_SERIES and INITVIEW_SERIES are the series-list counterparts of GETDATA and INITVIEW, used when
     * action is not 0.
     */
    private static final int GETDATA_SERIES = 1010;
    /** 提交数据 添加到界面中 */
    private static final int INITVIEW = 1002;
    private static final int INITVIEW_SERIES = 1011;
    /** http请求异常 */
    private static final int HTTP_ERROR = 1003;
    /** 加载更多数据 */
    private static final int LOAD_MORE = 1004;
    /** 加载更多数据成功 */
    private static final int LOAD_MORE_SUCCESS = 1005;
    /** 加载更多数据失败 */
    private static final int LOAD_MORE_ERROR = 1006;
    /** 根据条件加载数据 */
    private static final int LOAD_BY_CONDITION = 1007;
    /** 根据条件加载数据成功 */
    private static final int LOAD_BY_CONDITION_SUCCESS = 1008;
    /** 根据条件加载数据失败 */
    private static final int LOAD_BY_CONDITION_ERROR = 1009;
    /** 城市ID */
    private String region_id;
    /**
     * Series whose promotions are listed when action is not 0; taken from the intent and sent
     * unchanged with every series page request.
     */
    private String series_id;

    /**
     * Each flag is true until its spinner's first onItemSelected callback, which is ignored; later
     * callbacks update the label and reload by condition.
     */
    private boolean init_ereaSpinner = true;
    private boolean init_brandSpinner = true;

    /**
     * Mode from the intent's action extra: 0 uses the favor_list layout, the filter header and the
     * promotions endpoints; any other value uses favor_list2 and the series endpoint.
     */
    private int action = 0;

    /**
     * Order matters here: views and adapters are wired first, the Handler is built, the filter
     * spinners are set up in mode 0, and only then is GETDATA or GETDATA_SERIES posted, so the
     * first response finds every view and adapter in place.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();

        // City used for the first filter-mode load and as the region fallback for later pages when
        // the filter lists are missing; a null or empty id is simply not sent.
        region_id = ((SosocarApplication) getApplication()).getCity_id();

        series_id = getIntent().getStringExtra("series_id");
        // getIntExtra falls back to 0, so an intent without the extra opens the filter mode.
        action = getIntent().getIntExtra("action", 0);
        if (action == 0) {
            setContentView(R.layout.favor_list);
        } else {
            setContentView(R.layout.favor_list2);
        }

        setTitle("全部优惠");

        inflater = LayoutInflater.from(FavorListActivity.this); // 加载界面

        noDataView = (TextView) findViewById(R.id.noDataView);
        other_favor_tv = (TextView) findViewById(R.id.other_favor_tv);
        space_v = findViewById(R.id.space_v);

        listView = (ListView) findViewById(R.id.favor_list);
        // Starts empty, is replaced by each first-page or condition load, and is grown in place by
        // each later page; the adapter is handed the current reference after each change.
        dataList = new ArrayList<FavorListContentBean>();
        adapter = new FavorListAdapter(FavorListActivity.this);

        // These header views exist only in the filter-mode layout; in series mode the fields stay
        // null and no code path reads them.
        if (action == 0) {
            // 抬头视图
            header_layout = (LinearLayout) findViewById(R.id.header_layout);
            // 地区选择框显示
            spinner_erea_show = (TextView) findViewById(R.id.spinner_erea_show);
            // 品牌选择框显示
            spinner_brand_show = (TextView) findViewById(R.id.spinner_brand_show);
        }

        // Footer row with a progress bar and a tappable label; it stays attached in both modes and
        // is shown or hidden through its inner footer_layout.
        mFooterView = (LinearLayout) LayoutInflater.from(FavorListActivity.this)
                .inflate(R.layout.pull_to_refresh_footer, null); // 初始化引入布局
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);

        // Footer background matches each layout: the default layout color in filter mode, white in
        // series mode.
        if (action == 0) {
            mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.layout_default_color));
        } else {
            mFooterViewLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }

        // Hidden until a full page shows there may be more; isDataEnd starts true for the same
        // reason.
        mFooterViewLayout.setVisibility(View.GONE); // 隐藏 / 显示改布局
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the label asks for the next page; the isConnectingFlag check here and again in
        // addMoreData keeps a tap during a pending request from starting another.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });

        // 进入界面一次只加载第一页数据
        listView.addFooterView(mFooterView);
        // No header views are added, so list positions match dataList indexes in the click
        // listener, and the footer row comes after the last item.
        listView.setAdapter(adapter);
        // Tracks the last visible row and the total row count, footer included, and asks for the
        // next page when scrolling stops at the end.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // lastItemCount equals totalItemCount once the last row, the footer, is on screen;
            // e.g. first visible index 25 plus 6 visible rows gives 31, matching a list of 30
            // items and the footer.
            int lastItemCount = 0;
            int totalItemCount = 0;

            // A page load is requested only when scrolling comes to rest at the end, more pages
            // may exist and no request is pending.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 空闲状态
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 判断是否已经加载最低一条数据
                    if (!isDataEnd && ((lastItemCount == totalItemCount))
                            && !isConnectingFlag) {
                        handler.sendEmptyMessage(LOAD_MORE);
                    }
                    if ((lastItemCount == totalItemCount)
                            && !isDataEnd && !isConnectingFlag) {
                        handler.sendEmptyMessage(LOAD_MORE);
                    }
                }
            }

            // Runs on every scroll change, keeping the footer's visibility in step with isDataEnd
            // and saving the counts that onScrollStateChanged compares.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                // 当前屏幕最后一条记录项
                lastItemCount = firstVisibleItem + visibleItemCount;
                // 总记录项
                this.totalItemCount = totalItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Footer clicks arrive with id -1 from the list's header/footer wrapper adapter
                // and are skipped, so position here indexes a loaded promotion.
                if (id != -1) {
                    DealerInfoBean bean = new DealerInfoBean();
                    // Copies the dealer into a DealerInfoBean for the web view; the dealer id
                    // string must parse as an int or Integer.parseInt throws
                    // NumberFormatException.
                    bean.setId(Integer.parseInt(dataList.get(position).getDealer().getId()));
                    bean.setName(dataList.get(position).getDealer().getName());
                    bean.setAddress(dataList.get(position).getDealer().getAddress());
                    bean.setCategory(dataList.get(position).getDealer().getCategory());
                    bean.setTrust(dataList.get(position).getDealer().isTrust());

                    Intent it = new Intent(FavorListActivity.this, HomeWebView.class);
                    it.putExtra("dealer", bean);
                    it.putExtra("url", dataList.get(position).getUrl());

                    // Title and sharing extras are added only when the promotion carries share
                    // data; otherwise HomeWebView receives just the dealer, URL and share
                    // settings.
                    if (dataList.get(position).getShare() != null) {
                        it.putExtra("title", dataList.get(position).getShare().getTitle());
                        it.putExtra("shareTitle", dataList.get(position).getShare().getTitle());
                        it.putExtra("shareUrl", dataList.get(position).getShare().getUrl());
                        it.putExtra("content", dataList.get(position).getShare().getDesc());
                    }

                    // The sharing switch comes from a stored preference read at click time, so a
                    // changed preference applies to the next opened promotion.
                    boolean flg = SharedPreferencesManager.getInstance().getShare_promotion();
                    it.putExtra("share_flg", flg);
                    it.putExtra("share_type", 127);

                    startActivity(it);
                }
            }
        });
        
        
        //联网获取
        handler = new Handler() {
            // Built on the main thread with the default constructor, so messages are handled on
            // that thread's Looper; response listeners post here instead of touching views. The
            // listeners registered above read the handler field only on user actions, after it has
            // been assigned. Each finishing case clears isConnectingFlag, which the load methods
            // set.
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case GETDATA:
                        initDataFromServer();
                        break;
                    // Finishes the first filter-mode load: the list is shown, the empty text is
                    // set and the spinners are filled from the same response. It also runs when
                    // the response had no data part, leaving dataList as it was.
                    case INITVIEW:
                        dismissLoadingView();
                        isConnectingFlag = false;

                        // setDataList keeps the reference it is given, so the adapter must be
                        // handed the new list whenever dataList is replaced.
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();

                        if (dataList != null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE); // 没有结果提示框
                        } else {
                            noDataView.setText("没有相关优惠");
                            noDataView.setVisibility(View.VISIBLE); // 没有结果提示框
                        }

                        initSpinner();
                        break;
                    // Ends either mode's first load on failure; netWorkFailedRetry below restarts
                    // the matching first load.
                    case HTTP_ERROR:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        showNetWorkFailedView();
                        break;
                    // Posted by the footer label and by the scroll listener; addMoreData ignores
                    // it while a request is pending, so a repeated message does not start a second
                    // page request.
                    case LOAD_MORE:
                        addMoreData();
                        break;
                    // Shared by both modes' page loads: the grown list is redrawn, the footer
                    // label returns to its idle text, and the footer is hidden once isDataEnd is
                    // set.
                    case LOAD_MORE_SUCCESS:
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();

                        isConnectingFlag = false;
                        mFooterViewProgress.setVisibility(View.GONE);

                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

                        if (isDataEnd) {
                            mFooterViewLayout.setVisibility(View.GONE);
                        } else {
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    // dataList, currentPage and isDataEnd are left unchanged, so the next tap or
                    // scroll asks for the same page again.
                    case LOAD_MORE_ERROR:
                        isConnectingFlag = false;
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        break;
                    // Sent by either spinner after a user choice. Requests queued under this
                    // activity's tag are cancelled first, then the footer is put back to its idle
                    // state before the first page for the new filters is loaded.
                    case LOAD_BY_CONDITION:
                        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        showLoadingView(true);
                        loadDataByConditionFromServer();
                        break;
                    // Unlike INITVIEW, the spinners are not rebuilt, and the empty message says
                    // the chosen region has no promotions for the chosen brand.
                    case LOAD_BY_CONDITION_SUCCESS:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();

                        if (dataList != null && dataList.size() > 0) {
                            noDataView.setVisibility(View.GONE); // 没有结果提示框
                        } else {
                            noDataView.setText("对不起，您选择的地区暂时还没有该品牌的优惠");
                            noDataView.setVisibility(View.VISIBLE); // 没有结果提示框
                        }
                        break;
                    // The previous list stays on screen and no error view is shown; only the
                    // loading view and the busy flag are cleared.
                    case LOAD_BY_CONDITION_ERROR:
                        dismissLoadingView();
                        isConnectingFlag = false;
                        break;
                    // Series-mode counterpart of GETDATA, also posted by netWorkFailedRetry.
                    case GETDATA_SERIES:
                        initSeriesDataFromServer();
                        break;
                    case INITVIEW_SERIES:
                        dismissLoadingView();
                        isConnectingFlag = false;

                        adapter.setDataList(dataList);
                        adapter.notifyDataSetChanged();

                        // noDataView keeps the text from the favor_list2 layout here; with
                        // is_recommend set it is shown together with other_favor_tv, otherwise
                        // both are hidden.
                        if (favorListFromSeriesDataBean == null || !favorListFromSeriesDataBean.isIs_recommend()) {
                            noDataView.setVisibility(View.GONE);
                            other_favor_tv.setVisibility(View.GONE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                            other_favor_tv.setVisibility(View.VISIBLE);
                        }
                        
                        // An empty list overrides the step above; e.g. is_recommend true with 0
                        // items ends with noDataView and space_v visible and other_favor_tv gone.
                        if (dataList == null || dataList.isEmpty()) {
                            noDataView.setVisibility(View.VISIBLE);
                            other_favor_tv.setVisibility(View.GONE);
                            space_v.setVisibility(View.VISIBLE);
                        }
                        break;
                };
            }
        };
        
        // Spinners are wired only in filter mode, and after the Handler exists because their
        // listeners post to it.
        if (action == 0) {
            // 地区选择框
            spinner_erea = (android.widget.Spinner) findViewById(R.id.spinner_erea);
            erea_ll = (RelativeLayout) findViewById(R.id.erea_ll);
            // Tapping anywhere in the row opens the spinner's dropdown through performClick; the
            // chosen name is copied to spinner_erea_show by the listener below.
            erea_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    spinner_erea.performClick();
                }
            });

            spinner_brand = (android.widget.Spinner) findViewById(R.id.spinner_brand);
            brand_ll = (RelativeLayout) findViewById(R.id.brand_ll);
            brand_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    spinner_brand.performClick();
                }
            });

            spinner_erea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    // Reads ereaDataList at the chosen position, so the field must hold the list
                    // the adapter shows; initSpinner updates both together when it fills the
                    // spinner.
                    if (!init_ereaSpinner) {
                        spinner_erea_show.setText(ereaDataList.get(pos).getName());
                        handler.sendEmptyMessage(LOAD_BY_CONDITION);
                    } else {
                        init_ereaSpinner = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            spinner_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int pos, long id) {
                    if (!init_brandSpinner) {
                        spinner_brand_show.setText(brandDataList.get(pos).getName());
                        handler.sendEmptyMessage(LOAD_BY_CONDITION);
                    } else {
                        init_brandSpinner = false;
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

            // Both adapters start on empty lists, so the spinners have nothing to select until
            // initSpinner swaps in the server's lists.
            ereaDataList = new ArrayList<FavorListBaseBean.RegionOrBrandBean>();
            ereaAdapter = new SpinnerAdapter();
            ereaAdapter.setDataList(ereaDataList);
            spinner_erea.setAdapter(ereaAdapter);

            brandDataList = new ArrayList<FavorListBaseBean.RegionOrBrandBean>();
            brandAdapter = new SpinnerAdapter();
            brandAdapter.setDataList(brandDataList);
            spinner_brand.setAdapter(brandAdapter);
        }

        // The first request is posted rather than called, so it runs after onCreate returns and
        // goes through the same handler path as a retry.
        if (action == 0) {
            handler.sendEmptyMessage(GETDATA);
        } else {
            handler.sendEmptyMessage(GETDATA_SERIES);
        }
    }
    
    //网络请求重试
    @Override
    public void netWorkFailedRetry() {
        // Restarts the first-page load for the current mode; currentPage only grows on success, so
        // a series retry asks for the same page again.
        super.netWorkFailedRetry();
        if (action == 0) {
            handler.sendEmptyMessage(GETDATA);
        } else {
            handler.sendEmptyMessage(GETDATA_SERIES);
        }
    }

    /**
     * spinner数据适配器
     * 
     */
    class SpinnerAdapter extends BaseAdapter {
        /**
         * Region or brand entries shown by one spinner; initSpinner replaces the reference, and a
         * null list makes the adapter report zero items.
         */
        private ArrayList<FavorListBaseBean.RegionOrBrandBean> dataList;

        public ArrayList<FavorListBaseBean.RegionOrBrandBean> getDataList() {
            return dataList;
        }

        public void setDataList(ArrayList<FavorListBaseBean.RegionOrBrandBean> dataList) {
            this.dataList = dataList;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a new row on every call, ignoring convertView, and shows only the entry's name;
         * for a null entry the given convertView is returned as is.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (dataList != null && dataList.get(position) != null) {
                FavorListBaseBean.RegionOrBrandBean bean = dataList.get(position);
                convertView = inflater.inflate(R.layout.special_car_header_adapter, null);
                TextView content = (TextView) convertView.findViewById(R.id.content);
                content.setText(bean.getName());
            }
            return convertView;
        }
    }

    /**
     * 根据网络数据初始化地区和品牌选择框
     */
    private void initSpinner() {
        // When the first response had no data part nothing changes here, and the header keeps its
        // layout visibility.
        if (favorListDataBean != null) {
            ereaDataList = favorListDataBean.getRegions();
            brandDataList = favorListDataBean.getBrands();
            // Both filters are needed: if either list is null or empty the whole header is hidden
            // and the adapters keep their earlier lists, while the fields now hold the server's
            // lists, which loadMoreDataFromServer checks before use.
            if (ereaDataList == null || ereaDataList.isEmpty() || brandDataList == null
                    || brandDataList.isEmpty()) {
                header_layout.setVisibility(View.GONE);
                return;
            } else {
                header_layout.setVisibility(View.VISIBLE);
            }

            // Labels start at the first entries; the loop below may move the region, while the
            // brand label stays on the first entry.
            spinner_erea_show.setText(ereaDataList.get(0).getName());
            spinner_brand_show.setText(brandDataList.get(0).getName());
            ereaAdapter.setDataList(ereaDataList);
            ereaAdapter.notifyDataSetChanged();
            brandAdapter.setDataList(brandDataList);
            brandAdapter.notifyDataSetChanged();

            // Stops at the first region marked default_show; e.g. regions A, B, C with only B
            // marked select index 1 and show B. With none marked, the region stays on the first
            // entry.
            for (int i = 0; i < ereaDataList.size(); i++) {
                if (ereaDataList.get(i).isDefault_show()) {
                    spinner_erea.setSelection(i);
                    spinner_erea_show.setText(ereaDataList.get(i).getName());
                    return;
                }
            }

        }
    }

    /**
     * 
     * 全部优惠数据适配器
     * 
     */
    class FavorListAdapter extends BaseAdapter {

        /** 优惠数据 */
        private ArrayList<FavorListContentBean> mDataList;
        /**
         * Context for Glide image loads; the row views themselves come from the activity's shared
         * inflater.
         */
        private Context mContext;

        public FavorListAdapter(Context context) {
            mContext = context;
        }

        public void setDataList(ArrayList<FavorListContentBean> dList) {
            mDataList = dList;
        }

        public ArrayList<FavorListContentBean> getDataList() {
            return mDataList;
        }

        @Override
        public int getCount() {
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList != null ? mDataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a fresh favor_list_item for every row, then fills the image, title, expiry text
         * and city from the promotion at that position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (mDataList != null && mDataList.get(position) != null) {
                final FavorListContentBean bean = mDataList.get(position);
                convertView = inflater.inflate(R.layout.favor_list_item, null);

                ImageView car_logo_iv = (ImageView) convertView.findViewById(R.id.car_logo_iv);
                // Glide shows the default car logo until the image URL loads, with animation
                // turned off.
                Glide.with(mContext).load(bean.getImg_url()).placeholder(R.drawable.default_car_logo_l).dontAnimate()
                        .into(car_logo_iv);

                TextView favor_name = (TextView) convertView.findViewById(R.id.favor_name);
                favor_name.setText(bean.getTitle());

                TextView time = (TextView) convertView.findViewById(R.id.time);
                time.setText(bean.getExpire_str());

                TextView location = (TextView) convertView.findViewById(R.id.location);
                location.setText(bean.getCity());
            }

            return convertView;
        }
    }

    /**
     * 初始化加载界面数据
     */
    private void initDataFromServer() {
        // Filter-mode first page: no page parameter is sent, and currentPage moves from 1 to 2
        // only when a full page of limit items comes back.
        showLoadingView(true);
        isConnectingFlag = true;

        String url = ApiEndpoints.PROMOTIONS_INDEX_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("limit", String.valueOf(limit));
        if (region_id != null && !"".equals(region_id)) {
            params.put("region_id", region_id);
        }

        // Both listeners only record state and post a message, leaving all view work to the
        // handler.
        GsonRequest<FavorListBaseBean> gsonRequest = new GsonRequest<FavorListBaseBean>(FavorListActivity.this, Request.Method.POST, url, FavorListBaseBean.class, new Response.Listener<FavorListBaseBean>() {
            @Override
            public void onResponse(FavorListBaseBean baseBean) {
                favorListDataBean = baseBean.getData();
                if (favorListDataBean != null) {
                    dataList = favorListDataBean.getPromotions();
                    if (dataList == null) {
                        dataList = new ArrayList<FavorListContentBean>();
                    }
                    // A page shorter than limit ends paging; e.g. 30 of 30 items clears isDataEnd
                    // and sets currentPage to 2, while 12 items sets isDataEnd and leaves it at 1.
                    if (dataList.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                        currentPage++;
                    }
                }
                // Posted even when the data part is null, so the loading view is dismissed in that
                // case as well.
                handler.sendEmptyMessage(INITVIEW);
            }
        }, new GsonErrorListener(FavorListActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(HTTP_ERROR);
                // 写错误日志文件
                FileUtil.saveLog(LOGTAG + "initDataFromServer" + "|" + "onGsonErrorRespinse");
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(FavorListActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * Series-mode first page; unlike the filter mode it sends page with currentPage, which is 1 on
     * entry.
     */
    private void initSeriesDataFromServer() {
        showLoadingView(true);
        isConnectingFlag = true;

        String url = ApiEndpoints.GET_LIST_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));

        GsonRequest<FavorListFromSeriesBaseBean> gsonRequest = new GsonRequest<FavorListFromSeriesBaseBean>(this, Request.Method.POST, url, FavorListFromSeriesBaseBean.class, new Response.Listener<FavorListFromSeriesBaseBean>() {
            @Override
            public void onResponse(FavorListFromSeriesBaseBean baseBean) {
                favorListFromSeriesDataBean = baseBean.getData();
                if (favorListFromSeriesDataBean != null) {
                    // With is_recommend set, the recommended list is used in place of the series'
                    // own list; the same flag later drives the notices in INITVIEW_SERIES.
                    if (favorListFromSeriesDataBean.isIs_recommend()) {
                        dataList = favorListFromSeriesDataBean.getRecommend_list();
                    } else {
                        dataList = favorListFromSeriesDataBean.getList();
                    }
                    if (dataList == null) {
                        dataList = new ArrayList<FavorListContentBean>();
                    }
                    if (dataList.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                        currentPage++;
                    }
                }
                handler.sendEmptyMessage(INITVIEW_SERIES);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(HTTP_ERROR);
                // 写错误日志文件
                FileUtil.saveLog(LOGTAG + "HTTP_ERROR" + "|" + "onGsonErrorRespinse");
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreDataFromServer() {
        // Reached only through addMoreData, which has already switched the footer to its loading
        // state.
        isConnectingFlag = true;

        String url = ApiEndpoints.PROMOTIONS_ALL_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        // currentPage was advanced by the last full page, so this asks for the next unseen page,
        // e.g. page 2 after a first page of 30.
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));
        // When both filter lists are available, the selected region and brand ids are sent with
        // the page request. Otherwise the starting region is sent, as on the first load.
        if (ereaDataList != null && !ereaDataList.isEmpty() && brandDataList != null && !brandDataList.isEmpty()) {
            // Each spinner's selected position is read at request time, so a later page follows
            // the filters currently chosen.
            params.put("region_id", ereaDataList.get(spinner_erea.getSelectedItemPosition()).getId());
            params.put("brand_id", brandDataList.get(spinner_brand.getSelectedItemPosition()).getId());
        } else if (region_id != null && !"".equals(region_id)) {
            params.put("region_id", region_id);
        }

        GsonRequest<FavorListBean> gsonRequest = new GsonRequest<FavorListBean>(FavorListActivity.this, Request.Method.POST, url, FavorListBean.class, new Response.Listener<FavorListBean>() {
            @Override
            public void onResponse(FavorListBean baseBean) {
                // New items are appended in place to the list the adapter holds, so
                // LOAD_MORE_SUCCESS only has to redraw; an empty or null page marks the end
                // without touching currentPage.
                List<FavorListContentBean> result = baseBean.getData().getPromotions();

                if (result != null && !result.isEmpty()) {
                    dataList.addAll(result);

                    if (result.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                        currentPage++;
                    }
                } else {
                    isDataEnd = true;
                }
                handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
            }
        }, new GsonErrorListener(FavorListActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(LOAD_MORE_ERROR);
                // 写错误日志文件
                FileUtil.saveLog(LOGTAG + "loadMoreDataFromServer" + "|" + "onGsonErrorRespinse");
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(FavorListActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * 加载更多数据
     */
    private void loadMoreSeriesDataFromServer() {
        // Series counterpart of loadMoreDataFromServer, sent to the same endpoint as the series
        // first page with the advanced currentPage.
        isConnectingFlag = true;

        String url = ApiEndpoints.GET_LIST_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", series_id);
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));

        GsonRequest<FavorListFromSeriesBaseBean> gsonRequest = new GsonRequest<FavorListFromSeriesBaseBean>(this, Request.Method.POST, url, FavorListFromSeriesBaseBean.class, new Response.Listener<FavorListFromSeriesBaseBean>() {
            @Override
            public void onResponse(FavorListFromSeriesBaseBean baseBean) {
                // The stored series data is replaced by this page's, and its is_recommend flag
                // picks which list is appended, as on the first page; null data counts as an empty
                // page.
                favorListFromSeriesDataBean = baseBean.getData();
                List<FavorListContentBean> result;
                if (favorListFromSeriesDataBean == null) {
                    result = null;
                } else if (favorListFromSeriesDataBean.isIs_recommend()) {
                    result = favorListFromSeriesDataBean.getRecommend_list();
                } else {
                    result = favorListFromSeriesDataBean.getList();
                }
                if (result != null && !result.isEmpty()) {
                    dataList.addAll(result);
                    if (result.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                        currentPage++;
                    }
                } else {
                    isDataEnd = true;
                }

                handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(LOAD_MORE_ERROR);
                // 写错误日志文件
                FileUtil.saveLog(LOGTAG + "HTTP_ERROR" + "|" + "onGsonErrorRespinse");
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * 根据更改的条件加载数据
     */
    private void loadDataByConditionFromServer() {
        // Reached only from LOAD_BY_CONDITION, which the spinner listeners send; paging restarts
        // at page 1 and the list is replaced rather than appended.
        isConnectingFlag = true;
        currentPage = 1;

        String url = ApiEndpoints.PROMOTIONS_ALL_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(currentPage));
        params.put("limit", String.valueOf(limit));
        // Indexes both lists with each spinner's current position, so it relies on initSpinner
        // having filled both spinners.
        params.put("region_id", ereaDataList.get(spinner_erea.getSelectedItemPosition()).getId());
        params.put("brand_id", brandDataList.get(spinner_brand.getSelectedItemPosition()).getId());

        GsonRequest<FavorListBean> gsonRequest = new GsonRequest<FavorListBean>(FavorListActivity.this, Request.Method.POST, url, FavorListBean.class, new Response.Listener<FavorListBean>() {
            @Override
            public void onResponse(FavorListBean baseBean) {
                // A null list becomes empty so LOAD_BY_CONDITION_SUCCESS shows the no-promotions
                // message; a full page of 30 moves currentPage to 2 for the next scroll load.
                dataList = baseBean.getData().getPromotions();
                if (dataList == null) {
                    dataList = new ArrayList<FavorListContentBean>();
                }
                if (dataList.size() < limit) {
                    isDataEnd = true;
                } else {
                    isDataEnd = false;
                    currentPage++;
                }
                handler.sendEmptyMessage(LOAD_BY_CONDITION_SUCCESS);
            }
        }, new GsonErrorListener(FavorListActivity.this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                handler.sendEmptyMessage(LOAD_BY_CONDITION_ERROR);
                // 写错误日志文件
                FileUtil.saveLog(LOGTAG + "loadDataByConditionFromServer" + "|" + "onGsonErrorRespinse");
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(FavorListActivity.this, gsonRequest, sVolleyTag);
    }

    /**
     * 加载更多数据处理
     */
    private void addMoreData() {
        // The busy check drops LOAD_MORE messages that arrive while any load is pending; otherwise
        // the footer switches to its loading text and the mode's page loader runs.
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            if (action == 0) {
                loadMoreDataFromServer();
            } else {
                loadMoreSeriesDataFromServer();
            }
        }
    }

    /**
     * Paired with onResume so PartnerManager is told of each pause and resume of this screen.
     */
    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // Requests still queued under this activity's tag are cancelled before super.onDestroy(),
        // while the handler they report to still belongs to a live screen.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
