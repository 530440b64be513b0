/*
 * Shows a paged news feed in a ListView, with an ad banner header, a footer for loading more rows,
 * and video rows that can start playing on their own. Pull-to-refresh, the first load,
 * subscription-change broadcasts, scrolling to the end and tapping the footer all end up in
 * getDataFromServer. Its success callback either replaces dataList (page 1) or appends to it. It
 * then updates isDataEnd, page, the footer and the banner, and the adapter redraws from the same
 * list. isConnectingFlag is set when a request starts and cleared in both callbacks, and every
 * trigger checks it before loading. onCreateView must run first because it reads the arguments.
 * onActivityCreated then builds the views, mHandler and the receiver before any load can start,
 * and onDestroy cancels the requests tagged with sVolleyTag.
 */
package cn.com.nordedor.autoexpert.news;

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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.AdBanner;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.push.PushDataManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerClickListener;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.CoverEmptyVideo;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class InformationListFragment extends Fragment {
    private static final String LOGTAG = "InformationListFragment:";
    /**
     * Message codes handled by mHandler. INIT_DATA loads the current page with no busy check. The
     * refresh code resets to page 1 only when no request is running.
     */
    private static final int INIT_DATA=1001;
    private static final int HANDLER_MESSAGE_REFRESH_DATA = 1002;
    /**
     * Built in onActivityCreated from the class name plus the current time, so onDestroy can
     * cancel this instance's queued requests by tag.
     */
    private String sVolleyTag = "";
    private ListView listView = null;
    private InformationListAdapter adapter = null;
    /**
     * The adapter is built on this same list object, so callbacks must change it in place with
     * clear and addAll. Assigning a new list would leave the adapter showing the old one.
     */
    private List<MyFollowBean.MyFollowItem> dataList = null;
    private View view;
    private TextView noDataView = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress = null;
    private TextView mFooterViewText = null;
    /**
     * True from the start of getDataFromServer until its success or error callback runs. Refresh,
     * load-more and the footer tap all check it, so a new request is not sent while one is
     * pending.
     */
    private boolean isConnectingFlag = false;
    /**
     * Starts true and becomes false only when a response returns at least limit rows. While true,
     * the footer is hidden and scrolling to the bottom does not load more.
     */
    private boolean isDataEnd = true;
    private List<MyFollowBean.MyFollowTypeItem> spinnerData = null;
    private Handler mHandler = null;
    /**
     * Page size. It is sent as the limit parameter and compared with returned counts to decide
     * isDataEnd.
     */
    private int limit = 20;
    /**
     * The last page number the server reported. Load-more asks for page + 1, and every refresh
     * path first resets it to 1.
     */
    private int page = 1;
    /**
     * Read from the arguments. When it equals "108", the subscription header, the end-of-list
     * footer text, the unread count and the broadcast receiver are all enabled.
     */
    private String type = null;
    private SwipeRefreshLayout mRefreshLayout = null;
    private static final int REQUEST_FOLLOW_CAR_CODE = 1;
    /**
     * Makes sure the initial load is sent at most once per view, whether it is triggered from
     * onActivityCreated or setUserVisibleHint.
     */
    private boolean bInited = false;

    private ImageView img_adv_logo;

    /**
     * Filled from resources at start and replaced by the ad image URLs in loadAdv.
     */
    private String[] images;
    private String[] titles;
    private Banner banner;
    /**
     * The banner data from the latest page-1 response that had a non-empty ad list.
     */
    private AdBanner adBanner;

    private RefreshReceiver mRefreshReceiver = null;
    private View vHead;
    private View bannerRL;
    private View mHeaderView;
    private View subscribeLL;
    private View mySubscribeLL;
    private View subscribeCentreLL;
    private View noSubscribeView;
    private TextView noSubscribeTV;
    private View goSubscribeCentreView;
    private String title=null;

    private View mFooterEndTextLayout;
    private TextView mFooterEndTextTV;
    private View mFooterEndTextDivider;

    /**
     * The fragment needs a Bundle with "type" and "title" set. onCreateView calls getArguments()
     * without a null check, so an instance created any other way fails there.
     */
    public static InformationListFragment newInstance(String type,String title) {
        InformationListFragment f = new InformationListFragment();
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putString("title", title);
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Type and title are read again on every view creation, so they always match the
        // arguments, even after the fragment is recreated.
        type = getArguments().getString("type");
        title = getArguments().getString("title");
        view = inflater.inflate(R.layout.myinformation_list_layout, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        images=getResources().getStringArray(R.array.url2);
        titles=getResources().getStringArray(R.array.title);

        // The banner header, plus the subscription header for type "108" and the footer, are all
        // added before setAdapter. Older platform versions of ListView reject a header added after
        // an adapter is set.
        vHead = View.inflate(getActivity(), R.layout.discuss_list_head, null);
        banner = vHead.findViewById(R.id.banner);
        img_adv_logo = vHead.findViewById(R.id.img_adv_logo);
        bannerRL=vHead.findViewById(R.id.banner_rl);
        noDataView = view.findViewById(R.id.noDataView);
        mRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe during a running request is dropped, and its indicator is cleared at
                // once so it does not keep spinning with no request of its own.
                if (!isConnectingFlag) {
                    page = 1;
                    getDataFromServer(page, type);
                } else {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
        listView = view.findViewById(R.id.listView);
        listView.addHeaderView(vHead);

        // These header views exist only for type "108". For other types subscribeLL and
        // noSubscribeView stay null, and the response callback touches them only under the same
        // type check.
        if (StringUtils.equals("108",type)) {
            mHeaderView = View.inflate(getActivity(), R.layout.news_subscribe_layout, null);
            subscribeLL = mHeaderView.findViewById(R.id.subscribe_ll);
            mySubscribeLL = mHeaderView.findViewById(R.id.my_subscribe_ll);
            // The three header entries all open SubscribeCentreActivity. They differ only in the
            // "index" extra (0 here, 1 for the other two) and in the event name passed to
            // PartnerManager.
            mySubscribeLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SubscribeCentreActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                    PartnerManager.getInstance().umengEvent(getActivity(), "NEWS_SERIES");
                }
            });
            subscribeCentreLL = mHeaderView.findViewById(R.id.subscribe_centre_ll);
            subscribeCentreLL.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SubscribeCentreActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                    PartnerManager.getInstance().umengEvent(getActivity(), "NEWS_THEME");
                }
            });
            noSubscribeView = mHeaderView.findViewById(R.id.no_subscribe_ll);
            noSubscribeTV = mHeaderView.findViewById(R.id.no_subscribe_tv);
            goSubscribeCentreView = mHeaderView.findViewById(R.id.go_subscribe_centre_view);
            goSubscribeCentreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), SubscribeCentreActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                    PartnerManager.getInstance().umengEvent(getActivity(), "NEWS_THEME");
                }
            });
            // The subscription header is added after vHead, so the list has two headers for type
            // "108" and one otherwise.
            listView.addHeaderView(mHeaderView);
        }

        dataList = new ArrayList<MyFollowBean.MyFollowItem>();
        adapter = new InformationListAdapter(getActivity(), dataList);

        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = mFooterView.findViewById(R.id.footer_layout);
        // Hidden until a response proves there may be more rows. The onScroll callback and the
        // response callbacks switch it using isDataEnd.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text loads the next page without scrolling. addMoreData repeats the
        // busy check.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });

        // For type "108" the footer also holds a fixed end-of-list message. The response callback
        // shows it only when the list is non-empty and isDataEnd is true. Tapping it opens
        // SubscribeCentreActivity with index 1.
        if (StringUtils.equals("108",type)) {
            mFooterEndTextLayout = mFooterView.findViewById(R.id.end_text_layout);
            mFooterEndTextTV = mFooterView.findViewById(R.id.end_text_tv);
            mFooterEndTextTV.setText("你关心的都在这了\n如果没看够再多加几个主题吧");
            mFooterEndTextDivider = mFooterView.findViewById(R.id.end_text_divider);
            mFooterEndTextDivider.setVisibility(View.GONE);
            mFooterEndTextLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SubscribeCentreActivity.class);
                    intent.putExtra("index", 1);
                    startActivity(intent);
                }
            });
        }

        listView.addFooterView(mFooterView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // lastItemCount is one past the last visible row, and totalItemCount includes the
            // header and footer rows. For example, with first 18, visible 5 and total 23, the two
            // are equal, so the footer row is on screen.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when scrolling stops with the footer row visible, more
                // data is expected and nothing is loading. Mid-fling positions therefore never
                // send a request.
                if (SCROLL_STATE_IDLE == scrollState && !isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag) {
                    addMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Footer visibility is recomputed on every scroll callback, so it follows
                // isDataEnd even if a response changed that flag without redrawing the footer.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;

                // Each scroll also gives visible video rows a chance to start playing.
                videoPlayerItemFun(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Header and footer rows report id -1 and are ignored. The id, not the position,
                // is used as the dataList index because the headers shift positions. With two
                // headers, position 2 is item 0. This only works if the adapter's getItemId
                // returns the item's position.
                if (id != -1) {
                    MyFollowBean.MyFollowItem itemBean = (MyFollowBean.MyFollowItem) dataList.get((int) id);
                    // Marks the item read locally, so the adapter can redraw it at once without
                    // asking the server.
                    if (1 != itemBean.getIs_read()) {
                        itemBean.setIs_read(1);
                        adapter.notifyDataSetChanged();
                    }
                    // Types 1, 2 and any unlisted type open an article page. 3 opens a discussion,
                    // 6 and 7 open a series list, and 8 to 10 go through the scheme router and
                    // also send the statistic and click URL.
                    switch (itemBean.getType()) {
                        case 1:
                            Intent it = null;
                            // Third-party items open OutsideNewsDetailWebViewActivity with
                            // shareUrl set to the third-party URL. If a share object exists, the
                            // putExtra below replaces that shareUrl with the share URL.
                            if (!itemBean.getDetail().isThird()) {
                                it = new Intent(getActivity(), InformationDetailWebViewActivity.class);
                            } else {
                                it = new Intent(getActivity(), OutsideNewsDetailWebViewActivity.class);
                                it.putExtra("shareUrl",itemBean.getDetail().getThirdUrl());
                            }
                            it.putExtra("title", "资讯详情");
                            it.putExtra("newID", itemBean.getDetail().getDetail_id());
                            it.putExtra("url", itemBean.getDetail().getDetail_url());
                            if (itemBean.getShare()!=null) {
                                it.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it.putExtra("shareUrl", itemBean.getShare().getUrl());
                                it.putExtra("content", itemBean.getShare().getDesc());
                            }else{
                                it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it.putExtra("content", itemBean.getDetail().getDesc());
                                it.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                                it.putExtra("mina_path", itemBean.getDetail().getMinaPath());
                            }
                            it.putExtra("share_flg", true);
                            it.putExtra("share_type", 127);
                            startActivity(it);
                            break;
                        case 2:
                            Intent it2 = null;
                            if (!itemBean.getDetail().isThird()) {
                                it2 = new Intent(getActivity(), InformationDetailWebViewActivity.class);
                            } else {
                                it2 = new Intent(getActivity(), OutsideNewsDetailWebViewActivity.class);
                                it2.putExtra("shareUrl",itemBean.getDetail().getThirdUrl());
                            }
                            it2.putExtra("title", "资讯详情");
                            it2.putExtra("newID", itemBean.getDetail().getDetail_id());
                            it2.putExtra("url", itemBean.getDetail().getDetail_url());
                            if (itemBean.getShare()!=null) {
                                it2.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it2.putExtra("shareUrl", itemBean.getShare().getUrl());
                                it2.putExtra("content", itemBean.getShare().getDesc());
                                // Unlike types 1 and default, type 2 passes mina_path only when a
                                // share object exists, and leaves it out otherwise.
                                it2.putExtra("mina_path", itemBean.getDetail().getMinaPath());
                            }else{
                                it2.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it2.putExtra("content", itemBean.getDetail().getDesc());
                                it2.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                            }
                            it2.putExtra("share_flg", true);
                            it2.putExtra("share_type", 127);
                            startActivity(it2);
                            break;
                        case 3:
                            Intent it3 = new Intent(getActivity(), NewDiscussDetailActivity.class);
                            it3.putExtra("discussion_id", itemBean.getDetail().getDetail_id());
                            it3.putExtra("newID", itemBean.getDetail().getDetail_id());
                            startActivity(it3);
                            break;
                        case 6:
                        case 7:
                            Intent it_series_details = new Intent(getActivity(), SeriesReputationListActivity.class);
                            it_series_details.putExtra("series_id", itemBean.getDetail().getDetail_id());
                            it_series_details.putExtra("newID", itemBean.getDetail().getDetail_id());
                            startActivity(it_series_details);
                            break;
                        case 8:
                        case 9:
                        case 10:
                            // Ad-style rows pass their source URL and need-login flag to
                            // SchemeCenterActivity. They then report the source id and hit the
                            // click URL through Util.
                            SchemeCenterActivity.startScheme(getActivity(),itemBean.getSource_url(),itemBean.getNeed_login());
                            Util.httpStatistic(itemBean.getSource_id(), "","", false, getActivity());
                            Util.httpAdClickFun(itemBean.getClick_url(), getActivity());
                            break;
                        default:
                            Intent it1 = null;
                            if (!itemBean.getDetail().isThird()) {
                                it1 = new Intent(getActivity(), InformationDetailWebViewActivity.class);
                            } else {
                                it1 = new Intent(getActivity(), OutsideNewsDetailWebViewActivity.class);
                                it1.putExtra("shareUrl",itemBean.getDetail().getThirdUrl());
                            }
                            it1.putExtra("title", "资讯详情");
                            it1.putExtra("url", itemBean.getDetail().getDetail_url());
                            it1.putExtra("newID", itemBean.getDetail().getDetail_id());
                            if (itemBean.getShare()!=null) {
                                it1.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it1.putExtra("shareUrl", itemBean.getShare().getUrl());
                                it1.putExtra("content", itemBean.getShare().getDesc());
                            }else{
                                it1.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it1.putExtra("content", itemBean.getDetail().getDesc());
                                it1.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                                it1.putExtra("mina_path", itemBean.getDetail().getMinaPath());
                            }
                            it1.putExtra("share_flg", true);
                            it1.putExtra("share_type", 127);
                            startActivity(it1);
                            break;

                    }

                }
            }
        });
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // When a recycled row holds the player that is currently playing, every video is
                // released. The row counts as the playing one only if its play position matches
                // the manager's and its tag matches the player's play tag.
                CoverEmptyVideo videoPlayer = (CoverEmptyVideo) view.findViewById(R.id.nice_video_player);

                if (videoPlayer != null && videoPlayer.getPlayPosition() == GSYVideoManager.instance().getPlayPosition() && StringUtils.equals((String) view.getTag(), videoPlayer.getPlayTag())) {
                    GSYVideoManager.releaseAllVideos();
                }
            }
        });
        // The no-argument Handler binds to the Looper of the thread that builds it, here the main
        // thread, so getDataFromServer and view changes always run there. The broadcast receiver
        // and the visibility hint post to it instead of loading directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Loads whatever page holds, which onActivityCreated sets to 1 just before it
                    // sends this message.
                    case INIT_DATA:
                        mRefreshLayout.setRefreshing(true);
                        getDataFromServer(page, type);
                        break;
                    case HANDLER_MESSAGE_REFRESH_DATA:
                        if (!isConnectingFlag) {
                            mRefreshLayout.setRefreshing(true);
                            page = 1;
                            getDataFromServer(page, type);
                        } else {
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                        }
                        break;

                }
            }
        };
        // The initial load runs once per view, from whichever of this method or setUserVisibleHint
        // first sees the fragment visible after mHandler exists. bInited stops the other one from
        // loading again. A new view starts again from page 1.
        bInited = false;
        // Cleared here because a recreated view starts with an empty adapter, while the field
        // values survive from the previous view.
        page = 1;
        if (getUserVisibleHint() && !bInited) {
            bInited = true;
            //获取数据
            mHandler.sendEmptyMessage(INIT_DATA);
        }

        // Listens for subscription changes and reloads page 1 through the handler. A receiver from
        // an earlier view is unregistered first; the current one is unregistered in onDestroy.
        if (StringUtils.equals("108",type)) {
            if (mRefreshReceiver != null) {
                ((SosocarApplication) getActivity().getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
            }
            mRefreshReceiver = new RefreshReceiver();
            SosocarApplication application=(SosocarApplication)getActivity().getApplication();
            IntentFilter ift=new IntentFilter("broadcast_subscribe_list_change_boradcast");
            ((SosocarApplication) getActivity().getApplication()).getLbm().registerReceiver(mRefreshReceiver,ift);
        }
    }

    /**
     * Sends one POST with page, limit, sort and an optional type. On success page 1 replaces the
     * list and later pages are appended. Either callback clears isConnectingFlag and restores the
     * indicator or the footer it set.
     */
    private void getDataFromServer(final int requestPage, final String requestType) {
        // Set before the request is queued, so a swipe or scroll that arrives before the response
        // sees the fragment as busy.
        isConnectingFlag = true;
        String url = ApiEndpoints.INFORMATION_NEWS_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("page", String.valueOf(requestPage));
        if (StringUtils.isNotBlank(requestType)) {
            params.put("type", requestType);
        }
        // sort is "1" only for a page-1 reload while rows are already shown, and "0" for the very
        // first load and for every later page.
        if (1 == requestPage && (dataList == null || dataList.isEmpty())) {
            params.put("sort", "0");
        } else if (1 == requestPage) {
            params.put("sort", "1");
        } else {
            params.put("sort", "0");
        }
        params.put("limit", String.valueOf(limit));
        GsonRequest<MyFollowBean> gsonRequest = new GsonRequest<>(getActivity(), Request.Method.POST, url, MyFollowBean.class,
                new Response.Listener<MyFollowBean>() {
                    @Override
                    public void onResponse(MyFollowBean baseBean) {
                        // A null body or missing flows on page 1 still clears the list, so the
                        // empty-state views are shown.
                        if (requestPage == 1) {
                            dataList.clear();
                            if (baseBean != null && baseBean.getData() != null && baseBean.getData().getFlows() != null) {
                                dataList.addAll(baseBean.getData().getFlows());
                            }
                            // On page 1 the whole list size is the page size. 20 rows with limit
                            // 20 leave isDataEnd false, while 12 rows set it true.
                            if (dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }
                        } else {
                            // A missing or empty page ends paging. Otherwise the new rows' count
                            // decides. For example, a later page with 7 rows sets isDataEnd, and a
                            // full 20 keeps it false.
                            List<MyFollowBean.MyFollowItem> result = (baseBean != null && baseBean.getData() != null) ? baseBean.getData().getFlows() : null;
                            if (result != null && !result.isEmpty()) {
                                dataList.addAll(result);

                                if (result.size() < limit) {
                                    isDataEnd = true;
                                } else {
                                    isDataEnd = false;
                                }
                            } else {
                                isDataEnd = true;
                            }
                        }
                        // A page-1 response came from a refresh or the initial load, so it stops
                        // the swipe indicator. A later page came from load-more, so it resets the
                        // footer progress and label that addMoreData set.
                        if (requestPage == 1) {
                            adapter.notifyDataSetChanged();

                            // For type "108" the subscription header is always shown, and its
                            // no-subscription notice stands in for the empty state. Other types
                            // use noDataView with a fixed text.
                            if (StringUtils.equals("108",type)) {
                                subscribeLL.setVisibility(View.VISIBLE);
                                if (dataList != null && dataList.size() > 0) {
                                    noSubscribeView.setVisibility(View.GONE);
                                } else {
                                    noSubscribeView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                if (dataList != null && dataList.size() > 0) {
                                    noDataView.setVisibility(View.GONE);
                                } else {
                                    noDataView.setVisibility(View.VISIBLE);
                                    noDataView.setText("暂无资讯");
                                }
                            }


                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }

                        } else {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }



                        if (StringUtils.isBlank(requestType)) {
                        }

                        // Banner visibility follows first-page responses; later pages leave it as
                        // is. A missing data object, a missing ad_banner or an empty ad_list hides
                        // the whole banner area.
                        if (requestPage == 1 && baseBean != null && baseBean.getData() != null && baseBean.getData().getAd_banner() != null) {
                            // Only a non-empty ad list shows the banner and starts loadAdv. An
                            // empty ad list hides the banner and its container.
                            if (baseBean.getData().getAd_banner().getAd_list().size() > 0) {
                                banner.setVisibility(View.VISIBLE);
                                img_adv_logo.setVisibility(View.GONE);
                                bannerRL.setVisibility(View.VISIBLE);
                                adBanner = baseBean.getData().getAd_banner();
                                loadAdv(adBanner);
                            } else {
                                banner.setVisibility(View.GONE);
                                img_adv_logo.setVisibility(View.GONE);
                                bannerRL.setVisibility(View.GONE);
                            }

                        } else if (requestPage == 1) {
                            banner.setVisibility(View.GONE);
                            img_adv_logo.setVisibility(View.GONE);
                            bannerRL.setVisibility(View.GONE);
                        }

                        // The next load-more uses the page number the server returns, not
                        // requestPage. If a response has no data object, page keeps its old value
                        // and the next load-more asks for the same page again.
                        if (baseBean != null && baseBean.getData() != null) {
                            page = baseBean.getData().getPage();
                        }

                        // Passes the server's unread count to PushDataManager, but only for type
                        // "108" with a data object.
                        if (StringUtils.equals("108",type) && baseBean != null && baseBean.getData() != null) {
                            PushDataManager.getInstance().setSubscribeNewsCnt(getActivity(), baseBean.getData().getUnreadCnt());
                        }

                        if (StringUtils.equals("108",type)) {
                            // The end text appears only once the list has rows and no more pages
                            // are expected. This runs after every response, including later pages.
                            if (dataList != null && dataList.size() > 0&&isDataEnd) {
                                mFooterEndTextLayout.setVisibility(View.VISIBLE);
                            } else {
                                mFooterEndTextLayout.setVisibility(View.GONE);
                            }
                        }
                    }
                }, new GsonErrorListener(getActivity()) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // The error leaves dataList, isDataEnd and page untouched. It only clears the busy
                // flag and restores whichever indicator the request started.
                if (requestPage == 1) {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                    isConnectingFlag = false;
                } else {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isConnectingFlag = false;
                }
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);
                }
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }, params);

        // The tag links this request to the fragment, so cancelAllRequest in onDestroy stops its
        // callbacks from touching views that are gone.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);

    }

    /**
     * Shows the footer progress and disables its text before the request, and the callbacks undo
     * both. It asks for page + 1, based on the page the last response returned.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer((page + 1), type);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared video manager whenever the fragment pauses.
        GSYVideoManager.onPause();
    }

    @Override
    public void onDestroy() {

        // The receiver was registered on the application's local broadcast manager, so it has to
        // be unregistered there, or it keeps this fragment alive.
        if (mRefreshReceiver != null) {
            ((SosocarApplication) getActivity().getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
        }

        if (null != mHandler) {
            // Pending messages are dropped and mHandler is set to null. RefreshReceiver and
            // setUserVisibleHint both check for null, so late events do nothing.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !bInited && null != mHandler) {
            bInited = true;
            //获取数据
            mHandler.sendEmptyMessage(INIT_DATA);
        }
        // Leaving the page stops all videos, so no hidden page keeps playing.
        if (!isVisibleToUser) {
            GSYVideoManager.releaseAllVideos();
        }
    }

    /**
     * Configures the banner from one ad set: image URLs, rotation delay, exposure reporting on
     * page change and click handling. It then reports exposure for the first ad right away.
     */
    private void loadAdv(final AdBanner adBanner) {
        banner.setBannerStyle(0);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Remembers the last selected page, so one page is not reported twice in a row.
            int lastPosition=-1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (lastPosition != position) {
                    lastPosition = position;
                    // Exposure is sent only while the fragment is attached and visible and the
                    // host's getIndex() returns 1. The host activity is cast to HomeActivity here.
                    if (getActivity() != null && adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty() && getUserVisibleHint() && 1 == ((HomeActivity) getActivity()).getIndex()) {
                        AdvInfoBean adBean = adBanner.getAd_list().get(position);
                        if (adBean != null) {
                            Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setImageLoader(new GlideImageLoader());
        // With ads present, images is rebuilt to the same length as the ad list, so image i
        // matches ad i.
        if (adBanner != null && adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty()) {
            images = new String[adBanner.getAd_list().size()];
            for (int i = 0; i < adBanner.getAd_list().size(); i++) {
                images[i] = adBanner.getAd_list().get(i).getImg_url();
            }
            banner.setImages(Arrays.asList(images));
        } else {
            List<String> images = new ArrayList<String>();
            banner.setImages(images);
        }

        banner.isAutoPlay(true);
        // A time_interval of zero or less falls back to a delay of 3000.
        if (adBanner.getTime_interval() > 0) {
            banner.setDelayTime(adBanner.getTime_interval());
        } else {
            banner.setDelayTime(3000);
        }

        banner.setIndicatorGravity(6);
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });
        banner.start();
        banner.setOnBannerClickListener(new OnBannerClickListener() {
            @Override
            public void OnBannerClick(int position) {
                if (adBanner.getAd_list() != null && adBanner.getAd_list().size() > 0) {
                    // The clicked position is treated as one greater than the ad index, so
                    // position 1 opens ad 0. It uses the same source URL, need-login flag,
                    // statistic and click-URL calls as ad rows in the list.
                    SchemeCenterActivity.startScheme(getActivity(),adBanner.getAd_list().get(position - 1).getSource_url(),adBanner.getAd_list().get(position - 1).isNeed_login());
                    Util.httpStatistic(adBanner.getAd_list().get(position - 1).getSource_id(), "","", false, getActivity());
                    Util.httpAdClickFun(adBanner.getAd_list().get(position - 1).getClick_url(), getActivity());
                }
            }
        });

        // The first ad's exposure is reported as soon as the banner loads. The page-change
        // listener reports the ads shown after it.
        if (adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty()) {
            AdvInfoBean adBean = adBanner.getAd_list().get(0);
            if (adBean != null) {
                Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
            }
        }
    }

    /**
     * Fires on the subscription-change broadcast registered in onActivityCreated and only posts a
     * refresh message. The handler then decides whether a request is already running.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (null != mHandler) {
                mHandler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
            }
        }
    }

    /**
     * Checks the visible rows from top to bottom and starts the first player that qualifies, then
     * stops. It also stops at the first missing child. A player qualifies only if the host is
     * HomeActivity at index 1, the activity is on top, Wi-Fi is on, nothing is playing, and its
     * play tag differs from the current one.
     */
    private void videoPlayerItemFun(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if(getUserVisibleHint()) {
            for (int i = 0; i < visibleItemCount; i++) {
                View mChildView = view.getChildAt(i);
                if (mChildView == null) {
                    return;
                }
                CoverEmptyVideo videoPlayer = (CoverEmptyVideo) mChildView.findViewById(R.id.nice_video_player);

                if (videoPlayer != null && StringUtils.equals(getActivity().getClass().getSimpleName(), "HomeActivity")
                        && ((HomeActivity) getActivity()).getIndex() == 1 && Util.isTopActivity(getActivity())
                        && Util.isWifiEnable(getActivity()) && !GSYVideoManager.instance().isPlaying()
                        && !StringUtils.equals(GSYVideoManager.instance().getPlayTag(), videoPlayer.getPlayTag())) {
                    videoPlayer.startPlayLogic();
                    return;
                }
            }
        }
    }

}
