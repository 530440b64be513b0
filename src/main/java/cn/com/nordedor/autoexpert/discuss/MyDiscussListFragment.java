/*
 * Shows one paged list of discussions, chosen by the "type" argument, which picks both the
 * endpoint and the cache file name. On activity creation it first restores the list from a private
 * cache file, then posts a refresh. That refresh, pull-to-refresh and a local broadcast all end in
 * getData(0), which replaces the data. Scrolling to the end or tapping the footer calls
 * getData(1), which appends the next page. A response with fewer than limit items sets isDataEnd.
 * A refresh that returns items, a successful load-more and a failed load-more all rewrite the
 * cache file. Requests carry a per-instance tag so onDestroy can cancel them.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.MyDiscussListBean;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.ViewpagerListView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyDiscussListFragment extends Fragment {
    private MySwipeRefreshLayout mPullToRefreshLayout;
    private ViewpagerListView listView;
    private MyDiscussListAdapter adapter;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * Shared with the adapter by reference. It is only changed with clear and addAll, so the
     * adapter always reads this same object.
     */
    private List<MyDiscussListBean.DiscussListDataBean> data = new ArrayList<MyDiscussListBean.DiscussListDataBean>();
    private View view;
    private String lasttime = "";
    private int type;
    /**
     * Page size. It is sent as the "limit" parameter, compared against each response's size to set
     * isDataEnd, and used as the divisor in getPage.
     */
    private int limit = 30;//每页个数
    private boolean isMoreingFlag;//正在加载时标志
    private boolean isDataEnd;//数据加载结束
    /**
     * Built from the class name and the current time, so each instance gets its own tag for
     * cancelling its requests.
     */
    private String sVolleyTag = "";
    private TextView noDataTV;
    private View add_discuss_btn;
    private final static int INITIATE_DISCUSSION_REQUESTCODE = 1001;
    private final static int HANDLER_MESSAGE_REFRESH_DATA = 1003;
    /**
     * Any local broadcast with this action sent through the application's manager triggers a
     * refresh in every live instance.
     */
    public final static String DISCUSS_LIST_REFRESH_BORADCAST = "discuss_list_refresh_boradcast";
    private Handler handler;
    private DiscussListRefreshReceiver mDiscussListRefreshReceiver = null;

    /**
     * type is stored in the arguments Bundle rather than a field, so it is still available when
     * the framework recreates the fragment. It is read back in onCreateView.
     */
    public static MyDiscussListFragment newInstance(int type){
        MyDiscussListFragment mFragment = new MyDiscussListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        mFragment.setArguments(bundle);
        return  mFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // type must be set here, before onActivityCreated calls initView and unSerializable, which
        // both branch on it.
        type = getArguments().getInt("type");
        view = inflater.inflate(R.layout.discuss_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        // Created in onActivityCreated, so it is bound to the main thread's looper and refreshData
        // runs on that thread.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HANDLER_MESSAGE_REFRESH_DATA:
                        refreshData();
                        break;
                    default:
                        break;
                }
            }
        };
        initView();
        // Cached rows appear at once if the file holds any. unSerializable has already called
        // refreshSucceed in that case.
        if(unSerializable()){
            adapter.notifyDataSetChanged();
        }
        // The refresh is posted as a message rather than called directly, so it runs after
        // onActivityCreated returns and the cached list is shown.
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);

        //注册刷新数据广播
        if(mDiscussListRefreshReceiver != null)
            ((SosocarApplication)getActivity().getApplication()).getLbm().unregisterReceiver(mDiscussListRefreshReceiver);
        // Any earlier receiver is unregistered just above, so only one receiver per fragment stays
        // registered.
        mDiscussListRefreshReceiver = new DiscussListRefreshReceiver();
        IntentFilter ift = new IntentFilter(DISCUSS_LIST_REFRESH_BORADCAST);
        ((SosocarApplication)getActivity().getApplication()).getLbm().registerReceiver(mDiscussListRefreshReceiver, ift);
    }
    private void initView(){
        mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        // A pull gesture already shows the spinner, so getData(0) is called directly without
        // refreshData's setRefreshing(true).
        mPullToRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // 下拉刷新列表
                        getData(0);
                    }
                });
        listView = (ViewpagerListView) view.findViewById(R.id.list);
        adapter = new MyDiscussListAdapter(getActivity(), data);
        adapter.setType(type);
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity())
                .inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView
                .findViewById(R.id.footer_layout);
        // The footer row and its inner layout both start hidden. refreshSucceed reveals the footer
        // once there is data, and onScroll or addMoreSucceed toggle the inner layout by isDataEnd.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addMoreData();
            }
        });
        listView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Both fields are cached from onScroll for use in onScrollStateChanged. For example,
            // first visible 20 plus 10 visible equals total 30, so the list sits at its end,
            // footer included.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {// 滚动停止
                    // More rows load only when the list is at rest at its end, more data may
                    // exist, and no load-more is already running.
                    if (!isDataEnd && lastItemCount == totalItemCount) {
                        if (!isMoreingFlag) {// 没有正在加载更多
                            // 加载更多
                            addMoreData();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (id != -1) {// 点击底部加载栏时 id 为 -1
                    Intent it = new Intent(getActivity(),
                            NewDiscussDetailActivity.class);
                    // The footer is the last row, so every non-footer position lines up with the
                    // same index in data.
                    it.putExtra("discussion_id", data.get(position).getId());
                    startActivity(it);
                    PartnerManager.getInstance().umengEvent(getActivity(), "PROFILE_MYCOMMENT_DETAIL");
                }
            }
        });
        noDataTV = (TextView) view.findViewById(R.id.noDataTV);
        // The button comes from the host activity's layout, not this fragment's view. Only type 0
        // sets it to VISIBLE; other types keep the layout's own visibility and clear the fragment
        // view's padding.
        add_discuss_btn = getActivity().findViewById(R.id.add_discuss_btn);
        add_discuss_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // InitiateDiscussionActivity opens only when Util.checkAnony returns true.
                if (Util.checkAnony(getActivity(), getActivity().getIntent(), "立即登录，买车讨论畅所欲言", true)) {
                    Intent intent = new Intent(getActivity(), InitiateDiscussionActivity.class);
                    startActivityForResult(intent, INITIATE_DISCUSSION_REQUESTCODE);
                }
            }
        });
        if(type == 0){
            add_discuss_btn.setVisibility(View.VISIBLE);
        }else{
            view.setPadding(0,0,0,0);
        }

    }
    private void getData(final int flag){
        String url;
        // Types 0 and 1 use the general list URL and type 2 uses the "mine" URL. Every other value
        // falls through to the "joined" URL.
        if(type == 0 || type == 1){
            url = ApiEndpoints.DISCUSS_LIST_URL;
        }else if(type == 2){
            url = ApiEndpoints.DISCUSS_MINE_URL;
        }else{
            url = ApiEndpoints.DISCUSS_JOIN_URL;
        }
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("limit", String.valueOf(limit));
        // Load-more asks for the page after those already held. For example, 30 rows gives
        // getPage() 1, so "page" is 2. A refresh always asks for page 1.
        if(flag != 0){
            parameter.put("page", String.valueOf(getPage()+1));
        }else{
            parameter.put("page", "1");
        }
        GsonRequest<MyDiscussListBean> gsonRequest = new GsonRequest<MyDiscussListBean>(
                getActivity(),
                Request.Method.POST,
                url,
                MyDiscussListBean.class,
                new Response.Listener<MyDiscussListBean>() {
                    @Override
                    public void onResponse(MyDiscussListBean arg0){
                        // lasttime is taken only from a non-empty page, so an empty response keeps
                        // the previous value.
                        if(arg0.getData().size() != 0) {
                            lasttime = arg0.getData().get(arg0.getData().size() - 1).getTime();
                        }
                        // With limit 30, 12 items set isDataEnd to true. Exactly 30 leaves it
                        // false, so one more request may come back empty.
                        if (arg0.getData().size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                        // 刷新
                        if (flag == 0) {
                            // A refresh clears the list before adding, so earlier or cached rows
                            // are replaced rather than duplicated.
                            data.clear();
                            data.addAll(arg0.getData());
                            refreshSucceed();
                        } else {//加载更多
                            data.addAll(arg0.getData());
                            addMoreSucceed();
                        }
                    }
                }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A visible spinner marks a failed refresh. Any other error is handled as a failed
                // load-more, which resets the footer.
                if (mPullToRefreshLayout.isRefreshing()) {
                    mPullToRefreshLayout.setRefreshing(false);
                } else {
                    addMoreFailed();
                }
            }
        }, parameter);
        VolleyRequestQueueManager.getInstance().addRequest(getContext(),
                gsonRequest, sVolleyTag);
    }
    private void addMoreData() {
        // Set before the request so a second scroll-to-end cannot start a parallel load.
        // addMoreSucceed or addMoreFailed clears it.
        isMoreingFlag = true;
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText.setEnabled(false);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        getData(1);
    }
    /**
     * 数据序列化
     */
    private boolean serializable(){
        try {
            String filename = "";
            if (type == 0) {
                filename = "discusslistnew.ser";
            } else if (type == 1) {
                filename = "discusslisthot.ser";
            } else if (type == 2) {
                filename = "discusslistmine.ser";
            } else if (type == 3){
                filename = "discusslistjoin.ser";
            }
            // The old cache is removed through Util.removeSerCache before the new file is written.
            Util.removeSerCache(getActivity().getFilesDir());
            FileOutputStream fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // The write order (isDataEnd, then the list, then a trailing true) must match the
                // read order in unSerializable.
                os.writeBoolean(isDataEnd);
                os.writeObject(data);
                os.writeBoolean(true);// 作为数据结束标识
                os.flush();
                os.close();
            } finally {
                fos.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any I/O or serialization error is printed and reported as false. The UI state is
            // left untouched.
            return false;
        }

        return true;
    }

    /**
     * 反序列化数据
     */
    @SuppressWarnings("unchecked")
    private boolean unSerializable() {
        try {
            String filename = "";
            if (type == 0) {
                filename = "discusslistnew.ser";
            } else if (type == 1) {
                filename = "discusslisthot.ser";
            } else if (type == 2) {
                filename = "discusslistmine.ser";
            } else if (type == 3){
                filename = "discusslistjoin.ser";
            }
            // A missing file throws, which is caught below, so a first launch shows nothing until
            // the network answers.
            FileInputStream fis = getActivity().openFileInput(filename);
            try {
                ObjectInputStream oin = new ObjectInputStream(fis);
                isDataEnd = oin.readBoolean();
                // The cached rows are appended to data.
                data.addAll((List<MyDiscussListBean.DiscussListDataBean>)oin.readObject());
                oin.readBoolean();
                oin.close();
            } finally {
                fis.close();
            }
            // Returns true only when the cache produced rows. refreshSucceed then also writes
            // those rows straight back to the file.
            if(data != null && data.size() > 0){
                refreshSucceed();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return false;
    }



    public void refreshData(){
        // The spinner is turned on by hand because this path is not started by a gesture.
        // refreshSucceed or the error listener turns it off.
        mPullToRefreshLayout.setRefreshing(true);
        getData(0);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Cancelling by tag before teardown keeps late responses from reaching this fragment's
        // views.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if(mDiscussListRefreshReceiver != null)
            ((SosocarApplication)getActivity().getApplication()).getLbm().unregisterReceiver(mDiscussListRefreshReceiver);
    }
    private void refreshSucceed() {
        if (mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        // An empty result shows noDataTV and skips serializable, so the cache file from before is
        // kept.
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.VISIBLE);
            noDataTV.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            serializable();
        }else{
            adapter.notifyDataSetChanged();
            noDataTV.setVisibility(View.VISIBLE);
        }
    }
    private void addMoreSucceed() {
        adapter.notifyDataSetChanged();
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterViewText.setEnabled(true);
        mFooterViewText
                .setText(R.string.pull_to_refresh_footer_label);
        isMoreingFlag = false;
        // The footer stays visible only while more pages may exist.
        if (isDataEnd) {
            mFooterViewLayout.setVisibility(View.GONE);
        } else {
            mFooterViewLayout.setVisibility(View.VISIBLE);
        }
        serializable();
    }
    private void addMoreFailed() {
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterViewText.setEnabled(true);
        mFooterViewText
                .setText(R.string.pull_to_refresh_footer_label);
        isMoreingFlag = false;
        // The cache is rewritten even on failure. The list itself is unchanged by the failed
        // request.
        serializable();
    }
    private int getPage() {
        int count = adapter.getCount();
        // This is the ceiling of count divided by limit. With limit 30, a count of 0 gives 0, 30
        // gives 1 and 31 gives 2. The count comes from the inner adapter, so the footer is not
        // included.
        return count % limit > 0 ? count / limit + 1 : count / limit;
    }

    class DiscussListRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // handler is null until onActivityCreated, so a broadcast that arrives earlier is
            // ignored.
            if(handler != null){
                handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
            }
        }
    }
}
