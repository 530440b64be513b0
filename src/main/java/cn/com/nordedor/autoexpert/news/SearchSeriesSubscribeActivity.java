/*
 * Lets the user search car series by keyword and open a subscribe-confirmation screen for the
 * chosen series, passing its OK result back to this screen's caller. On creation it loads a saved
 * history of picked series into the list and posts a handler message that fetches hot series and
 * an ad block for the list header. Keyboard search calls doSearch, which pages through results 20
 * at a time into the same mListData list that the adapter reads. Picking a result or a hot-series
 * tag adds it to the history, saves it to a private file and starts the confirmation screen.
 */
package cn.com.nordedor.autoexpert.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.AdBanner;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.OpenedSeriesBean;
import cn.com.nordedor.autoexpert.beans.SearchSeriesSubscribeBean;
import cn.com.nordedor.autoexpert.beans.SearchSeriesSubscribeForwardBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.FlowLayout;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerListener;

import com.bumptech.glide.Glide;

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
 * 搜索车系,订阅
 */
public class SearchSeriesSubscribeActivity extends BaseFragmentActivity {
    /**
     * What value of the message sent to the handler so that forwardSearchListFun runs on a later
     * pass of the main looper, after onCreate has returned.
     */
    private static final int HANDLER_MESSAGE_QUERY_FORWARD = 1014;// 查询前数据
    public static final String INTENT_KEY_NEED_LOGIN = "need_login";
    public static final String INTENT_KEY_SOURCE_ID = "source_id";
    public static final String INTENT_KEY_SOURCE_URL = "source_url";
    public static final String INTENT_KEY_TITLE = "title";
    /**
     * Request code for the confirmation screen; onActivityResult acts only on this code paired
     * with RESULT_OK.
     */
    private static final int START_SUBSCRIBE_SERIES_CONFIRM_REQUEST_CODE = 1000;  // 跳转到订阅车系确认页面

    /**
     * Built in onCreate from the class name plus the current time, so onDestroy cancels only the
     * requests that this instance queued.
     */
    private String sVolleyTag = "";// 网络请求的tag

    private String source_title = "";
    private String source_id = "";
    private String source_url = "";
    private boolean need_login = false;

    private EditText searchView;// 输入文字view
    private ListView listView;// listview
    private TextView noDataTV;
    private LinearLayout series_layout;
    private View finishView;// 头部取消按钮
    private View inputTextDelete;// 删除输入文字view
    private SearchSeriesSubscribeAdapter adapter;
    private Handler handler;
    /**
     * Single data source for the adapter: history entries before a search, server results after
     * one. doSearch may replace this reference with the list from the response, so other code must
     * read the field each time rather than keep a copy.
     */
    private List<OpenedSeriesBean> mListData = new ArrayList<OpenedSeriesBean>();// listview数据源
    private List<OpenedSeriesBean> historyList = new ArrayList<OpenedSeriesBean>();// 历史数据
    private List<OpenedSeriesBean> hotSeriesList = new ArrayList<OpenedSeriesBean>();// 热门车系
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress = null;// 刷新
    private TextView mFooterViewText = null;

    private boolean isMoreingFlag;  //是否更多
    /**
     * Page-size threshold: a page with fewer rows than this marks the end of the results.
     */
    private int limit = 20;

    private View queryHeaderView = null;
    private LinearLayout hotheaderView = null;
    private FlowLayout hotSeriesFlowLayout = null;
    private TextView historySearchText = null;
    private LinearLayout hotSeriesLayout = null;
    /**
     * Set once the first edit of the search box happens while its text still equals the preset
     * title; until then a keyboard search opens source_url instead of searching.
     */
    private boolean bSourceTitleChanged = false;

    /**
     * Ensures the header ad is hidden only on the first text change, not on every keystroke.
     */
    private boolean adIsCloseShowed = false;
    private AdBanner mAdBannerData;
    /**
     * Banner dwell time in milliseconds, replaced by the server's time_interval when that is above
     * zero.
     */
    private int adChangeTime = 3000;
    private Banner seriesAdBanner;

