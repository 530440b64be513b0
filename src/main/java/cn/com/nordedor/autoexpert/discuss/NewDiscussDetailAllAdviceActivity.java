/*
 * Shows every recommended car in one discussion as a refreshable list and keeps it in step with
 * the server. init reads the discussion id and the two host flags from the launching intent, then
 * posts a delayed handler message that starts the first POST; pull-to-refresh repeats the same
 * request. Each response is flattened into row maps, and that same list object is handed to the
 * adapter, so rows the adapter removes or edits are also seen here. The adapter calls back into
 * showLoadingView, disLoadingView and voteSucceed, which shows a short thank-you dialog, sets
 * RESULT_OK and may close the screen.
 */
package cn.com.nordedor.autoexpert.discuss;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailAllAdviseBaseBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailAllAdviseBean;
import cn.com.nordedor.autoexpert.beans.NewDiscussDetailBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewDiscussDetailAllAdviceActivity extends BaseFragmentActivity
        implements SwipeRefreshLayout.OnRefreshListener{
    /**
     * Handler message codes, only compared in handleMessage and removeMessages, so any two
     * distinct values work.
     */
    private static final int HANDLER_MESSAGE_GETDATA = 1500;
    private static final int HANDLER_MESSAGE_THANKVOTE_DIALOG_DISMISS = 4500;
    /**
     * Filled in onCreate before init, because init passes it to the adapter.
     */
    private String sVolleyTag = "";

    private Handler handler;

    private SwipeRefreshLayout mPullToRefreshLayout;
    private NewDiscussDetailAllAdviceAdapter adapter;
    private List<HashMap<String, Object>> adapterData = new ArrayList<HashMap<String, Object>>();
    private ListView mListView;
    private TextView noDataView;

    private String discussion_id;
    private boolean is_host = false;
    private boolean add_car_button = false;

    private Dialog thankVoteDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The adapter queues its vote requests under this same tag, so cancelAllRequest in
        // onDestroy drops both the list request and any vote still in flight.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();

        setContentView(R.layout.new_discuss_detail_all_advise_view);
        init();
    }

    private void init() {
        setTitle("全部推荐车型");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // Sent unchanged as the discussion_id POST parameter for the list, and later copied into
        // the adapter for the host request.
        discussion_id = getIntent().getStringExtra("discussion_id");
        // Chooses the adapter's button mode and whether voteSucceed shows the dialog or may finish
        // the screen.
        is_host = getIntent().getBooleanExtra("is_host", false);
        add_car_button = getIntent().getBooleanExtra("add_car_button", false);

        // Built once and reused, so each successful vote only shows and hides the same dialog.
        thankVoteDialog = Util.getCustomAlertDialog(NewDiscussDetailAllAdviceActivity.this, R.layout.thank_vote_car, R.style.myAlertDialog);

        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    case HANDLER_MESSAGE_GETDATA : {
                        // The spinner is turned on by hand here because a load started from code,
                        // unlike a swipe, does not show it by itself.
                        mPullToRefreshLayout.setRefreshing(true);
                        getDataFromServer();
                        break;
                    }
                    case HANDLER_MESSAGE_THANKVOTE_DIALOG_DISMISS: {
                        // 隐藏投票成功的弹出框
                        if(thankVoteDialog != null && thankVoteDialog.isShowing()){
                            thankVoteDialog.dismiss();
                        }
                        break;
                    }
                }
            }
        };

        mPullToRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.allAdvisePullToRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mPullToRefreshLayout.setOnRefreshListener(this);

        // Gets this activity as context, which the adapter casts back to this class, plus the
        // intent it later passes to the login check.
        adapter = new NewDiscussDetailAllAdviceAdapter(this, getIntent(), sVolleyTag);
        mListView = (ListView)findViewById(R.id.all_advise_list);
        noDataView = (TextView)findViewById(R.id.all_advise_nodata);
        noDataView.setVisibility(View.GONE);


        // Defers the first load to the message queue, so it runs after init has finished finding
        // every view the response handler touches.
        handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_GETDATA, 50);
    }

    /**
     * Holds the latest response payload; getAdapterData reads it, so it must be assigned before
     * that call.
     */
    private NewDiscussDetailAllAdviseBean bean;
    private void getDataFromServer(){
        String url = ApiEndpoints.DISCUSS_DETAILALL_ADVISE_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("discussion_id", discussion_id);

        GsonRequest<NewDiscussDetailAllAdviseBaseBean> gsonRequest = new GsonRequest<NewDiscussDetailAllAdviseBaseBean>(
                this,
                Request.Method.POST,
                url,
                NewDiscussDetailAllAdviseBaseBean.class,
                new Response.Listener<NewDiscussDetailAllAdviseBaseBean>() {
                    @Override
                    public void onResponse(NewDiscussDetailAllAdviseBaseBean baseBean) {
                        bean = baseBean.getData();
                        // Replaces the list reference with a fresh one, which the adapter receives
                        // below; earlier row edits are discarded on each refresh.
                        adapterData = getAdapterData();

                        adapter.setIs_host(is_host);
                        adapter.setAdd_car_button(add_car_button);

                        // Becomes the max of every row's progress bar, so a row with 3 of 10 votes
                        // fills 30%.
                        adapter.setTotal_vote_cnt(bean.getTotal_vote_cnt());
                        adapter.setDiscussion_id(discussion_id);

                        // An empty result shows the empty view and clears the adapter's rows.
                        // setAdapter is skipped.
                        if(adapterData.size() != 0){
                            adapter.setData(adapterData);
                            mListView.setAdapter(adapter);
                            noDataView.setVisibility(View.GONE);
                        }else{
                            adapter.setData(adapterData);
                            adapter.notifyDataSetChanged();
                            noDataView.setVisibility(View.VISIBLE);
                        }

                        // Stopped on success here and on error below, so the spinner never stays
                        // on after a finished request.
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                } ,
                new GsonErrorListener(this){
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                },
                params
        );
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Flattens each car of bean.getOther_car() into a map keyed the way the adapter reads it; the
     * adapter casts ids and names to String, flags to boolean and vote_up_cnt to int, so these
     * values must keep those types.
     */
    private      List<HashMap<String, Object>> getAdapterData(){
        List<HashMap<String, Object>> tempList = new ArrayList<HashMap<String, Object>>();
        for (NewDiscussDetailBean.DetailVoteCar voteCar : bean.getOther_car()){
            HashMap<String, Object> tempCarMap = new HashMap<String, Object>();
            tempCarMap.put("discuss_car_id", voteCar.getId());
            tempCarMap.put("is_own", voteCar.isIs_own());
            tempCarMap.put("can_vote", voteCar.isCan_vote());
            // The add_user, model and series getters are called without checks, so each car in the
            // response must carry all three objects.
            tempCarMap.put("add_user_id", voteCar.getAdd_user().getId());
            tempCarMap.put("add_user_name", voteCar.getAdd_user().getName());
            tempCarMap.put("model_id", voteCar.getModel().getId());
            tempCarMap.put("model_name", voteCar.getModel().getName());
            tempCarMap.put("model_year", voteCar.getModel().getYear());
            tempCarMap.put("model_drive_desc", voteCar.getModel().getDrive_desc());
            tempCarMap.put("model_on_sale", voteCar.getModel().isOn_sale());
            tempCarMap.put("series_id", voteCar.getSeries().getId());
            tempCarMap.put("series_name", voteCar.getSeries().getName());
            tempCarMap.put("vote_up_cnt", voteCar.getVote_up_cnt());

            tempList.add(tempCarMap);
        }
        return tempList;
    }

    @Override
    public void onRefresh() {
        getDataFromServer();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lifecycle reporting is paired: pause here and resume in onResume.
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        // Removes a pending auto-dismiss message before the dialog is closed directly below.
        handler.removeMessages(HANDLER_MESSAGE_THANKVOTE_DIALOG_DISMISS);
        if (thankVoteDialog != null && thankVoteDialog.isShowing()) {
            thankVoteDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Package-private so the adapter can show and hide the loading view around its requests.
     */
    void showLoadingView(){
        showLoadingView(false);
    }
    void disLoadingView(){
        dismissLoadingView();
    }


    /**
     * Called by the adapter only after the server returns a true result, with the row data already
     * updated.
     */
    void voteSucceed(){
        dismissLoadingView();
        adapter.notifyDataSetChanged();


        // Only non-host voters see the dialog, and the isShowing check keeps a second vote from
        // scheduling another timer while it is still up.
        if (!is_host && thankVoteDialog != null && !thankVoteDialog.isShowing()) {
            thankVoteDialog.show();
            //1.5秒后关闭
            handler.sendEmptyMessageDelayed(HANDLER_MESSAGE_THANKVOTE_DIALOG_DISMISS, 1500);
        }

        Intent it = new Intent();
        // Tells the caller the discussion changed, so it can reload when this screen closes.
        setResult(Activity.RESULT_OK, it);
        // Because adapterData is the same list the adapter removes rows from, this sees the host's
        // removal; with one row left, marking it leaves size 0 and the screen closes.
        if (is_host && adapterData.size() == 0) {
            finish();
        }
    }

}
