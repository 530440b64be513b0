/*
 * Shows the user's subscribed car series in a swipeable list and lets the user unsubscribe from a
 * row by swiping. Loads go through getDataFromServer, which posts to the subscription list
 * endpoint through Volley. A load is started by a Handler message queued in onActivityCreated,
 * again on every onResume, and on pull-to-refresh; action type 0 replaces dataList, and any other
 * value appends to it. dataList is handed to the adapter, and each change to it is followed by
 * notifyDataSetChanged. Unsubscribing goes through delSubFun, which removes the row by series id
 * once the server answers and then sends a broadcast through the application's getLbm(). All
 * requests carry sVolleyTag so that onDestroy can cancel them together.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.adapter.CarSeriesListAdapter;
import cn.com.nordedor.autoexpert.beans.AttentionCarSeriesBean;
import cn.com.nordedor.autoexpert.beans.SubscribeOperateBean;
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
 * 关注车系列表
 */
public class CarSeriesListFragment extends Fragment {
    //车系id参数名
    public static final String HOST_START_SERIES_PARAMETER_SERIES_ID = "series_id";



    /**
     * Opens SubscribeCentreActivity with index 0 when tapped; see initView.
     */
    private Button txtv_go;//去找车系
    private MySwipeRefreshLayout mPullToRefreshLayout;
    private SwipeMenuListView mListView;
    private CarSeriesListAdapter adapter;
    private LinearLayout noDataTV;
    private View view;
    //VolleyRequestQueueManager TAG值
    private String sVolleyTag = "";

