/*
 * Shows the user's subscribed themes (request type "2") in a swipeable list with pull-to-refresh,
 * paged loading and swipe-to-unsubscribe. onCreateView inflates the layout, onActivityCreated
 * builds the request tag and wires the views through initView, then a handler message starts the
 * first full load; onResume reloads again whenever no list request is running. getDataFromServer
 * either replaces dataList (action 0) or appends the next page after the last row's sub_id (any
 * other action), and its callbacks update the adapter, the empty view and the footer.
 * isConnectingFlag keeps refresh, scroll and footer taps from starting a second list request, and
 * isDataEnd decides whether the load-more footer is shown. onDestroy cancels every request sent
 * under this fragment's tag.
 */
package cn.com.nordedor.autoexpert.news;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.adapter.ThemeListAdapter;
import cn.com.nordedor.autoexpert.beans.SubscribeOperateBean;
import cn.com.nordedor.autoexpert.beans.ThemeBean;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenu;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenuCreator;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenuItem;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenuListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds dataList, which is the same list instance the adapter reads, so every add, clear or remove
 * must be followed by notifyDataSetChanged on the main thread.
 */
public class ThemeListFragment extends Fragment {

    //为请求队列找个暗号，用于取消未完成的请求（按请求标签取消）
    private String sVolleyTag = "";
    private View view;
    /**
     * Created in onActivityCreated; its only message triggers a full reload with the spinner
     * showing.
     */
    private Handler handler;

    private static final int HANDLER_MESSAGE_REFRESH_DATA = 0X03EB;// 1003
    private static final int INITIATE_DISCUSSION_REQUESTCODE = 1001;