    /**
     * True once a page returns fewer than limit rows or none; it stops further load-more requests
     * and hides the footer.
     */
    private boolean isDataEnd;  //是否数据到了底部
    /**
     * Page number echoed by the server for the last successful search; the next load-more asks for
     * mPage + 1.
     */
    private int mPage = 1;  // 请求的页数
    private boolean isSearched = false; //是否搜索过
    /**
     * Last non-blank keyword sent by doSearch; it drives load-more, footer visibility and the
     * highlight in getView.
     */
    private String mKeyStr;  //搜索的字符串
    /**
     * Guard that allows only one search request at a time; both the success and error listeners
     * reset it.
     */
    private boolean isConnectingFlag = false; // 是否正在连接
    /**
     * Reads the caller's extras, builds the list with the history/hot-series header and a
     * load-more footer, wires the search box, then queues the pre-search request. The saved
     * history must be read before haveHistory and before the adapter is attached, so the first
     * draw already shows it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.search_series_subscribe_layout);
        setSlidingMenu(0);
        setTitle("");

        source_title = getIntent().getStringExtra(INTENT_KEY_TITLE);
        source_id = getIntent().getStringExtra(INTENT_KEY_SOURCE_ID);
        source_url = getIntent().getStringExtra(INTENT_KEY_SOURCE_URL);
        need_login = getIntent().getBooleanExtra(INTENT_KEY_NEED_LOGIN, false);
        series_layout = (LinearLayout) findViewById(R.id.series);

        noDataTV = (TextView) findViewById(R.id.noData);
        queryHeaderView = LayoutInflater.from(this).inflate(R.layout.query_series_header_layout, null);
        hotheaderView = (LinearLayout) queryHeaderView.findViewById(R.id.querySeriesHeaderLayout);
        hotSeriesLayout = (LinearLayout) queryHeaderView.findViewById(R.id.hotSeriesLayout);
        listView = (ListView) findViewById(R.id.list);
        hotSeriesFlowLayout = (FlowLayout) queryHeaderView.findViewById(R.id.flowLayout);

        // 查询历史数据
        unQueryHistorySerializable();
        // historySearchText has to be bound before haveHistory runs, because haveHistory changes
        // its visibility.
        historySearchText = (TextView) queryHeaderView.findViewById(R.id.historySearchText);
        mListData.addAll(historyList);   //把历史纪录 放到ListView中
        haveHistory();
        // The header is added as non-selectable, so it does not take item clicks and its id is
        // reported as -1.
        listView.addHeaderView(queryHeaderView, null, false);

        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);

        // The footer is non-selectable too, and its inner layout stays GONE until a keyword is set
        // and more data may exist.
        listView.addFooterView(mFooterView, null, false);
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long id) {
                // The id is used instead of the position because the header shifts positions by
                // one; the header-wrapping adapter reports getItemId, which equals the index into
                // mListData, and -1 for header and footer rows. Example: the first result row has
                // position 1 but id 0.
                if (id != -1) {
                    OpenedSeriesBean bean = mListData.get((int) id);
                    addHistoryList(bean);
                    startSubscribeSeriesConfirmActivity(bean.getId(), bean.getName(), bean.getPic());
                }
            }
        });

        // The adapter reads mListData live, so every change to that list must be followed by
        // notifyDataSetChanged to show up.
        adapter = new SearchSeriesSubscribeAdapter();
        listView.setAdapter(adapter);
        // 滚动到底部加载下一页
        listView.setOnScrollListener(new OnScrollListener() {
            // Position just past the last visible row, saved from onScroll; when it equals
            // totalItemCount the list is scrolled to the bottom.
            int lastItemCount = 0;
            int totalItemCount = 0;

            // Load-more fires only when scrolling stops at the bottom, a keyword exists and the
            // end has not been reached. Example: with 1 header, 20 rows and 1 footer,
            // totalItemCount is 22, and when the last visible position plus one also reaches 22,
            // page mPage + 1 is requested.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //当停止滚动时且滚动到最底部，加载更多
                if (scrollState == SCROLL_STATE_IDLE
                        && !isDataEnd && lastItemCount == totalItemCount
                        && StringUtils.isNotBlank(mKeyStr) && !isDataEnd) {
                    // doSearch itself drops the call if a request is already running, so repeated
                    // idle events at the bottom do not stack requests.
                    doSearch(mKeyStr, mPage + 1);
                }
                /**
                 * 屏幕滚动时隐藏输入法
                 */
                if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    // Hides the soft keyboard as soon as the user starts dragging the list.
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    View view1 = getCurrentFocus();
                    if (view1 != null) {
                        imm.hideSoftInputFromWindow(view1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }

            // Runs on every scroll frame, so footer visibility tracks isDataEnd and mKeyStr, and
            // the bottom-check counters stay current.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                //根据是否还有更多数据显示或隐藏底部加载栏
                if (StringUtils.isNotBlank(mKeyStr)
                        && !isDataEnd) {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                } else {
                    mFooterViewLayout.setVisibility(View.GONE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;

            }
        });