    //用于存放数据
    private List<AttentionCarSeriesBean.DataBean> dataList = new ArrayList<>();
    private static final int INITIATE_DISCUSSION_REQUESTCODE = 1001;
    private View mFooterViewEndTextLayout;
    private TextView end_text_tv;
    private String lasttime = "";
    /**
     * Set to true just before a list request is queued and set back to false in both the success
     * and error callbacks; pull-to-refresh will not start a second load while it is true.
     */
    private boolean isConnectingFlag = false;//是否正在请求
    /**
     * Not sent to the server; it is only compared with the number of rows returned to decide
     * whether more pages remain, so 5 rows counts as the end and 8 rows does not.
     */
    private int limit = 8;//每页条数
    /**
     * True when the last response had fewer than limit rows, or none at all when appending.
     */
    private boolean isDataEnd = true;
    private int page=1;
    public static CarSeriesListFragment newInstance() {
        CarSeriesListFragment fragment = new CarSeriesListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.car_series_list_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Class name plus the current time gives this instance one tag that every request is
        // queued under, so onDestroy cancels only these requests.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        // The Handler is created on the main thread inside onActivityCreated, so handleMessage
        // runs there and may touch views.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HANDLER_MESSAGE_REFRESH_DATA:
                        mPullToRefreshLayout.setRefreshing(true);
                        // Action 0 is a full reload: the list is cleared and filled from the first
                        // page, with no lastid sent.
                        getDataFromServer(0);
                        break;
                }
            }
        };
        initView();
        // The message is queued after initView returns, so mPullToRefreshLayout and the list
        // already exist when the handler reads them.
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
    }

    /**
     * 初始化布局
     */
    private void initView() {
        txtv_go = (Button) view.findViewById(R.id.txtv_go);
        txtv_go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(getActivity(),SubscribeCentreActivity.class);
                intent.putExtra("index",0);
                startActivity(intent);
            }
        });
        mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While a load is in flight the gesture issues no new request and only stops the
                // spinner that the gesture itself started.
                if (!isConnectingFlag) {
                    // page is reset here but is not used when the request is built.
                    page=1;
                    getDataFromServer(0);
                } else {
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });
        mListView = (SwipeMenuListView) view.findViewById(R.id.list);
        // The adapter is built on the same dataList that the callbacks change, and every change is
        // followed by notifyDataSetChanged.
        adapter = new CarSeriesListAdapter(getActivity(), dataList);
        mListView.setAdapter((adapter));
        noDataTV= (LinearLayout) view.findViewById(R.id.noDataTV);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips rows whose id is -1, such as header or footer rows; position is then used
                // directly as an index into dataList.
                if (id != -1) {
                    Intent it = new Intent(getActivity(), ThemeDetailActivity.class);
                    it.putExtra("type", "1");
                    // The detail screen gets type "1" plus this row's series id and its sub type
                    // id.
                    it.putExtra(HOST_START_SERIES_PARAMETER_SERIES_ID, dataList.get(position).getId());
                    it.putExtra("sub_id", dataList.get(position).getSub_type_id());
                    getActivity().startActivity(it);
                }
            }

        });
        //创建滑动菜单
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(Color.RED));
                // set item width
                openItem.setWidth(Util.dipTopx(90, getContext().getResources().getDisplayMetrics().density));
                // set item title
                openItem.setTitle("取消订阅");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // Replaces the plain red background set above with the swipemenu_red_color
                // resource.
                openItem.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.swipemenu_red_color)));
                // add to menu
                menu.addMenuItem(openItem);

            }
        };
        mListView.setMenuCreator(creator);

        // listener menu item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(final int position, SwipeMenu menu, int index) {

                // Passes the position; delSubFun reads the series id at once, so the request goes
                // out for the row that was swiped.
                delSubFun(position);
                return false;
            }
        });

        // Starts with the spinner off; the queued refresh message turns it back on before the
        // first load.
        mPullToRefreshLayout.setRefreshing(false);
        // set SwipeListener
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
     * 获取数据
     */
    private void getDataFromServer(final int action_type) {
        // The flag is raised before the request is queued, so a pull-to-refresh during the network
        // call is ignored.
        isConnectingFlag = true;
        String url = ApiEndpoints.GET_USER_SUB_LIST;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type","1");
        // When appending and rows already exist, the last row's id is sent as lastid to act as a
        // paging cursor; with action 0 or an empty list no lastid is sent, so the first page comes
        // back.
        if(action_type!=0&&dataList!=null&&!dataList.isEmpty()){
            String lastid=dataList.get(dataList.size()-1).getId();
            params.put("lastid",lastid);
        }

        // 1 = POST
        GsonRequest<AttentionCarSeriesBean> gsonRequest = new GsonRequest<AttentionCarSeriesBean>(getActivity(), Request.Method.POST, url, AttentionCarSeriesBean.class, new Response.Listener<AttentionCarSeriesBean>() {

            @Override
            public void onResponse(AttentionCarSeriesBean baseBean) {
                // Replace branch: a null body or null data leaves the list empty after the clear.
                if (action_type == 0) {
                    dataList.clear();
                    if(baseBean!=null&&baseBean.getData()!=null){
                        dataList.addAll(baseBean.getData());
                    }
                    // If 8 rows come back, isDataEnd becomes false; if 3 come back, it becomes
                    // true.
                    if(dataList.size()<limit){//数据少于一页，已全部加载
                        isDataEnd=true;
                    }else{
                        isDataEnd=false;
                    }
                } else {
                    // Append branch: a null or empty page only marks the end and leaves the
                    // existing rows unchanged.
                    List<AttentionCarSeriesBean.DataBean> result =baseBean.getData();
                    if (result == null || result.isEmpty()) {
                        isDataEnd = true;
                    } else {
                        dataList.addAll(result);
                        if(result.size()<limit){//数据少于一页，已全部加载
                            isDataEnd=true;
                        }else{
                            isDataEnd=false;
                        }
                    }
                }

                //数据加载完毕，刷新列表
                if (action_type == 0) {
                    adapter.notifyDataSetChanged();
                    // The empty view is shown only when both dataList and the response data are
                    // empty.
                    if(dataList!=null&&dataList.size()>0){
                        noDataTV.setVisibility(View.GONE);
                    }else if(baseBean!=null&&baseBean.getData()!=null&&baseBean.getData().size()!=0){
                        noDataTV.setVisibility(View.GONE);
                    }else{
                        noDataTV.setVisibility(View.VISIBLE);
                    }
                    if (mPullToRefreshLayout.isRefreshing()) {// 停止刷新动画
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    // Cleared after the UI has been updated, so pull-to-refresh can start a new
                    // load.
                    isConnectingFlag = false;

                } else {
                    isConnectingFlag = false;
                    adapter.notifyDataSetChanged();
                }
            }

        }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On error, dataList is left as it was; both branches clear the flag and stop the
                // spinner.
                if (action_type == 0) {
                    if (mPullToRefreshLayout.isRefreshing()) {// 停止刷新动画
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    isConnectingFlag = false;
                } else {
                    isConnectingFlag = false;
                }

                if (mPullToRefreshLayout.isRefreshing()) {// 停止刷新动画
                    mPullToRefreshLayout.setRefreshing(false);
                }
            }
        }, params);

        // Queued under the fragment's tag so that onDestroy cancels it.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }
    /**
     * Sends an unsubscribe POST for the series at the given list position; on success the row is
     * removed, the empty view is updated and a change broadcast is sent, while errors are ignored.
     */
    private void delSubFun(final int position) {
        String url = ApiEndpoints.NEWS_DEL_SUB_URL;
        Map<String, String> parameter = new HashMap<String, String>();
        // The series id is read when the request is sent. The callback finds the row by this id.
        final String seriesId = dataList.get(position).getId();
        parameter.put(HOST_START_SERIES_PARAMETER_SERIES_ID, seriesId);
        // 1 = POST
        GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<SubscribeOperateBean>(
                getContext(), Request.Method.POST, url,
                SubscribeOperateBean.class,
                new Response.Listener<SubscribeOperateBean>() {

                    @Override
                    public void onResponse(SubscribeOperateBean arg0) {
                        // Skips removal if no row with this series id is left, which can
                        // happen when the list was reloaded after the request was sent.
                        int index = -1;
                        for (int i = 0; i < dataList.size(); i++) {
                            // A null seriesId matches no row, so nothing is removed in that case.
                            if (seriesId != null && seriesId.equals(dataList.get(i).getId())) {
                                index = i;
                                break;
                            }
                        }
                        // If index stays -1, neither the list nor the empty view changes and no
                        // broadcast is sent.
                        if (index >= 0) {
                            dataList.remove(index);
                            adapter.notifyDataSetChanged();
                            // The empty view appears when the last subscription has been removed.
                            if(dataList!=null&&dataList.size()>0){
                                noDataTV.setVisibility(View.GONE);
                            }else {
                                noDataTV.setVisibility(View.VISIBLE);
                            }                            SosocarApplication application = (SosocarApplication) getActivity()
                                    .getApplication();
                            // Receivers registered for this action string are told that the
                            // subscription list changed.
                            Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
                            ((SosocarApplication) getActivity()
                                    .getApplication()).getLbm().sendBroadcast(intent);
                        }
                    }
                }, new GsonErrorListener(getContext()) {
            @Override
            public void onGsonErrorRespinse(VolleyError arg0) {
            }
        }, parameter);
        // Shares sVolleyTag, so a pending unsubscribe is also cancelled in onDestroy.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }
    private Handler handler;
    /**
     * Message code that the handler built in onActivityCreated answers with a spinner and a full
     * reload.
     */
    private static final int HANDLER_MESSAGE_REFRESH_DATA=1003;
    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the first page on every resume by calling getDataFromServer directly, without
        // the isConnectingFlag check used by pull-to-refresh.
        mPullToRefreshLayout.setRefreshing(true);
        getDataFromServer(0);
    }

    @Override
    public void onDestroy() {
        // Cancels every request still pending under this fragment's tag before the fragment is
        // torn down.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }
}
