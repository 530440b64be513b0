/*
 * Shows a paged list of information items fetched by POST through a Volley queue, with
 * pull-to-refresh, load-more at the list bottom, and a tap action per item type. The first load
 * waits until the fragment is both visible and has its views; setUserVisibleHint and
 * onActivityCreated each check for this, and bInited makes the load happen at most once.
 * getDataFromServer sets isConnectingFlag, and its callbacks update dataList, isDataEnd and page,
 * then post a message code to the Handler. The handler refreshes the views on the main thread and
 * clears the flag. Pull-to-refresh resets page to 1, and load-more increments it through
 * addMoreData.
 */
package cn.com.nordedor.autoexpert.more;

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

import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.choosecar.SeriesReputationListActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.special.CheapCarDetailActivity;
import cn.com.nordedor.autoexpert.special.SpecialCarDetailActivity;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.HomeWebViewVedio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class MyInformationListFragment extends Fragment {
    private static final String LOGTAG = "MyInformationListFragment:";
    /**
     * Message codes for the handler created in onActivityCreated; the network callbacks and UI
     * listeners report through them instead of touching views directly.
     */
    private static final int INIT_DATA = 1001;
    private static final int INITVIEW=1002;
    private static final int HTTP_ERROR=1003;
    private static final int LOAD_MORE=1004;
    private static final int LOAD_MORE_SUCCESS=1005;
    private static final int LOAD_MORE_ERROR=1006;
    private static final int NO_FOLLOW_CAR=1007;

    private static final int REQUEST_FOLLOW_CAR_CODE=1;

    private RequestQueue mQueue=null;
    private ListView listView=null;
    private MyFollowAdapter adapter=null;
    private List<MyFollowBean.MyFollowItem> dataList=null;
    private TextView noDataView=null;
    private LinearLayout mFooterView=null;
    private RelativeLayout mFooterViewLayout=null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * True while a request is in flight; refresh, load-more and the footer tap all check it so
     * that at most one request runs at a time.
     */
    private boolean isConnectingFlag=false;
    /**
     * Starts true so the load-more footer stays hidden until a first page has proved there may be
     * more rows.
     */
    private boolean isDataEnd=true;
    private List<MyFollowBean.MyFollowTypeItem> spinnerData=null;
    private Handler handler=null;
    /**
     * Page size, sent as the limit parameter and compared with the returned row count to decide
     * whether more pages exist.
     */
    private int limit = 20;
    /**
     * One-based number of the last page requested; addMoreData pre-increments it, and a failed
     * load-more rolls it back.
     */
    private int page=1;
    private String type=null;
    private String title=null;
    private SwipeRefreshLayout mRefreshLayout=null;
    /**
     * Set once the initial INIT_DATA has been posted, so later visibility changes don't reload.
     */
    private boolean bInited=false;
    /**
     * Remembers the last visibility hint, because the hint can arrive before the handler exists
     * and must then be acted on in onActivityCreated.
     */
    private boolean bVisibleToUser=false;
    private View view=null;
    /**
     * Puts type and title into the argument bundle, which survives fragment recreation;
     * onCreateView reads them back from there.
     */
    public static MyInformationListFragment newInstance(String type,String title){
        MyInformationListFragment fg=new MyInformationListFragment();
        Bundle data=new Bundle();
        data.putString("type",type);
        data.putString("title",title);
        fg.setArguments(data);
        return fg;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A null type is allowed: getDataFromServer then leaves the type parameter out.
        type=getArguments().getString("type");
        title=getArguments().getString("title");

        view=inflater.inflate(R.layout.myinformation_list_layout,container,false);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The queue and the list are created only if absent, so they are reused if this instance
        // outlives its view.
        if(mQueue==null) {
            mQueue = Volley.newRequestQueue(getActivity());
        }
        noDataView = (TextView) view.findViewById(R.id.noDataView);
        mRefreshLayout=(SwipeRefreshLayout)view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A refresh during a running request is ignored and the spinner is dropped
                        // at once, since the running request will post its own result.
                        if(!isConnectingFlag){
                            page=1;
                            getDataFromServer(page, type);
                        }else{
                            if(mRefreshLayout.isRefreshing()){
                                mRefreshLayout.setRefreshing(false);
                            }
                        }

                    }
                }
        );
        listView=(ListView)view.findViewById(R.id.listView);
        if(dataList==null) {
            dataList = new ArrayList<>();
        }
        adapter=new MyFollowAdapter(getActivity(),dataList);

        //init footer view
        mFooterView=(LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer,null);
        mFooterViewLayout=(RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress=(ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText=(TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer text is the manual retry path; it is disabled while a
                // load-more runs and re-enabled on success or error.
                if(!isConnectingFlag){
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }
        });

        listView.addFooterView(mFooterView);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount=0;
            int totalItemCount=0;
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // A state of 0 is the idle state. A load starts only after scrolling stops with
                // the last row in view. For example, with 20 items plus the footer, totalItemCount
                // is 21 and firstVisibleItem 15 plus 6 visible rows also gives 21.
                if ((scrollState == 0) && (!isDataEnd) && (lastItemCount == this.totalItemCount)  && (!isConnectingFlag) ) {
                    handler.sendEmptyMessage(LOAD_MORE);
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Footer visibility follows isDataEnd on every scroll callback, in addition to the
                // handler updates.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                // Remembered for onScrollStateChanged, which gets no positions of its own.
                this.lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount=totalItemCount;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Skips the footer row, whose id is -1. For other rows the id is used directly as
                // an index into dataList, so the adapter's item ids must equal list positions.
                if(id!=-1) {
                    MyFollowBean.MyFollowItem itemBean = dataList.get((int) id);
                    // Marks the item read locally and redraws it before leaving the screen;
                    // nothing here sends the read state to the server.
                    if(1!=itemBean.getIs_read()){
                        itemBean.setIs_read(1);
                        adapter.notifyDataSetChanged();
                    }
                    // Chooses the target screen from the item type. Types 1, 2 and any unlisted
                    // type open the web view; 3, 4, 5 and 6/7 open their detail activities, each
                    // passing the detail id under its own key and under newID.
                    switch (itemBean.getType()){
                        case 2:
                        case 1:{//new
                            Intent it=new Intent(getActivity(),HomeWebViewVedio.class);
                            it.putExtra("title","资讯详情");
                            it.putExtra("newID",itemBean.getDetail().getDetail_id());
                            it.putExtra("url",itemBean.getDetail().getDetail_url());
                            // When the item has a share block, its title, url and description are
                            // passed; otherwise the detail title, description and picture are
                            // used, and no shareUrl extra is put.
                            if(itemBean.getShare()!=null) {
                                it.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it.putExtra("shareUrl",itemBean.getShare().getUrl());
                                it.putExtra("content", itemBean.getShare().getDesc());
                            }else{
                                it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it.putExtra("content", itemBean.getDetail().getDesc());
                                it.putExtra("img_url", itemBean.getDetail().getPic());
                            }
                            it.putExtra("share_flg",true);
                            it.putExtra("share_type", 0x7F);
                            startActivity(it);
                            break;
                        }
                        case 3://discuss
                        {
                            Intent it=new Intent(getActivity(),NewDiscussDetailActivity.class);
                            it.putExtra("discussion_id",itemBean.getDetail().getDetail_id());
                            it.putExtra("newID",itemBean.getDetail().getDetail_id());
                            startActivity(it);
                            break;
                        }
                        case 4://special car
                        {
                            Intent it=new Intent(getActivity(),SpecialCarDetailActivity.class);
                            it.putExtra("special_models_id",itemBean.getDetail().getDetail_id());
                            it.putExtra("newID",itemBean.getDetail().getDetail_id());
                            startActivity(it);
                            break;
                        }
                        case 5://cheap car
                        {
                            Intent it=new Intent(getActivity(),CheapCarDetailActivity.class);
                            it.putExtra("cheap_car_id",itemBean.getDetail().getDetail_id());
                            it.putExtra("newID",itemBean.getDetail().getDetail_id());
                            startActivity(it);
                            break;
                        }
                        case 6:
                        case 7://series
                        {
                            Intent it=new Intent(getActivity(),SeriesReputationListActivity.class);
                            it.putExtra("series_id",itemBean.getDetail().getDetail_id());
                            it.putExtra("newID",itemBean.getDetail().getDetail_id());
                            startActivity(it);
                            break;
                        }

                        default://new
                        {
                            Intent it=new Intent(getActivity(),HomeWebViewVedio.class);
                            it.putExtra("title","资讯详情");
                            it.putExtra("url",itemBean.getDetail().getDetail_url());
                            it.putExtra("newID",itemBean.getDetail().getDetail_id());
                            if(itemBean.getShare()!=null) {
                                it.putExtra("shareTitle", itemBean.getShare().getTitle());
                                it.putExtra("shareUrl",itemBean.getShare().getUrl());
                                it.putExtra("content", itemBean.getShare().getDesc());
                            }else{
                                it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                                it.putExtra("content", itemBean.getDetail().getDesc());
                                it.putExtra("img_url", itemBean.getDetail().getPic());
                            }
                            it.putExtra("share_flg",true);
                            it.putExtra("share_type", 0x7F);
                            startActivity(it);
                            break;
                        }

                    }
                }
            }
        });

        // Created after the listeners that use it; this is fine because those listeners only fire
        // once the view is live, after this method has returned.
        handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch(msg.what){
                    // Ends a page-1 load: shows the no-data text when the list is empty, stops the
                    // refresh spinner, clears the in-flight flag and sets footer visibility from
                    // isDataEnd.
                    case INITVIEW:{
                        adapter.notifyDataSetChanged();
                        if(dataList!=null && dataList.size()>0){
                            noDataView.setVisibility(View.GONE);
                        }else{
                            noDataView.setVisibility(View.VISIBLE);
                            noDataView.setText("暂无资讯");
                        }
                        if(mRefreshLayout.isRefreshing()){
                            mRefreshLayout.setRefreshing(false);
                        }
                        isConnectingFlag=false;

                        if(isDataEnd){
                            mFooterViewLayout.setVisibility(View.GONE);
                        }else{
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    case INIT_DATA:{
                        // Shows the refresh spinner for the automatic first load, so it looks the
                        // same as a pull-to-refresh.
                        mRefreshLayout.setRefreshing(true);

                        getDataFromServer(page, type);
                        break;
                    }
                    case HTTP_ERROR:{
                        if(mRefreshLayout.isRefreshing()){
                            mRefreshLayout.setRefreshing(false);
                        }
                        isConnectingFlag=false;
                        break;
                    }
                    case LOAD_MORE:{
                        addMoreData();
                        break;
                    }
                    // Ends a load-more: restores the footer label and lets the footer be tapped
                    // again, then redraws with the appended rows.
                    case LOAD_MORE_SUCCESS:{
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isConnectingFlag = false;
                        if(isDataEnd){
                            mFooterViewLayout.setVisibility(View.GONE);
                        }else{
                            mFooterViewLayout.setVisibility(View.VISIBLE);
                        }

                        adapter.notifyDataSetChanged();
                        break;
                    }
                    // Leaves footer visibility as it is, so the user can tap the footer text to
                    // retry the page that addMoreData will request again.
                    case LOAD_MORE_ERROR:{
                        mFooterViewProgress.setVisibility(View.GONE);
                        mFooterViewText.setEnabled(true);
                        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        isConnectingFlag = false;
                        break;
                    }
                    case NO_FOLLOW_CAR:{
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("还没有任何资讯");
                        if(mRefreshLayout.isRefreshing()){
                            mRefreshLayout.setRefreshing(false);
                        }
                        isConnectingFlag=false;
                        break;
                    }
                }
            }
        };

        // Covers the case where the visibility hint arrived before the handler existed;
        // setUserVisibleHint could not post then.
        if(bVisibleToUser && !bInited) {
            bInited=true;
            handler.sendEmptyMessage(INIT_DATA);
        }
    }

    /**
     * Builds the POST parameters and queues a GsonRequest. The callbacks run later and branch on
     * requestPage, so page 1 replaces the list and any other page appends to it.
     */
    private void getDataFromServer(final int requestPage,final String requestType){
        isConnectingFlag=true;
        String url= ((GlobalVariable)getActivity().getApplication()).getInformationNewsAPI();
        HashMap<String,String> params=new HashMap<String, String>();
        params.put("page", String.valueOf(requestPage));

        if(StringUtils.isNotBlank(requestType)){
            params.put("type", requestType);
        }
        // The sort value depends on the list state. A first load into an empty list sends 0, a
        // refresh of page 1 with existing rows sends 1, and every later page sends 0.
        if(1==requestPage && (dataList==null || dataList.isEmpty())){
            params.put("sort","0");
        }else if(1==requestPage){
            params.put("sort","1");
        }else{
            params.put("sort","0");
        }
        params.put("limit", String.valueOf(limit));

        GsonRequest<MyFollowBean> gsonRequest=new GsonRequest<MyFollowBean>(getActivity(), Request.Method.POST,
                url,
                MyFollowBean.class, new Response.Listener<MyFollowBean>() {
            public void onResponse(MyFollowBean baseBean) {
                if(requestPage==1) {
                    // A page-1 result replaces the list entirely, even when the body is null; the
                    // list is then left empty, and INITVIEW shows the no-data text.
                    dataList.clear();
                    if(baseBean!=null && baseBean.getData()!=null && baseBean.getData().getFlows()!=null){
                        dataList.addAll(baseBean.getData().getFlows());
                    }
                    // With limit 20, a first page of 20 rows leaves more to load, while 13 rows
                    // marks the end and hides the footer.
                    if (dataList.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                    }
                }else{
                    List<MyFollowBean.MyFollowItem> result=null;
                    if(baseBean!=null && baseBean.getData()!=null){
                        result=baseBean.getData().getFlows();
                    }
                    // For later pages, an empty or missing result also marks the end, so scrolling
                    // stops asking for more.
                    if(result!=null && !result.isEmpty()){
                        dataList.addAll(result);
                        if(result.size() < limit){
                            isDataEnd=true;
                        }else{
                            isDataEnd=false;
                        }
                    }else{
                        isDataEnd=true;
                    }
                }
                // The handler message is sent only after dataList has changed, so
                // notifyDataSetChanged sees the new rows.
                if(requestPage==1) {
                    handler.sendEmptyMessage(INITVIEW);
                }else{
                    handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
                }
                if(StringUtils.isBlank(requestType)){

                }
            }},
                new GsonErrorListener(getActivity()){
                    @Override
                    public void onGsonErrorRespinse(VolleyError error){
                        if(requestPage==1) {
                            handler.sendEmptyMessage(HTTP_ERROR);
                        }else{
                            // Rolls page back so the next load-more asks for the same page. For
                            // example, addMoreData raises page to 3, the request fails, page
                            // becomes 2, and the next ++page requests 3 again.
                            page=requestPage-1;
                            handler.sendEmptyMessage(LOAD_MORE_ERROR);
                        }
                        if(mRefreshLayout.isRefreshing()){
                            mRefreshLayout.setRefreshing(false);
                        }
                        // Writes a short marker through FileUtil so failures can be traced after
                        // the fact.
                        FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
                    }
                },params);
        mQueue.add(gsonRequest);
    }
    private void addMoreData(){
        // The flag check keeps two triggers, such as a scroll and a footer tap, from both
        // incrementing page and skipping a page.
        if(!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            // The pre-increment changes page before the request is sent; the error listener undoes
            // it if the request fails.
            getDataFromServer(++page, type);
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue keeps pending requests from being dispatched once the fragment is
        // destroyed.
        if(mQueue!=null){
            mQueue.stop();
        }
    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bVisibleToUser=isVisibleToUser;

        // The handler is null until onActivityCreated runs. An early hint is only stored in
        // bVisibleToUser, and onActivityCreated then starts the load.
        if(isVisibleToUser && !bInited && handler!=null){
            bInited=true;
            handler.sendEmptyMessage(INIT_DATA);
        }
    }
}