        // Has only one case; any other message value is ignored.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_QUERY_FORWARD:
                        forwardSearchListFun();
                        break;
                }
            }
        };


        finishView = findViewById(R.id.cancel_tv);
        finishView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        searchView = (EditText) findViewById(R.id.input_et);
        // The preset title is appended before the TextWatcher below is attached, so this insert
        // neither flips bSourceTitleChanged nor hides the ad.
        if (StringUtils.isNotBlank(source_title)) {
            searchView.append(source_title);
        }
        inputTextDelete = findViewById(R.id.input_text_del_view);
        inputTextDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                searchView.setText("");
            }
        });
        // Keeps the clear button in step with the box, closes the header ad on first edit, and
        // restores the history list when the box empties before any search has run.
        searchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // beforeTextChanged sees the old text. The flag is set only when the text about to
                // change still equals the preset title, meaning the user is now editing it.
                if (!bSourceTitleChanged && StringUtils.isNotBlank(source_title) && StringUtils.equals(source_title, charSequence.toString())) {
                    bSourceTitleChanged = true;
                }
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (StringUtils.isNotEmpty(charSequence.toString())) {
                    inputTextDelete.setVisibility(View.VISIBLE);
                } else {
                    inputTextDelete.setVisibility(View.INVISIBLE);
                }

                /**只在第一次修改搜索框时 关闭广告条**/
                if (!adIsCloseShowed) {
                    // The ad row is hidden once here; configAdView can show it again if its
                    // response comes after this first edit.
                    adIsCloseShowed = true;
                    queryHeaderView.findViewById(R.id.ad_ll).setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // mKeyStr is only ever given a non-blank value, in doSearch, so once any search
                // has run, clearing the box no longer restores the history list.
                if (StringUtils.isBlank(editable.toString()) && StringUtils.isBlank(mKeyStr)) {
                    /**恢复之前缓存的历史记录**/
                    mListData.clear();
                    mListData.addAll(historyList);
                    haveHistory();
                    queryHeaderView.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged();
                }
            }
        });


        // The keyboard is hidden for any editor action; only the search action is consumed and
        // returns true.
        searchView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //点击键盘搜索时执行
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && v != null) {
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // An unedited preset title with a source_url opens that scheme link and sends
                    // a statistic for source_id instead of searching. Once the user edits the
                    // title, a normal keyword search runs.
                    if (!bSourceTitleChanged && StringUtils.isNotBlank(source_url)) {
                        SchemeCenterActivity.startScheme(SearchSeriesSubscribeActivity.this, source_url, need_login);
                        Util.httpStatistic(source_id, "", "", false, SearchSeriesSubscribeActivity.this);
                    } else {
                        // Page 1 starts a new search; doSearch ignores blank keys, so a search
                        // made of spaces does nothing.
                        doSearch(searchView.getText().toString().trim(), 1);
                    }
                    return true;
                }
                return false;
            }
        });

        // Posting a message instead of calling directly defers the pre-search request until
        // onCreate has finished.
        handler.sendEmptyMessage(HANDLER_MESSAGE_QUERY_FORWARD);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the confirmation screen succeeds, its result intent is forwarded unchanged and this
        // screen closes, so the caller gets the subscription result directly.
        if (requestCode == START_SUBSCRIBE_SERIES_CONFIRM_REQUEST_CODE && RESULT_OK == resultCode) {
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Passes id, name and logo under the extra keys series_id, series_name and series_logo, and
     * waits for a result under the confirmation request code.
     */
    private void startSubscribeSeriesConfirmActivity(String series_id, String series_name, String series_logo) {
        Intent intent = new Intent(this, SubscribeSeriesConfirmActivity.class);
        intent.putExtra("series_id", series_id);
        intent.putExtra("series_name", series_name);
        intent.putExtra("series_logo", series_logo);
        startActivityForResult(intent, START_SUBSCRIBE_SERIES_CONFIRM_REQUEST_CODE);
    }

    /**
     * 网络请求成功 初始化热门车系
     */
    private void initHotSeries() {
        // Rebuilds the tag cloud from scratch each time. Every tag stores its bean in the view
        // tag, so the click listener can read it back without indexing the list. An empty list
        // hides the whole hot-series block.
        if (!hotSeriesList.isEmpty()) {
            hotSeriesFlowLayout.removeAllViews();
            for (int i = 0; i < hotSeriesList.size(); i++) {
                LinearLayout item = (LinearLayout) LayoutInflater.from(this)
                        .inflate(R.layout.query_car_hot_series_item, null);
                TextView name = (TextView) item.findViewById(R.id.item_tv);
                name.setText(hotSeriesList.get(i).getName());
                name.setTag(hotSeriesList.get(i));
                name.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Clicking a tag follows the same path as clicking a list row: record in
                        // history, refresh the list and the history title, then open confirmation.
                        OpenedSeriesBean bean = (OpenedSeriesBean) view.getTag();
                        addHistoryList(bean);
                        adapter.notifyDataSetChanged();
                        haveHistory();
                        startSubscribeSeriesConfirmActivity(bean.getId(), bean.getName(), bean.getPic());
                    }
                });
                hotSeriesFlowLayout.addView(item);
            }
            hotSeriesLayout.setVisibility(View.VISIBLE);
        } else {
            hotSeriesLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 请求搜索列表
     * @param key
     * @param page
     */
    private void doSearch(final String key, final int page) {
        // Runs only for a non-blank key while no other search is in flight. Page 1 shows the
        // full-screen loader and replaces the list; higher pages show the footer spinner and
        // append. The keyword is stored before the request, so load-more and highlighting use it
        // at once.
        if (StringUtils.isNotBlank(key) && !isConnectingFlag) {
            isConnectingFlag = true;
            mKeyStr = key;
            if(page < 2){
                showLoadingView(false);
            }else{
                mFooterViewLayout.setVisibility(View.VISIBLE);
                mFooterViewProgress.setVisibility(View.VISIBLE);
            }
            final String url = ApiEndpoints.USER_SUBSCRIBES_SEARCH;
            FileUtil.saveLog("查询数据:" + url + "|keyStr:" + key + "|page:" + page);
            Map<String, String> map = new HashMap<String, String>();
            map.put("key", key);
            map.put("page", "" + page);
            GsonRequest<SearchSeriesSubscribeBean> gsonRequest = new GsonRequest<SearchSeriesSubscribeBean>(this,
                    Request.Method.POST, url, SearchSeriesSubscribeBean.class, new Response.Listener<SearchSeriesSubscribeBean>() {
                @Override
                public void onResponse(SearchSeriesSubscribeBean bean) {
                    FileUtil.saveLog("查询数据成功:|keyStr:" + key + "|page:" + page);
                    if (bean != null && bean.getData() != null && bean.getData().getSeries() != null && !bean.getData().getSeries().isEmpty()) {
                        // The next load-more uses the page number returned by the server, not the
                        // one that was sent.
                        mPage = bean.getData().getPage();
                        if (page < 2){
                            mListData.clear();
                            // The list reference is swapped for the response's own list, so later
                            // appends go into that list.
                            mListData = bean.getData().getSeries();
                        }else{
                            mListData.addAll(bean.getData().getSeries());
                        }
                        adapter.notifyDataSetChanged();
                        isSearched = true;
                        // Example: 20 rows with limit 20 leaves isDataEnd false, so scrolling to
                        // the bottom requests the next page. 13 rows sets it true and the footer
                        // hides.
                        if (bean.getData().getSeries().size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                    } else {
                        // An empty or missing page clears the list only on a first-page search; an
                        // empty later page keeps what is shown and just marks the end.
                        if(page < 2){
                            mListData.clear();
                            adapter.notifyDataSetChanged();
                        }
                        isDataEnd = true;
                    }

                    // The list or the no-data text is swapped only for page 1, which also jumps
                    // back to the top; later pages only hide the footer spinner.
                    if(page < 2){
                        dismissLoadingView();

                        if (mListData.isEmpty()) {
                            listView.setVisibility(View.GONE);
                            noDataTV.setVisibility(View.VISIBLE);
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            noDataTV.setVisibility(View.GONE);
                            listView.setSelection(0);
                        }
                    }else{
                        mFooterViewLayout.setVisibility(View.GONE);
                        mFooterViewProgress.setVisibility(View.GONE);
                    }
                    // 隐藏推荐内容
                    hotheaderView.setVisibility(View.GONE);
                    // The flag is reset only at the end of the handler, so a second search cannot
                    // start while this response is still being applied.
                    isConnectingFlag = false;
                }
            }, new GsonErrorListener(this) {
                @Override
                public void onGsonErrorRespinse(VolleyError error) {
                    FileUtil.saveLog("查询数据失败:|keyStr:" + key + "|page:" + page);
                    // On failure the indicators are hidden and the flag is reset. isDataEnd and
                    // mPage stay as they were, so scrolling to the bottom again retries the same
                    // page.
                    if(page < 2){
                        dismissLoadingView();
                    }else{
                        mFooterViewLayout.setVisibility(View.GONE);
                        mFooterViewProgress.setVisibility(View.GONE);
                    }
                    isConnectingFlag = false;
                }
            }, map);
            VolleyRequestQueueManager.getInstance()
                    .addRequest(SearchSeriesSubscribeActivity.this, gsonRequest, sVolleyTag);
        }
    }

    /**
     * 保存查询记录数据
     */
    private void queryHistorySerializable() {
        // Saves the whole historyList with Java serialization into a private file, after first
        // calling Util.removeSerCache on the files directory. Any exception is printed and the
        // save is skipped. The finally block closes the file stream even when the object stream
        // fails to open.
        String filename = "searchSeriesSubscribeHistoryList.his";//保存车系历史记录
        /**先清除序列化缓存**/
        Util.removeSerCache(getFilesDir());

        FileOutputStream fos = null;
        try {
            fos = openFileOutput(filename, Context.MODE_PRIVATE);
            ObjectOutputStream os = new ObjectOutputStream(fos);
            os.writeObject(historyList);
            os.flush();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 读取历史纪录数据
     */
    private void unQueryHistorySerializable() {
        // Appends the saved list to historyList. On first run the file does not exist; the
        // exception is printed and the history stays empty. The read result is cast without checks
        // to a list of OpenedSeriesBean.
        String filename = "searchSeriesSubscribeHistoryList.his";
        FileInputStream fis = null;
        try {
            fis = openFileInput(filename);
            ObjectInputStream oin = new ObjectInputStream(fis);
            historyList.addAll((List<OpenedSeriesBean>) oin.readObject());
            oin.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * 查询前 网络请求数据
     */
    private void forwardSearchListFun() {
        // Sends an empty-body POST for pre-search content. A non-null ad block replaces
        // mAdBannerData and rebuilds the header ad; a non-empty hot-series list replaces
        // hotSeriesList and rebuilds the tags. Failures are only logged, so the header keeps
        // history alone.
        String url = ApiEndpoints.USER_SUBSCRIBES_FORWARD_SEARCH_LIST;
        FileUtil.saveLog("查询前数据" + url);
        Class c = SearchSeriesSubscribeForwardBean.class;
        Map<String, String> map = new HashMap<String, String>();
        GsonRequest<SearchSeriesSubscribeForwardBean> gsonRequest = new GsonRequest<SearchSeriesSubscribeForwardBean>(this,
                Request.Method.POST, url, c, new Response.Listener<SearchSeriesSubscribeForwardBean>() {
            @Override
            public void onResponse(SearchSeriesSubscribeForwardBean searchSeriesSubscribeForwardBean) {
                FileUtil.saveLog("查询前数据通信成功");
                if (searchSeriesSubscribeForwardBean.getData() != null) {
                    if (searchSeriesSubscribeForwardBean.getData().getAd() != null) {
                        //广告
                        mAdBannerData = searchSeriesSubscribeForwardBean.getData().getAd();
                        configAdView();
                    }
                    if (searchSeriesSubscribeForwardBean.getData().getHotSeries() != null && !searchSeriesSubscribeForwardBean.getData().getHotSeries().isEmpty()) {
                        hotSeriesList = searchSeriesSubscribeForwardBean.getData().getHotSeries();
                        initHotSeries();
                    }
                }

            }
        }, new GsonErrorListener(null) {
            @Override
            public void onGsonErrorRespinse(VolleyError errVolleyError) {
                FileUtil.saveLog("查询前数据通信失败");
            }
        }, map);
        VolleyRequestQueueManager.getInstance()
                .addRequest(SearchSeriesSubscribeActivity.this, gsonRequest, sVolleyTag);
    }

    @Override
    protected void onDestroy() {
        // Cancels only the requests tagged with this instance's sVolleyTag, then drops pending
        // handler messages so a queued pre-search request cannot start after destruction.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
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
        // Hides the keyboard when leaving the screen, but only if some view currently holds focus,
        // since the window token comes from that view.
        PartnerManager.getInstance().umengOnPause(this);

        /**判断当前页面是否存在焦点，，然后隐藏键盘**/
        if (getCurrentFocus() != null) {
            ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Shows mListData as rows, using each row's index both as item id and as the key for the item
     * click listener.
     */
    private class SearchSeriesSubscribeAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mListData.size();
        }

        @Override
        public Object getItem(int i) {
            return mListData.get(i);
        }

        /**
         * The id equals the index into mListData, which the item click listener relies on.
         */
        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Inflates a new row on every call rather than reusing the recycled view. The part of the
         * name matching the current keyword is colored, and the last row shows the end divider
         * instead of the normal one.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(SearchSeriesSubscribeActivity.this).inflate(R.layout.query_car_series_item, null);

            TextView name = (TextView) view.findViewById(R.id.name);
            TextView brand_name = (TextView) view.findViewById(R.id.brand_name);
            TextView price = (TextView) view.findViewById(R.id.price);

            String nameStr = mListData.get(i).getName();
            // Matching ignores case by upper-casing both strings. Example: name "Audi A4L" and key
            // "a4" gives "AUDI A4L" and "A4", found at index 5, so characters 5 to 7 ("A4") are
            // colored. Only the first match is colored.
            if (StringUtils.isNotBlank(mKeyStr) && StringUtils.contains(nameStr.toUpperCase(), mKeyStr.toUpperCase())) {
                SpannableStringBuilder builder = new SpannableStringBuilder(nameStr);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.subscription_item_rim_color));
                builder.setSpan(foregroundColorSpan, nameStr.toUpperCase().indexOf(mKeyStr.toUpperCase()), (nameStr.toUpperCase().indexOf(mKeyStr.toUpperCase()) + mKeyStr.length()), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                name.setText(builder);
            } else {
                name.setText(nameStr);
            }

            brand_name.setText(mListData.get(i).getBrand_name());
            price.setText(mListData.get(i).getPrice());

            ImageView icon = (ImageView) view.findViewById(R.id.history_icon);

            Glide.with(SearchSeriesSubscribeActivity.this).load(mListData.get(i).getPic())
                    .placeholder(R.drawable.default_car_logo_l).dontAnimate().into(icon);


            // The last data row uses end_divider instead of divider, so the final separator
            // differs from the ones between rows.
            if (i == mListData.size() - 1) {
                view.findViewById(R.id.divider).setVisibility(View.GONE);
                view.findViewById(R.id.end_divider).setVisibility(View.VISIBLE);
            } else {
                view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
                view.findViewById(R.id.end_divider).setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * 将选中的数据加入历史纪录中，最多保存10条
     *
     * @param carBean
     */
    private void addHistoryList(@Nullable OpenedSeriesBean carBean) {
        /**
         * 判断是否有重复数据
         */

        for (int i = 0; i < historyList.size(); i++) {
            // Entries with the same id (ignoring case) are removed first, so picking a series
            // again moves it to the top instead of listing it twice.
            if (carBean.getId().equalsIgnoreCase(historyList.get(i).getId())) {
                historyList.remove(i);
                break;
            }
        }

        /**
         * 最多存储10条历史数据记录
         */
        if (historyList.size() == 10) {
            // With 10 entries the oldest (index 9) is dropped before the new one goes to index 0,
            // so the list never grows past 10. Example: 10 entries and a new pick gives entries
            // new, 0 to 8.
            historyList.remove(9);
        }
        historyList.add(0, carBean);
        queryHistorySerializable();

        // The shown list mirrors the history only while the header is visible, that is before any
        // search response has hidden it. After a search, the results stay on screen.
        if (hotheaderView.getVisibility() == View.VISIBLE) {
            mListData.clear();
            mListData.addAll(historyList);
        }
    }

    /**
     * 判断是否有历史纪录，如果有则显示历史记录标题
     */
    private void haveHistory() {
        // Shows the history title only when at least one entry exists.
        if (historyList != null && historyList.size() > 0) {
            historySearchText.setVisibility(View.VISIBLE);
        } else {
            historySearchText.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the ad row first, so a missing, empty or unknown-type ad block leaves it hidden. Type
     * 0 shows the first ad as scrolling text; type 1 shows all ads in an image banner. Click and
     * exposure reports read mAdBannerData when they fire, not when the listeners were set.
     */
    private void configAdView() {
        queryHeaderView.findViewById(R.id.ad_ll).setVisibility(View.GONE);
        //如果广告数据不为空
        if (mAdBannerData != null && mAdBannerData.getAd_list() != null && !mAdBannerData.getAd_list().isEmpty()) {
            if (mAdBannerData.getType() == 0) {     //跑马灯
                if (StringUtils.isNotBlank(mAdBannerData.getAd_list().get(0).getContent())) {
                    // Selecting the text view is what lets the marquee text scroll while it has no
                    // focus.
                    queryHeaderView.findViewById(R.id.adtext_tv).setSelected(true);
                    ((TextView) queryHeaderView.findViewById(R.id.adtext_tv)).setText(mAdBannerData.getAd_list().get(0).getContent());
                    queryHeaderView.findViewById(R.id.adtext_rl).setOnClickListener(
                            new OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SchemeCenterActivity.startScheme(SearchSeriesSubscribeActivity.this, mAdBannerData.getAd_list().get(0).getSource_url(), mAdBannerData.getAd_list().get(0).isNeed_login());
                                    Util.httpStatistic(mAdBannerData.getAd_list().get(0).getSource_id(), "", "", false, SearchSeriesSubscribeActivity.this);
                                    Util.httpAdClickFun(mAdBannerData.getAd_list().get(0).getClick_url(), SearchSeriesSubscribeActivity.this);

                                }
                            }
                    );
                    queryHeaderView.findViewById(R.id.adtext_rl).setVisibility(View.VISIBLE);
                    queryHeaderView.findViewById(R.id.adimg_rl).setVisibility(View.GONE);
                    queryHeaderView.findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                    // 广告曝光
                    if (series_layout.getVisibility() == View.VISIBLE
                            && listView.getVisibility() == View.VISIBLE
                            && queryHeaderView.findViewById(R.id.ad_ll).getVisibility() == View.VISIBLE
                            && queryHeaderView.findViewById(R.id.adtext_rl).getVisibility() == View.VISIBLE
                            && mAdBannerData.getAd_list() != null && !mAdBannerData.getAd_list().isEmpty()) {
                        AdvInfoBean adBean = mAdBannerData.getAd_list().get(0);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), this);
                        }
                    }
                }
            } else if (1 == mAdBannerData.getType()) {    // 轮播图
                // A value of zero or below keeps the current adChangeTime, which starts at 3000
                // ms.
                if (mAdBannerData.getTime_interval() > 0) {  //时间间隔大于0时使用，以毫秒为单位
                    adChangeTime = mAdBannerData.getTime_interval();
                }
                //通过findViewById找到自定义view Banner
                seriesAdBanner = (Banner) queryHeaderView.findViewById(R.id.ad_banner);
                //设置banner的样式
                seriesAdBanner.setBannerStyle(0);
                //设置图片加载器，这里使用Glide进行加载,写在单独的一个类文件中
                seriesAdBanner.setImageLoader(new GlideImageLoader());
                //设置轮播的图片集合
                List<String> images = new ArrayList<String>();
                // Banner image positions match ad_list indices, so the clicked position picks the
                // matching ad's link and click URL.
                for (int i = 0; i < mAdBannerData.getAd_list().size(); i++) {
                    images.add(mAdBannerData.getAd_list().get(i).getImg_url());
                }
                seriesAdBanner.setImages(images);
                //设置banner的停留时间，毫秒为单位
                seriesAdBanner.setDelayTime(adChangeTime);
                seriesAdBanner.setOnBannerListener(new OnBannerListener() {
                    @Override
                    public void OnBannerClick(int positon) {
                        //用户点击banner触发的方法
                        SchemeCenterActivity.startScheme(SearchSeriesSubscribeActivity.this, mAdBannerData.getAd_list().get(positon).getSource_url(), mAdBannerData.getAd_list().get(positon).isNeed_login());
                        Util.httpStatistic(mAdBannerData.getAd_list().get(positon).getSource_id(), "", "", false, SearchSeriesSubscribeActivity.this);
                        Util.httpAdClickFun(mAdBannerData.getAd_list().get(positon).getClick_url(), SearchSeriesSubscribeActivity.this);
                    }
                });
                seriesAdBanner.start();
                queryHeaderView.findViewById(R.id.adtext_rl).setVisibility(View.GONE);
                queryHeaderView.findViewById(R.id.adimg_rl).setVisibility(View.VISIBLE);
                queryHeaderView.findViewById(R.id.ad_ll).setVisibility(View.VISIBLE);

                // 广告曝光
                if (series_layout.getVisibility() == View.VISIBLE
                        && listView.getVisibility() == View.VISIBLE
                        && queryHeaderView.findViewById(R.id.ad_ll).getVisibility() == View.VISIBLE
                        && queryHeaderView.findViewById(R.id.adimg_rl).getVisibility() == View.VISIBLE
                        && mAdBannerData.getAd_list() != null && !mAdBannerData.getAd_list().isEmpty()) {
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
                        // lastPosition starts at -1 and skips repeat selections of the same page,
                        // so each page change sends at most one exposure, and only while the
                        // banner is visible on screen.
                        if (lastPosition != position) {   // 广告滚动曝光
                            lastPosition = position;

                            if (series_layout.getVisibility() == View.VISIBLE
                                    && listView.getVisibility() == View.VISIBLE
                                    && queryHeaderView.findViewById(R.id.ad_ll).getVisibility() == View.VISIBLE
                                    && queryHeaderView.findViewById(R.id.adimg_rl).getVisibility() == View.VISIBLE
                                    && mAdBannerData.getAd_list() != null && !mAdBannerData.getAd_list().isEmpty()) {
                                AdvInfoBean adBean = mAdBannerData.getAd_list().get(position);
                                if (adBean != null) {
                                    Util.httpAdExposureFun(adBean.getExposure_url(), SearchSeriesSubscribeActivity.this);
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
}