    public static ThemeListFragment newInstance() {
        ThemeListFragment fragment = new ThemeListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.theme_list_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The timestamp suffix keeps two instances of this fragment from cancelling each other's
        // requests.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        // A Handler built with no arguments binds to the current thread's looper, so the refresh
        // runs on the main thread after this callback has returned.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_REFRESH_DATA:
                        mPullToRefreshLayout.setRefreshing(true);
                        getDataFromServer(0);
                        break;
                }
            }
        };
        // Must run before the message below is handled, because handleMessage uses
        // mPullToRefreshLayout, which initView assigns.
        initView();
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
    }

    /**
     * 初始化布局，绑定监听
     */
    private void initView() {
        //没的订阅，点我去订阅
        txtv_go = (Button) view.findViewById(R.id.txtv_go);
        // Button shown in the empty state; it opens the subscribe centre with index 1.
        txtv_go.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SubscribeCentreActivity.class);
                intent.putExtra("index", 1);
                startActivity(intent);
            }
        });
        mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        // While a list request is running, a pull only stops the spinner instead of sending a
        // second request; otherwise it resets page to 1 and reloads from the start.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isConnectingFlag) {
                    page = 1;
                    getDataFromServer(0);
                } else {
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
            }

        });

        mListView = (SwipeMenuListView) view.findViewById(R.id.list);
        // The adapter gets the shared dataList and the request tag, so its rows and any requests
        // it sends follow this fragment's lifecycle.
        adapter = new ThemeListAdapter(getActivity(), dataList, sVolleyTag);
        // The footer starts hidden; isDataEnd later decides whether it is visible.
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewEndTextLayout = mFooterView.findViewById(R.id.end_text_layout);
        end_text_tv = (TextView) mFooterView.findViewById(R.id.end_text_tv);
        // Tapping the footer text loads the next page, unless a request is already in flight.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });

        // On platform versions before KitKat, ListView accepts footers only before setAdapter, so
        // this order matters there.
        mListView.addFooterView(mFooterView);
        mListView.setAdapter(adapter);

        // Attach to ListView, OnScrollListener to detect end of list
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll caches these so onScrollStateChanged, which gets no positions, can tell
            // whether the list end is on screen.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE; paging is checked only once scrolling stops. The
                // total includes the footer, so with 20 rows plus footer, first visible 11 and 10
                // visible gives 21 == 21 and the next page loads.
                if (scrollState == 0) {
                    // 表示视图已经停止滚动
                    if (!isDataEnd) {
                        if (lastItemCount == totalItemCount) {
                            if (!isConnectingFlag)
                                addMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Footer visibility is re-applied on every scroll callback so it tracks isDataEnd
                // as it changes.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }

        });
        noDataTV = (LinearLayout) view.findViewById(R.id.noDataTV);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView gives the footer row an id of -1, which filters it out; for other rows
                // the id is used directly as the dataList index.
                if (id != -1){//点击列表项时，传到主题详情界面
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ThemeDetailActivity.class);
                    String sub_id = String.valueOf(dataList.get((int) id).getSub_type_id());
                    // The row's is_push value is passed on as is_sub, and type "2" matches the
                    // type sent in the list request.
                    int is_sub = (int) dataList.get((int) id).getIs_push();
                    intent.putExtra("sub_id", sub_id);
                    intent.putExtra("is_sub", is_sub);
                    intent.putExtra("type", "2");
                    startActivity(intent);
                }
            }
        });

        //创建左滑弹出菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            // Builds one 90dp unsubscribe item per row; the density passed to dipTopx turns dp
            // into pixels, e.g. 90dp at density 2.0 gives 180px.
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                openItem.setWidth((int) Util.dipTopx(90, getContext().getResources().getDisplayMetrics().density));
                // set item title
                openItem.setTitle("取消订阅");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // Replaces the Color.RED background set above, so the resource colour is what
                // shows.
                openItem.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.swipemenu_red_color)));
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        mListView.setMenuCreator(creator);
        // position is the data row, which delSubFun uses as the dataList index.
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                delSubFun(position);
                return false;
            }

        });

        // Makes sure the spinner is off after setup; the queued refresh message turns it back on.
        mPullToRefreshLayout.setRefreshing(false);
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void addMoreData() {
        // Shows the progress bar and disables the footer text so repeated taps cannot send more
        // requests; action 1 makes getDataFromServer append rather than replace.
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);
        }
    }

    private String lasttime = "";
    /**
     * Set true when a list request is sent and false in both its success and error callbacks;
     * refresh, scroll paging, footer taps and onResume all check it.
     */
    private boolean isConnectingFlag = false;
    /**
     * Page size threshold: a response with fewer rows than this marks the end of the data.
     */
    private int limit = 20;
    private ThemeListAdapter adapter;
    /**
     * Starts true so the footer stays hidden until the first response shows a full page.
     */
    private boolean isDataEnd = true;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;// 加载更多数据的等待动画
    private TextView mFooterViewText;// 加载更多数据的文本
    private View mFooterViewEndTextLayout;// 显示到底文本布局
    private TextView end_text_tv;// 显示到底文本
    private int page = 1;
    private MySwipeRefreshLayout mPullToRefreshLayout;// 下拉刷新
    private SwipeMenuListView mListView;
    private LinearLayout noDataTV;
    private List<ThemeBean.DataBean> dataList = new ArrayList<>();
    private Button txtv_go;


    /**
     * 获取数据
     */
    private void getDataFromServer(final int action_type) {
        // Set before the request is queued so scroll or pull events during the round trip are
        // ignored.
        isConnectingFlag = true;
        String url = ApiEndpoints.GET_USER_SUB_LIST;
        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");
        // Only appends send lastid, the sub_id of the last loaded row; if the list is empty no
        // lastid is sent and the server gets the same parameters as a first-page load.
        if (action_type != 0) {
            if (dataList == null || dataList.isEmpty()) {
            } else {
                String lastid = String.valueOf(dataList.get(dataList.size() - 1).getSub_id());
                params.put("lastid", lastid);
            }
        }
        // Volley delivers both callbacks on the main thread, which is why they can touch views and
        // dataList directly.
        GsonRequest<ThemeBean> gsonRequest = new GsonRequest<ThemeBean>(getActivity(), Request.Method.POST, url, ThemeBean.class, new Response.Listener<ThemeBean>() {
            @Override
            public void onResponse(ThemeBean baseBean) {
                // A full reload clears the list even when the response has no data, so a null body
                // leaves an empty list.
                if (action_type == 0) {
                    dataList.clear();
                    if (baseBean != null && baseBean.getData() != null) {
                        dataList.addAll(baseBean.getData());
                    }
                    // For example, 20 rows leaves isDataEnd false so the footer shows, while 12
                    // rows sets it true.
                    if (dataList.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                    }
                } else {
                    List<ThemeBean.DataBean> result = baseBean.getData();
                    // An empty page only ends paging and leaves the loaded rows as they are.
                    if (result == null || result.isEmpty()) {
                        isDataEnd = true;
                    } else {
                        dataList.addAll(result);
                        if (result.size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                    }
                }
                if (action_type == 0) {
                    adapter.notifyDataSetChanged();
                    if (dataList != null && dataList.size() > 0) {
                        noDataTV.setVisibility(View.GONE);
                    } else {
                        // Reached only when dataList is empty after the reload, so the empty view
                        // is shown whether the data was null or an empty list.
                        if (baseBean != null && baseBean.getData() != null) {
                            if (baseBean.getData().size() == 0) {
                                noDataTV.setVisibility(View.VISIBLE);
                            } else {
                                noDataTV.setVisibility(View.GONE);
                            }
                        } else {
                            noDataTV.setVisibility(View.VISIBLE);
                        }
                    }
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    // Cleared after the spinner is stopped so the next pull or scroll can send a
                    // request.
                    isConnectingFlag = false;
                    if (isDataEnd) {
                        mFooterViewLayout.setVisibility(View.GONE);
                    } else {
                        mFooterViewLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // The append path restores the footer label and re-enables the text before
                    // refreshing the list.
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
            }
        }, new GsonErrorListener(getActivity()) {
            @Override
            public void onGsonErrorRespinse(VolleyError e) {
                // On failure the list is left as it was; clearing the flag lets the user retry by
                // pulling or tapping the footer.
                if (action_type == 0) {
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    isConnectingFlag = false;
                } else {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isConnectingFlag = false;
                }
                // Stops the spinner in both branches, including when an append fails while a pull
                // is showing.
                if (mPullToRefreshLayout.isRefreshing()) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }
        }, params);
        // Queued under sVolleyTag so onDestroy can cancel it before its callbacks touch destroyed
        // views.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);

    }

    /**
     * 取消订阅函数
     *
     */
    private void delSubFun(final int position) {
        // Sends the row's sub_id as "id"; subId is captured now so the response can find the row
        // by value rather than by position.
        String url = ApiEndpoints.NEWS_DEL_SUB_URL;
        Map<String, String> parameter = new HashMap<String, String>();
        final String subId = String.valueOf(dataList.get(position).getSub_id());
        parameter.put("id", subId);
        GsonRequest<SubscribeOperateBean> request = new GsonRequest<SubscribeOperateBean>(getContext(), Request.Method.POST, url, SubscribeOperateBean.class, new Response.Listener<SubscribeOperateBean>() {
            @Override
            public void onResponse(SubscribeOperateBean bean) {

                // The row is looked up again by its sub_id because a refresh may have shrunk or
                // replaced dataList while the delete request was running.
                int index = -1;
                for (int i = 0; i < dataList.size(); i++) {
                    if (subId.equals(String.valueOf(dataList.get(i).getSub_id()))) {
                        index = i;
                        break;
                    }
                }
                // If the row is gone by the time the delete succeeds, nothing is removed and no
                // broadcast is sent.
                if (index >= 0) {

                    dataList.remove(index);
                    adapter.notifyDataSetChanged();
                    if (dataList != null && dataList.size() > 0) {
                        noDataTV.setVisibility(View.GONE);
                    } else {
                        noDataTV.setVisibility(View.VISIBLE);
                    }
                    SosocarApplication application = (SosocarApplication) getActivity().getApplication();
                    // Sent through the application's getLbm broadcaster so other screens listening
                    // for this action can reload their subscription lists.
                    Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
                    ((SosocarApplication) getActivity().getApplication()).getLbm().sendBroadcast(intent);
                }
            }
        }, new GsonErrorListener(getContext()) {
            // A failed delete leaves the row in the list with no message shown.
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, parameter);
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), request, sVolleyTag);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list reloads on every resume, so changes made in the detail or subscribe screens
        // show up when the user returns, unless a list request is already running.
        if (!isConnectingFlag) {
            mPullToRefreshLayout.setRefreshing(true);
            getDataFromServer(0);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag covers both list and delete requests sent from here, so their
        // callbacks do not run against this destroyed fragment.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

}
