/*
 * Shows a paged list of news-flow items for one car series, fetched by POST from the series news
 * endpoint and bound to an InformationListAdapter over the shared dataList. The first page loads
 * once the fragment is both attached and visible: onActivityCreated or setUserVisibleHint posts
 * INIT_DATA to the handler, which calls getDataFromServer. Pull-to-refresh reloads page 1, while
 * the footer button or an idle scroll at the bottom calls addMoreData, which requests page + 1.
 * The isConnectingFlag and isDataEnd fields keep requests one at a time and stop loading after a
 * short page. Tapping an item opens a screen chosen by the item's type, and video rows auto-play
 * on Wi-Fi under extra conditions.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.InformationListAdapter;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.CoverEmptyVideo;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SeriesInformationListFragment extends Fragment {

    private static final String LOGTAG = "SeriesInformationListFragment:";

    private ListView listView = null;
    private InformationListAdapter adapter = null;
    private List<MyFollowBean.MyFollowItem> dataList = null;
    private View noDataView = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * True from the moment a request is built until its response or error callback runs; the
     * refresh, footer and scroll triggers check it so only one request is in flight.
     */
    private boolean isConnectingFlag = false;
    /**
     * Starts true so the load-more footer stays hidden until a response shows that a full page
     * came back.
     */
    private boolean isDataEnd = true;

    private String mSeriesId;
    private Handler mHandler = null;
    /**
     * What values for mHandler messages; INIT_DATA does the first load and
     * HANDLER_MESSAGE_REFRESH_DATA reloads from page 1.
     */
    private final static int INIT_DATA = 1001;
    private final static int HANDLER_MESSAGE_REFRESH_DATA = 1002;

    /**
     * Page size sent to the server, and also the threshold: a page with fewer than this many items
     * ends paging.
     */
    private int limit = 20;
    /**
     * Page number the server last reported; addMoreData asks for the one after it.
     */
    private int page = 1;

    private SwipeRefreshLayout mRefreshLayout = null;

    /**
     * Guards the first load so that either onActivityCreated or setUserVisibleHint posts
     * INIT_DATA, but only one of them does.
     */
    private boolean bInited = false;
    private View view;
    /**
     * Volley tag shared by every request of this instance, so onDestroy can cancel them together.
     */
    private String sVolleyTag = "";

    /**
     * Stores the series id in the arguments bundle, which onCreateView reads back; creating the
     * fragment any other way leaves getArguments() null there.
     */
    public static SeriesInformationListFragment newInstance(String seriesId) {
        SeriesInformationListFragment fragment = new SeriesInformationListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSeriesId = getArguments().getString("seriesId");
        view = inflater.inflate(R.layout.series_information_list_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Appending the current time makes the tag differ between instances of this class, so
        // cancelling in onDestroy does not touch another instance's requests.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();

        noDataView = view.findViewById(R.id.no_data_ll);

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh while a request is running only stops the spinner. Otherwise paging
                // restarts at 1, and the response replaces the list.
                if (!isConnectingFlag) {
                    page = 1;

                    getDataFromServer(page);
                } else {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        listView = (ListView) view.findViewById(R.id.listview);
        dataList = new ArrayList<MyFollowBean.MyFollowItem>();
        adapter = new InformationListAdapter(getActivity(), dataList);
        // Inflated without a parent; the inner layout starts hidden and onScroll or a response
        // shows it only while isDataEnd is false.
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // The footer text doubles as a manual load-more button; addMoreData disables it while the
        // request runs.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });
        // Adding the footer before setAdapter makes the ListView wrap the adapter, which is also
        // what gives the footer row the id -1 checked in onItemClick.
        listView.addFooterView(mFooterView);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Both counts include the footer row, so they match only when the footer is on screen.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Loads the next page only when scrolling has stopped, more data is expected, the
                // last row is visible and no request is running.
                if (SCROLL_STATE_IDLE == scrollState && !isDataEnd && lastItemCount == totalItemCount && !isConnectingFlag) {

                    if (!isConnectingFlag) {
                        addMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                // For example, with 20 items plus the footer, firstVisibleItem 15 and
                // visibleItemCount 6 give 21, which equals totalItemCount 21, so the list sits at
                // the bottom.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;

                // Runs on every scroll callback, so auto-play is re-checked as rows come into
                // view.
                videoPlayerItemFun(view, firstVisibleItem, visibleItemCount, totalItemCount);

            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The wrapping adapter reports -1 for the footer row, so tapping it opens nothing
                // here.
                if (id != -1) {
                    // The row id is used directly as the index into dataList.
                    MyFollowBean.MyFollowItem itemBean = dataList.get((int) id);
                    Intent it = null;
                    // Marks the item read before leaving and refreshes the rows.
                    if (1 != itemBean.getIs_read()) {
                        itemBean.setIs_read(1);
                        adapter.notifyDataSetChanged();
                    }
                    // The item type picks the target screen. Types 1, 2 and anything unlisted open
                    // a web detail page, 3 a discussion, 6 and 7 a reputation list, and 8 to 10 go
                    // through SchemeCenterActivity.
                    switch (itemBean.getType()) {
                        case 1:
                            // Third-party items open the outside viewer with shareUrl set to the
                            // third-party URL; the share branch below overwrites that extra when a
                            // share object exists.
                            if (!itemBean.getDetail().isThird()) {
                                it = new Intent(getActivity(), InformationDetailWebViewActivity.class);
                            } else {
                                it = new Intent(getActivity(), OutsideNewsDetailWebViewActivity.class);
                                it.putExtra("shareUrl", itemBean.getDetail().getThirdUrl());
                            }
                            it.putExtra("title", "资讯详情");
                            it.putExtra("newID", itemBean.getDetail().getDetail_id());
                            it.putExtra("url", itemBean.getDetail().getDetail_url());
                            // With a share object, its title, URL and description fill the share
                            // extras; without one, the detail's title, description and picture
                            // source are used instead.
                            if (itemBean.getShare() != null) {
                                it.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it.putExtra("shareUrl", itemBean.getShare().getUrl());
                                it.putExtra("content", itemBean.getShare().getDesc());
                                it.putExtra("mina_path", itemBean.getDetail().getMinaPath());
                            } else {
                                it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it.putExtra("content", itemBean.getDetail().getDesc());
                                it.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                            }
                            it.putExtra("share_flg", true);
                            it.putExtra("share_type", 127);

                            startActivity(it);

                            break;
                        // Puts the same extras as type 1 into the same choice of activity.
                        case 2:
                            if (!itemBean.getDetail().isThird()) {
                                it = new Intent(getActivity(), InformationDetailWebViewActivity.class);
                            } else {
                                it = new Intent(getActivity(), OutsideNewsDetailWebViewActivity.class);
                                it.putExtra("shareUrl", itemBean.getDetail().getThirdUrl());
                            }
                            it.putExtra("title", "资讯详情");
                            it.putExtra("newID", itemBean.getDetail().getDetail_id());
                            it.putExtra("url", itemBean.getDetail().getDetail_url());
                            if (itemBean.getShare() != null) {
                                it.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it.putExtra("shareUrl", itemBean.getShare().getUrl());
                                it.putExtra("content", itemBean.getShare().getDesc());
                                it.putExtra("mina_path", itemBean.getDetail().getMinaPath());
                            } else {
                                it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it.putExtra("content", itemBean.getDetail().getDesc());
                                it.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                            }
                            it.putExtra("share_flg", true);
                            it.putExtra("share_type", 127);

                            startActivity(it);
                            break;
                        // The detail id is passed both as the discussion id and as newID.
                        case 3:
                            it = new Intent(getActivity(), NewDiscussDetailActivity.class);
                            it.putExtra("discussion_id", itemBean.getDetail().getDetail_id());
                            it.putExtra("newID", itemBean.getDetail().getDetail_id());
                            startActivity(it);
                            break;
                        // Types 6 and 7 pass the detail id as series_id to the reputation list.
                        case 6:
                        case 7:
                            it = new Intent(getActivity(), SeriesReputationListActivity.class);
                            it.putExtra("series_id", itemBean.getDetail().getDetail_id());
                            it.putExtra("newID", itemBean.getDetail().getDetail_id());
                            startActivity(it);
                            break;
                        // Opens the item's source URL as a scheme and respects its login
                        // requirement, then sends a statistics hit for the source id and a hit to
                        // the item's click URL.
                        case 8:
                        case 9:
                        case 10:
                            SchemeCenterActivity.startScheme(getActivity(), itemBean.getSource_url(), itemBean.getNeed_login());

                            Util.httpStatistic(itemBean.getSource_id(), "", "", false, getActivity());
                            Util.httpAdClickFun(itemBean.getClick_url(), getActivity());
                            break;
                        // Same as type 1, except that mina_path is passed only when there is no
                        // share object.
                        default:
                            if (!itemBean.getDetail().isThird()) {
                                it = new Intent(getActivity(), InformationDetailWebViewActivity.class);
                            } else {
                                it = new Intent(getActivity(), OutsideNewsDetailWebViewActivity.class);
                                it.putExtra("shareUrl", itemBean.getDetail().getThirdUrl());
                            }
                            it.putExtra("title", "资讯详情");
                            it.putExtra("url", itemBean.getDetail().getDetail_url());
                            it.putExtra("newID", itemBean.getDetail().getDetail_id());
                            if (itemBean.getShare() != null) {
                                it.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it.putExtra("shareUrl", itemBean.getShare().getUrl());
                                it.putExtra("content", itemBean.getShare().getDesc());
                            } else {
                                it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it.putExtra("content", itemBean.getDetail().getDesc());
                                it.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                                it.putExtra("mina_path", itemBean.getDetail().getMinaPath());
                            }
                            it.putExtra("share_flg", true);
                            it.putExtra("share_type", 127);

                            startActivity(it);
                            break;
                    }

                }
            }

        });

        // When a recycled row holds the video player that the manager is playing (same play
        // position and tag), all videos are released so playback does not continue in a reused
        // view.
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                CoverEmptyVideo videoPlayer = (CoverEmptyVideo) view.findViewById(R.id.nice_video_player);

                if (videoPlayer != null) {
                    CoverEmptyVideo gsyVideoPlayer = videoPlayer;
                    if (gsyVideoPlayer.getPlayPosition() == GSYVideoManager.instance().getPlayPosition()
                            && StringUtils.equals((String) view.getTag(), gsyVideoPlayer.getPlayTag())) {
                        GSYVideoManager.releaseAllVideos();
                    }
                }
            }
        });
        // Loads go through this handler so a visibility callback can request one without calling
        // the network directly.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Shows the spinner and loads the current page, which onActivityCreated has
                    // just reset to 1.
                    case INIT_DATA:

                        mRefreshLayout.setRefreshing(true);
                        getDataFromServer(page);
                        break;
                    // Works like a pull-to-refresh but also shows the spinner; when a request is
                    // already running it only clears the spinner.
                    case HANDLER_MESSAGE_REFRESH_DATA:
                        if (!isConnectingFlag) {
                            mRefreshLayout.setRefreshing(true);
                            page = 1;
                            getDataFromServer(page);
                        } else {
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                        }
                        break;
                }
            }
        };
        // Covers the case where the fragment is already visible when its views are ready;
        // otherwise setUserVisibleHint sends INIT_DATA later.
        bInited = false;
        page = 1;
        if (getActivity() != null && getUserVisibleHint()) {
            if (getUserVisibleHint()) {
                if (!bInited) {
                    bInited = true;
                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            }
        }
    }

    /**
     * Posts type, series id, limit and requestPage. Page 1 replaces dataList and any other page is
     * appended to it. Both callbacks reset isConnectingFlag and the refresh or footer UI, and the
     * request is tagged with sVolleyTag.
     */
    private void getDataFromServer(final int requestPage) {
        // Set before the request is queued so that triggers firing meanwhile are ignored.
        isConnectingFlag = true;
        String url = ApiEndpoints.SERIES_GET_TYPE_NEWS_URL;
        HashMap<String, String> param = new HashMap();
        param.put("type", "1");
        param.put("series_id", mSeriesId);
        param.put("limit", "" + limit);
        param.put("page", "" + requestPage);
        GsonRequest<MyFollowBean> gsonRequest = new GsonRequest<MyFollowBean>(getActivity(), Request.Method.POST, url,
                MyFollowBean.class, new Response.Listener<MyFollowBean>() {
            @Override
            public void onResponse(MyFollowBean baseBean) {
                // A null body, data or flow list on page 1 leaves dataList empty, which later
                // shows the no-data view.
                if (requestPage == 1) {

                    dataList.clear();
                    if (null != baseBean && null != baseBean.getData() && null != baseBean.getData().getFlows()) {

                        dataList.addAll(baseBean.getData().getFlows());
                    }
                    // For example, 20 items with limit 20 allow another page; 13 items end paging.
                    if (dataList.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;

                    }

                } else {
                    // A missing or empty later page ends paging without changing the list;
                    // otherwise a short page, say 7 of 20, is added and then ends paging.
                    List<MyFollowBean.MyFollowItem> result = (null != baseBean && null != baseBean.getData())
                            ? baseBean.getData().getFlows() : null;
                    if (null != result && !result.isEmpty()) {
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
                // Page 1 owns the pull spinner and the no-data view, while later pages own the
                // footer's progress and label.
                if (requestPage == 1) {
                    adapter.notifyDataSetChanged();

                    if (dataList != null && dataList.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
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

                    // Restores the footer label and button that addMoreData switched to the
                    // loading state.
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
                // The next addMoreData requests this number plus one; it is left unchanged when
                // the body or its data is null.
                if (null != baseBean && null != baseBean.getData()) {
                    page = baseBean.getData().getPage();
                }


            }
        }, new GsonErrorListener(getActivity()) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure the list and page stay as they were, so the next load-more asks for
                // the same page again.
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
                // Stops the spinner on both paths, including a failed load-more.
                if (mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setRefreshing(false);

                }
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");

            }
        }, param);
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }

    /**
     * Switches the footer to its loading state and asks for the page after the last one the server
     * reported; it does nothing while a request is running.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);

            getDataFromServer(page + 1);

        }
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the shared video manager while the fragment is paused.
        GSYVideoManager.onPause();


    }

    @Override
    public void onDestroy() {
        // Cancels this instance's queued requests so their callbacks do not touch views after
        // destruction.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        if (mHandler != null) {
            // Drops any pending INIT_DATA or refresh message; the reference is cleared so
            // setUserVisibleHint's null check skips posting.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        super.onDestroy();
        GSYVideoManager.releaseAllVideos();

    }

    /*
    *导航tab切换回调
    * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Called on tab switches, and possibly before onActivityCreated, which is why getActivity
        // and mHandler are checked. The first visible call sends INIT_DATA once.
        super.setUserVisibleHint(isVisibleToUser);
        if (getActivity() != null && getUserVisibleHint()) {
            if (isVisibleToUser) {
                if (!bInited && null != mHandler) {
                    bInited = true;

                    mHandler.sendEmptyMessage(INIT_DATA);
                }
            }
        }
        // Leaving the tab stops every video, whether or not data was loaded.
        if (!isVisibleToUser) {
            GSYVideoManager.releaseAllVideos();
        }

    }

    /**
     * Scans the visible rows in order and starts the first video player that passes every check.
     * Nothing is done while the fragment is hidden, and the scan stops at the first missing child.
     */
    private void videoPlayerItemFun(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (getUserVisibleHint()) {
            View view = null;
            for (int i = 0; i < visibleItemCount; i++) {
                view = listView.getChildAt(i);
                if (view == null) {
                    return;
                }
                CoverEmptyVideo videoPlayer = (CoverEmptyVideo) view.findViewById(R.id.nice_video_player);
                // Auto-play needs the host to be SeriesMainActivity with index 5, the host on top,
                // Wi-Fi enabled, nothing playing, and a play tag different from the manager's.
                if (videoPlayer != null
                        && StringUtils.equals(getActivity().getClass().getSimpleName(), "SeriesMainActivity")
                        && ((SeriesMainActivity) getActivity()).getIndex() == 5
                        && Util.isTopActivity(getActivity())
                        && Util.isWifiEnable(getActivity())
                        && !GSYVideoManager.instance().isPlaying()
                        && !StringUtils.equals(GSYVideoManager.instance().getPlayTag(), videoPlayer.getPlayTag())) {
                    videoPlayer.startPlayLogic();
                    // Only one player is started per scroll callback.
                    return;
                }
            }
        } else {
            return;
        }
    }

}
