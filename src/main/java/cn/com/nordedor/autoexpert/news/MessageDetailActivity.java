/*
 * Shows the comments on one news item as a paged list, fetched by POST requests that send the news
 * id and a page number. Pull-to-refresh reloads page 1, and scrolling to the end or tapping the
 * footer asks for the page after the last one loaded. getDataFromServer is the only loader: it
 * sets isConnectingFlag, and both of its callbacks clear it, so every trigger that checks the flag
 * waits for the running request. dataList is the same list the adapter reads, so each change to it
 * is followed by notifyDataSetChanged. A comment posted from the compose screen comes back through
 * onActivityResult and is inserted into the list without a reload.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.adapter.MessageDetailAdapter;
import cn.com.nordedor.autoexpert.beans.InformationCommentsBean;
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

public class MessageDetailActivity extends BaseFragmentActivity {

    /**
     * Built in onCreate from the class name and the current time, and attached to every request,
     * so onDestroy can cancel only this screen's requests.
     */
    private String sVolleyTag = "";
    private SwipeRefreshLayout mRefreshLayout = null;
    private ListView listView = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * True from the start of getDataFromServer until its success or error callback runs; refresh,
     * footer tap, scroll loading and addMoreData all check it to avoid overlapping requests.
     */
    private boolean isConnectingFlag = false;
    private int limit = 20;
    /**
     * The last page that loaded with results; it changes only on success, so addMoreData asks for
     * page + 1 and a failed or empty load leaves the next request on the same number.
     */
    private int page = 1;
    /**
     * Total page count from the latest response; each response compares its requested page against
     * it to set isDataEnd.
     */
    private int pages;
    private List<InformationCommentsBean.CommentsListBean> dataList = null;
    /**
     * Starts true so the load-more footer stays hidden until the first response reports more
     * pages.
     */
    private boolean isDataEnd = true;
    private TextView noDataView = null;//当页面没有消息的时候或者加载数据失败

    public static final int CMT_CODE = 102;

    /**
     * Holds the data returned when the compose screen ends with result code 0. sendCommentFun
     * passes it into the next compose intent, and a successful post clears it.
     */
    private Intent cmtIntent = null;

    private String newsId;

    private Handler handler = null;
    private static final int INIT_DATA = 1001;

    private LinearLayout advise_layout;//添加评论
    private View mFooterViewEndTextLayout;
    private MessageDetailAdapter messageDetailAdapter;

    private String nickName = "";
    /**
     * When true and page 1 comes back empty, the compose screen opens by itself; a pull-to-refresh
     * sets it false, so this happens only for the initial load.
     */
    private boolean showkeyboard = true;//是否显示键盘

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.message_detail_view);
        init();
    }

    /**
     * 初始化数据
     */
    private void init() {
        setTitle("评论");// set activity title
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // The news id is read under the key "newID" and is then sent as "news_id", both to the
        // list request and to the compose screen.
        newsId = getIntent().getStringExtra("newID");

        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.newDetailPullToRefreshLayout);
        mRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.newDetailPullToRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        //SwipeRefreshLayout之listview
        listView = (ListView)findViewById(R.id.listView);

        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh that starts while a request is running stops the spinner at once
                // instead of queuing a second request.
                if (!isConnectingFlag) {
                    showkeyboard = false;
                    page = 1;
                    getDataFromServer(page);
                } else {
                    if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
                }
            }
        });

        //评论详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row reports id -1, so taps on it are ignored; with no header views,
                // position indexes dataList directly.
                if (id != -1) {
                    Intent it = new Intent(MessageDetailActivity.this, NewCommentDetailActivity.class);
                    it.putExtra("comment_id", dataList.get(position).getId());
                    it.putExtra("isthird",getIntent().getBooleanExtra("isthird",false));
                    startActivity(it);
                }
            }
        });

        noDataView = (TextView)findViewById(R.id.noDataView);

        //尾部
        mFooterView = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout)mFooterView.findViewById(R.id.footer_layout);
        // The footer starts hidden; onScroll shows or hides it on every scroll according to
        // isDataEnd.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar)mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView)mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });

        mFooterViewEndTextLayout = mFooterView.findViewById(R.id.end_text_layout);

        dataList = new ArrayList<>();
        // The footer is added before setAdapter, which older ListView versions require.
        listView.addFooterView(mFooterView);
        // The adapter gets the same dataList instance, so later edits to the list show up after
        // notifyDataSetChanged.
        messageDetailAdapter = new MessageDetailAdapter(this, getIntent(), dataList, sVolleyTag);
        listView.setAdapter(messageDetailAdapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated in onScroll. The two counts are equal when the last row, the footer, is on
            // screen: first visible 10 plus 11 visible gives 21, and 20 comments plus the footer
            // also gives 21.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // More data loads only when scrolling has stopped, the last row is showing and
                    // the last response said more pages exist.
                    if (!isDataEnd && lastItemCount == totalItemCount) {
                        if (!isConnectingFlag) {
                            addMoreData();
                        }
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
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        advise_layout = (LinearLayout)findViewById(R.id.advise_layout);
        advise_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentFun();
            }
        });
        //启动Handler初始化数据
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INIT_DATA:
                        mRefreshLayout.setRefreshing(true);
                        getDataFromServer(page);
                        break;
                }
            }
        };
        handler.sendEmptyMessage(INIT_DATA);

        registerForContextMenu(listView);
    }

    //listView长按复制
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
        // A negative id marks the footer, so long-pressing it builds no copy menu.
        if (info.id >= 0) {
            menu.add(Menu.NONE, 0x1, Menu.NONE, "复制评论内容");
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
        // The menu has one item, so any selection copies the text of the comment at the pressed
        // position.
        Util.copyTextToClipboard(this, dataList.get(info.position).getContent());
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Tagged requests are cancelled and pending handler messages removed, so neither a
        // response nor INIT_DATA reaches this activity after it is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        unregisterForContextMenu(listView);
        super.onDestroy();
    }

    public Intent getCmtIntent() {
        return cmtIntent;
    }

    /**
     * 发送评论
     */
    private void sendCommentFun() {
        // The compose screen opens only when Util.checkAnony returns true; the result comes back
        // to onActivityResult under CMT_CODE.
        if (Util.checkAnony(MessageDetailActivity.this, getIntent())) {
            Intent it = new Intent(this, NewCommentSendComment.class);
            it.putExtra("is_from", 0);
            it.putExtra("news_id", newsId);
            if (null != cmtIntent) {
                it.putExtras(cmtIntent);
            }
            startActivityForResult(it, CMT_CODE);
        }
    }

    private void getDataFromServer(final int requestPage) {
        isConnectingFlag = true;

        String url = ApiEndpoints.NEWS_COMMENT_LIST_URL;
        HashMap<String, String> params = new HashMap<>();
        params.put("news_id", newsId);
        params.put("page", "" + requestPage);
        // 1 = POST
        GsonRequest<InformationCommentsBean> gsonRequest = new GsonRequest<>(MessageDetailActivity.this, Request.Method.POST, url,
                InformationCommentsBean.class,
                new Response.Listener<InformationCommentsBean>() {
                    @Override
                    public void onResponse(InformationCommentsBean baseBean) {
                        // A page-1 response replaces the whole list; later pages append to it.
                        if (requestPage == 1) {
                            dataList.clear();
                            // Comments are added only when both the data part and the comment list
                            // are present; otherwise page 1 leaves the list empty.
                            if (baseBean != null && baseBean.getData() != null && baseBean.getComments() != null)
                                dataList.addAll(baseBean.getComments());
                            page = requestPage;
                        } else {
                            List<InformationCommentsBean.CommentsListBean> result = baseBean.getComments();
                            // An empty or missing list on a later page leaves page unchanged, so
                            // the next load-more asks for the same page again.
                            if (result != null && !result.isEmpty()) {
                                dataList.addAll(result);
                                page = requestPage;
                            }
                        }
                        // pages is updated only when the response carries data, and otherwise
                        // keeps its earlier value.
                        if (baseBean != null && baseBean.getData() != null && baseBean.getData() != null)
                            pages = baseBean.getData().getPages();
                        if (requestPage == 1) {
                            if (dataList != null && dataList.size() > 0) {
                                noDataView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                                noDataView.setText("还没有相关评论");
                                // An empty first page shows the no-comments message and, on the
                                // initial load only, opens the compose screen.
                                if (showkeyboard) sendCommentFun();

                            }
                            // Clears any tap-to-retry listener left by an earlier failed
                            // first-page load.
                            noDataView.setOnClickListener(null);
                        } else {
                            // Restores the footer after a load-more: spinner hidden, label reset
                            // and tappable again.
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            mFooterViewLayout.setVisibility(View.GONE);
                        }
                        messageDetailAdapter.notifyDataSetChanged();
                        // With pages = 3, requesting page 2 leaves more data (false) and page 3
                        // marks the end (true). If pages was never set it stays 0, so page 1
                        // counts as the end.
                        if (requestPage < pages) {
                            isDataEnd = false;
                        } else isDataEnd = true;
                        // The end-of-list marker shows only when at least one comment exists.
                        if (isDataEnd && dataList.size() > 0) {
                            mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewEndTextLayout.setVisibility(View.GONE);
                        }
                        if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
                        // The flag is cleared last, after the list and views are updated.
                        isConnectingFlag = false;
                    }
                },

                new GsonErrorListener(MessageDetailActivity.this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // A failed later page only re-enables the footer; page is unchanged, so a
                        // tap or scroll retries the same page.
                        if (requestPage > 1) {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                        } else {
                            // A failed first page turns the empty-state text into a retry button
                            // that requests the same page again.
                            noDataView.setVisibility(View.VISIBLE);
                            noDataView.setText("评论加载失败，点击刷新");
                            noDataView.setOnClickListener(null);
                            noDataView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    getDataFromServer(requestPage);
                                }
                            });
                        }
                        if (mRefreshLayout.isRefreshing()) mRefreshLayout.setRefreshing(false);
                        isConnectingFlag = false;
                    }
                }, params
        );
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);

    }

    /**
     * 新增更多数据
     */
    private void addMoreData() {
        // Puts the footer into its loading state and disables the label so it can't be tapped
        // again, then requests the page after the last one loaded.
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(page + 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case CMT_CODE:
                if (Activity.RESULT_OK == resultCode) {
                    InformationCommentsBean.CommentsListBean resultBean =
                            (InformationCommentsBean.CommentsListBean)data.getSerializableExtra("ResultBean");
                    if (null != resultBean) {
                        cmtIntent = null;
                        // The new comment is marked type 2 and inserted in front of the first
                        // type-2 item already in the list: types [1,1,2,2] put it at index 2. With
                        // no type-2 item it is appended, and into an empty list it goes at index
                        // 0. index is then used to scroll to it.
                        resultBean.setType(2);
                        int index = -1;
                        if (!dataList.isEmpty()) {
                            for (int i = 0; i < dataList.size(); i++) {
                                if (dataList.get(i).getType() == 2) {
                                    index = i;
                                    break;
                                }
                            }
                            if (-1 < index) {
                                dataList.add(index, resultBean);
                            } else {
                                dataList.add(resultBean);
                                index = dataList.size() - 1;
                            }
                        } else {
                            index = 0;
                            dataList.add(0, resultBean);
                        }
                        if (noDataView.getVisibility() == View.VISIBLE) {
                            noDataView.setVisibility(View.GONE);
                        }
                        // The list now has at least one item, so the end marker depends only on
                        // isDataEnd.
                        if (isDataEnd) {
                            mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                        } else {
                            mFooterViewEndTextLayout.setVisibility(View.GONE);
                        }
                        messageDetailAdapter.notifyDataSetChanged();
                        listView.setSelection(index);
                    }
                } else {
                    // Result code 0 is Activity.RESULT_CANCELED; its returned data is kept in
                    // cmtIntent for the next sendCommentFun.
                    if (0 == resultCode) {
                        cmtIntent = data;
                    }
                }
                break;

        }
    }

}
