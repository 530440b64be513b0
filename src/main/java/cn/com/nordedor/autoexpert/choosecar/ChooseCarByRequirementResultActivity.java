/*
 * Shows the car series that match a requirement string from the launching Intent, ten at a time,
 * in a list with two footers. onCreate builds the views and then sends a query message to a
 * Handler on the main thread. The Handler starts a GetDataTask, whose background step reads the
 * next page from DBHelper at an offset equal to the rows already in the adapter, then posts back
 * either an initial-load or an append message. The action field tells the task which of the two to
 * post, and isMoreingFlag blocks a second load while one runs. A page shorter than ten marks the
 * end: the loading footer hides and a footer offering a discussion screen appears.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SubPageFragmentActivity;
import cn.com.nordedor.autoexpert.beans.CarSeriesBean;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.db.DBHelper;

import java.util.ArrayList;

/**
 * 选车-按需要选车
 */
public class ChooseCarByRequirementResultActivity extends SubPageFragmentActivity {
    private final static String LOGTAG = "RequirementResultActivity:";
    /**
     * Handler message codes: QUERY and ADDMORE_DATA start a load, and QUERY_INIT and
     * ADDMORE_DATA_SHOW carry its result back to the list.
     */
    private final static int REQUIREMENT_QUERY = 1;
    private final static int REQUIREMENT_ADDMORE_DATA = 2;
    private final static int REQUIREMENT_QUERY_INIT = 3;
    private final static int REQUIREMENT_ADDMORE_DATA_SHOW = 4;
    /**
     * Page size passed to the query; a result with fewer rows than this is taken as the last page.
     */
    private final static int max_count = 10;
    private ListView resultLV;
    private LinearLayout mFooterView;
    private RelativeLayout mFooterViewLayout;
    private TextView mFooterViewText;
    private ProgressBar mFooterViewProgress;
    /**
     * True while a load-more request is running; the footer click and the scroll listener both
     * check it, so only one load runs at a time.
     */
    private boolean isMoreingFlag = false;
    private String requirementString = "";
    private ChooseCarByRequirementResultAdapter adapter;
    /**
     * Latest page written by GetDataTask and read by the Handler when the result message arrives;
     * a null page is treated as the end of the data.
     */
    private ArrayList<CarSeriesBean> mData = null;
    private Handler handler = null;
    /**
     * Set once a short or null page arrives; it stops scroll-triggered loads and keeps the loading
     * footer hidden.
     */
    private boolean isDataEnd = false;
    /**
     * 0 for the first query and 1 for load-more; GetDataTask reads it to choose which result
     * message to send.
     */
    private int action = 0;
    private TextView discussTV;
    private LinearLayout mResultFooterView;
    private LinearLayout mResultFooterLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choosecar_requirement_result);
        this.setSlidingMenu(true);
        setTitle("筛选结果");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        // Read once here and handed to DBHelper for every page.
        requirementString = getIntent().getStringExtra("requirementString");

        FileUtil.saveLog(LOGTAG + "onCreate()|requirementString:" + requirementString);
        // Views are wired before the Handler exists; the listeners only touch handler on user taps
        // and scrolls, which come after onCreate returns.
        initView();

        adapter = new ChooseCarByRequirementResultAdapter(this);
        resultLV.setAdapter(adapter);
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // First load: action 0 makes the task reply with QUERY_INIT.
                if (REQUIREMENT_QUERY == msg.what) {
                    action = 0;
                    GetDataTask getDataTask = new GetDataTask();
                    getDataTask.execute();
                }
                if (REQUIREMENT_QUERY_INIT == msg.what) {
                    if (mData != null) {
                        // Fewer than max_count rows means no more pages; with 7 rows, for example,
                        // the end footer shows and the loading footer hides.
                        if (mData.size() < max_count) {
                            isDataEnd = true;
                            mResultFooterLayout.setVisibility(View.VISIBLE);
                            mFooterViewLayout.setVisibility(View.GONE);
                        }
                        // The first page replaces whatever the adapter held.
                        adapter.setData(mData);
                        adapter.notifyDataSetChanged();
                    }
                }

                if (REQUIREMENT_ADDMORE_DATA == msg.what) {
                    // Marks the load as an append and locks out further requests until the result
                    // arrives; meanwhile the footer text is disabled and shows the refreshing
                    // label.
                    action = 1;
                    isMoreingFlag = true;
                    mFooterViewProgress.setVisibility(View.VISIBLE);
                    mFooterViewText.setEnabled(false);
                    mFooterViewText
                            .setText(R.string.pull_to_refresh_footer_refreshing_label);
                    GetDataTask getDataTask = new GetDataTask();
                    getDataTask.execute();
                }

                // Append result: restores the footer, clears the lock, then adds the new rows
                // after the ones already shown.
                if (REQUIREMENT_ADDMORE_DATA_SHOW == msg.what) {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText
                            .setText(R.string.pull_to_refresh_footer_label);
                    isMoreingFlag = false;
                    if (null != mData) {
                        if (mData.size() < max_count) {
                            isDataEnd = true;
                            mResultFooterLayout.setVisibility(View.VISIBLE);
                            mFooterViewLayout.setVisibility(View.GONE);
                        }
                        ArrayList<CarSeriesBean> dataL = adapter.getData();
                        // The adapter has no list yet, so an empty one is started to append into.
                        if (dataL == null) {
                            dataL = new ArrayList<CarSeriesBean>();
                        }
                        dataL.addAll(mData);
                        adapter.setData(dataL);
                        adapter.notifyDataSetChanged();
                    } else {
                        // A null page also counts as the end of the data.
                        isDataEnd = true;
                        mResultFooterLayout.setVisibility(View.VISIBLE);
                        mFooterViewLayout.setVisibility(View.GONE);
                    }
                }
                super.handleMessage(msg);
            }
        };
        // Starts the first load through the Handler.
        handler.sendEmptyMessage(REQUIREMENT_QUERY);
        PartnerManager.getInstance().umengEvent(this, "SELECT_RESULT");
    }

    @SuppressWarnings("deprecation")
    private void initView() {
        resultLV = (ListView) findViewById(R.id.resultLV);

        // footerview show loading
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.pull_to_refresh_footer, null);
        // The loading footer's layout starts hidden, and onScroll shows it until the data ends;
        // tapping its text asks for the next page unless a load is running.
        mFooterViewLayout = (RelativeLayout) mFooterView
                .findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isMoreingFlag) {
                    handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA);
                }
            }
        });
        // Added first, so it sits above the discussion footer added at the end of initView.
        resultLV.addFooterView(mFooterView);

        resultLV.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Index just past the last visible row and the list's total count, both counting
            // footers, cached by onScroll for the idle check.
            int lastItemCount = 0;
            int totalItemCount = 0;

            // When scrolling stops with the last row visible (e.g. first 5 + visible 7 = total
            // 12), more data may exist and no load is running, the next page is requested.
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // 当不滚动时
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // 判断是否滚动到底部
                    if (!isDataEnd && lastItemCount == totalItemCount && !isMoreingFlag) {
                        // 加载更多功能的代码
                        handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Runs on every scroll and layout pass, so the loading footer's visibility follows
                // isDataEnd.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        resultLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Footer rows report id -1 through the list's wrapped adapter, while data rows use
                // their position as id, so only real rows open a series.
                if (-1 != id) {
                    ArrayList<CarSeriesBean> dList = adapter.getData();
                    CarSeriesBean bean = dList.get(position);
                    Intent it = new Intent();
                    // ABUtil picks which series screen to launch; both get the same id and name
                    // extras.
                    if (ABUtil.isSeriesFlow(ChooseCarByRequirementResultActivity.this)) {
                        it.setClass(ChooseCarByRequirementResultActivity.this, SeriesMainActivity.class);
                    } else {
                        it.setClass(ChooseCarByRequirementResultActivity.this, SeriesActivity.class);
                    }

                    it.putExtra("series_id", bean.getId());
                    it.putExtra("series_name", bean.getName());
                    startActivity(it);
                    //统计友盟事件
                    PartnerManager.getInstance().umengEvent(ChooseCarByRequirementResultActivity.this, "SELECT_RESULT_SERIES");
                }
            }
        });

        // Second footer, hidden until the data ends, offers to start a discussion.
        mResultFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.requirement_result_footer, null);
        mResultFooterLayout = (LinearLayout) mResultFooterView.findViewById(R.id.result_footer_layout);
        mResultFooterLayout.setVisibility(View.GONE);
        discussTV = (TextView) mResultFooterView.findViewById(R.id.discussTV);
        discussTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The discussion screen opens only when Util.checkAnony, given the prompt text and
                // current Intent, returns true.
                if (Util.checkAnony(ChooseCarByRequirementResultActivity.this, getIntent(), "立即登录，买车讨论畅所欲言", true)) {
                    Intent intent = new Intent(ChooseCarByRequirementResultActivity.this, InitiateDiscussionActivity.class);
                    startActivity(intent);
                }
            }
        });
        resultLV.addFooterView(mResultFooterView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume and pause are forwarded to PartnerManager as matching pairs.
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    private class GetDataTask extends AsyncTask<Integer, Void, Integer> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            // The next page starts after the rows already shown: with 10 rows in the adapter, the
            // query gets count 10 and offset 10.
            int offset = 0;
            if (null != adapter.getData()) {
                offset = adapter.getData().size();
            }
            mData = DBHelper.getInstance(ChooseCarByRequirementResultActivity.this).getRequirementResultSeries(requirementString, max_count, offset);

            // The result is posted to the main-thread Handler here instead of being returned, so
            // list updates happen on the main thread; the return value and onPostExecute go
            // unused.
            if (action == 1) {
                handler.sendEmptyMessage(REQUIREMENT_ADDMORE_DATA_SHOW);
            } else {
                handler.sendEmptyMessage(REQUIREMENT_QUERY_INIT);
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }
}
