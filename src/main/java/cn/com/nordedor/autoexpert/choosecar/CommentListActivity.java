/*
 * Shows the comments for one item, identified by the id and type intent extras, as a paged
 * pull-to-refresh list, and lets the user post a new comment from a popup at the bottom. Every
 * list fetch posts id, type, page and limit to the comment list endpoint through Volley, tagged
 * with sVolleyTag so that onDestroy can cancel it. A RequestSuccessListener or
 * RequestErrorListener built with the request type sends the reply to the matching init, refresh
 * or load handler. Paging state is held in pageSerial, hasData and isLoading; assignData and the
 * load handlers update it and assignFooterView draws it. A successful post returns the new comment
 * count as the activity result and then triggers a refresh.
 */
package cn.com.nordedor.autoexpert.choosecar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.CommentListBean;
import cn.com.nordedor.autoexpert.beans.ReputationCommentBaseBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class CommentListActivity extends BaseFragmentActivity implements View.OnClickListener, TextWatcher, SwipeRefreshLayout.OnRefreshListener, AbsListView.OnScrollListener {
    public static final String TAG = CommentListActivity.class.getSimpleName();

    /**
     * Intent extra keys read by initData; their values are sent unchanged as the id and type
     * parameters of every request.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String TYPE_BUY_CAR = "1";
    public static final String TYPE_USER_CAR = "2";

    /**
     * Request kinds stored in the listeners, so that one success class and one error class can
     * send each reply to the handler for the request that produced it.
     */
    private static final int REQUEST_TYPE_INIT = 0, REQUEST_TYPE_REFRESH  = 1, REQUEST_TYPE_LOAD = 2;
    /**
     * Message codes that HandlerExt maps to the matching execute method.
     */
    private static final int MESSAGE_EXECUTE_INIT = 1000, MESSAGE_EXECUTE_REFRESH = 1001, MESSAGE_EXECUTE_LOAD = 1002;
    private static final int MESSAGE_EXECUTE_ADD_COMMENT = 1003;

    /**
     * First page number and page size. A page shorter than DEFAULT_RECORD_COUNT is treated as the
     * last one (see assignData).
     */
    private static final int DEFAULT_PAGE_SERIAL = 1;
    private static final int DEFAULT_RECORD_COUNT = 20;

    /**
     * Tag attached to every request queued here. The current time makes it unique per instance, so
     * onDestroy cancels only this screen's requests.
     */
    private String sVolleyTag = "";
    private Handler mHandler;

    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private View footerView, footerLayout;
    private ProgressBar footerProgress;
    private TextView footerText;

    private View replyLayout;
    private TextView emptyText;

    private PopupWindow popupWindow;
    private View popupView;
    private TextView cancelText, sendText;
    private EditText contentEdit;

    private CommentListAdapter adapter;
    private CommentListBean.CommentDataBean dataBean;

    /**
     * Last page loaded successfully. executeLoad asks for pageSerial + 1, and only loadSuccess
     * advances it, so a failed load retries the same page number.
     */
    private int pageSerial = DEFAULT_PAGE_SERIAL;
    private String id;
    private String type;

    private boolean isAuto = true; //是否自动加载更多
    private boolean isLoading = false; //是否正在加载数据
    private boolean hasData = false; //是否还有更多数据

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        mHandler = new HandlerExt(this);
        setContentView(R.layout.comment_list_layout);
        // initData must run first, because initView ends with executeInit, which sends id and
        // type.
        initData();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    protected void onDestroy() {
        // Pending requests are cancelled and queued handler messages dropped before teardown, so
        // no callback reaches the views of a destroyed activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        Intent intent = this.getIntent();
        id = intent.getStringExtra(CommentListActivity.KEY_ID);
        type = intent.getStringExtra(CommentListActivity.KEY_TYPE);
    }

    /**
     * Sets hasData from the size of the returned page. With a page size of 20, a reply of 20 items
     * sets it true and a reply of 19 sets it false. A null list leaves hasData as it was.
     */
    private void assignData(CommentListBean.CommentDataBean dataBean) {
        this.dataBean = dataBean;
        List<CommentListBean.CommentItemBean> itemList = dataBean.getList();
        if (itemList != null) {
            if (itemList.size() < DEFAULT_RECORD_COUNT) {
                this.hasData = false;
            }
            else {
                this.hasData = true;
            }
        }
    }
    
    /**
     * Builds the reply popup content (shown later), the list footer and the list itself, then
     * starts the first fetch.
     */
    private void initView() {
        setTitle("全部评论");

        // Inflated once with no parent; showPopupWindow wraps it in a PopupWindow the first time
        // it is needed.
        popupView = LayoutInflater.from(this).inflate(R.layout.comment_list_reply_pupop_layout, null);
        cancelText = (TextView) popupView.findViewById(R.id.comment_reply_cancel_text);
        sendText = (TextView) popupView.findViewById(R.id.comment_reply_send_text);
        contentEdit = (EditText) popupView.findViewById(R.id.comment_reply_content_edit);
        cancelText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        contentEdit.addTextChangedListener(this);

        footerView = LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        // The footer starts hidden; assignView shows it only when the server reports a positive
        // comment count.
        footerView.setVisibility(View.GONE);
        footerLayout = footerView.findViewById(R.id.footer_layout);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.pull_to_refresh_progress);
        footerText = (TextView) footerView.findViewById(R.id.pull_to_refresh_text);

        // Tap-to-load on the footer is wired only in manual mode; with isAuto, scrolling to the
        // end triggers loading instead.
        if (!isAuto) {
            footerLayout.setOnClickListener(this);
        }

        replyLayout = findViewById(R.id.comment_reply_layout);
        replyLayout.setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.comment_empty_text);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.comment_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        refreshLayout.setOnRefreshListener(this);
        // The adapter starts empty. The footer is added before setAdapter, which older ListView
        // versions require.
        adapter = new CommentListAdapter(this, null);
        listView = (ListView) findViewById(R.id.comment_listview);
        listView.addFooterView(footerView);
        listView.setOnScrollListener(this);
        listView.setAdapter(adapter);

        executeInit();
    }

    /**
     * Puts the total count in the title, then either replaces the adapter's items (init and
     * refresh, which share one branch by falling through) or appends to them (load). Only init and
     * refresh switch between the empty placeholder and the list, so an empty load-more page leaves
     * the screen unchanged.
     */
    @SuppressWarnings("fallthrough")
    private void assignView(CommentListBean.CommentDataBean dataBean, int requestType) {
        // For example, cnt 35 adds the count 35 to the title and shows the footer; cnt 0 restores
        // the plain title and hides the footer.
        if ((dataBean.getCnt() > 0)) {
            setTitle("全部评论（" + dataBean.getCnt() + "）");
            footerView.setVisibility(View.VISIBLE);
        }
        else {
            setTitle("全部评论");
            footerView.setVisibility(View.GONE);
        }

        List<CommentListBean.CommentItemBean> data = dataBean.getList();
        switch (requestType) {
            case REQUEST_TYPE_INIT://init load
            case REQUEST_TYPE_REFRESH://refresh
                if ((data == null) || data.isEmpty()) {
                    emptyText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                else {
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                }
                // setData clears the list first, so a refresh drops every page loaded earlier.
                adapter.setData(data);
                adapter.notifyDataSetChanged();
                break;
            case REQUEST_TYPE_LOAD://load more
                // New rows go after the existing ones; loadSuccess has already advanced
                // pageSerial.
                adapter.addData(data);
                adapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * Draws the footer from isLoading, hasData and isAuto. It shows a spinner while auto-loading,
     * a loading label in manual mode, nothing while more pages remain in auto mode (scrolling
     * fetches them), a tap prompt in manual mode, and end-of-list text once hasData is false.
     */
    private void assignFooterView() {
        if (isLoading) {
            if (isAuto) {
                footerProgress.setVisibility(View.VISIBLE);
                footerText.setVisibility(View.GONE);
            }
            else {
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            }
        }
        else {
            if (hasData && isAuto) {
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.GONE);
            }
            else if (hasData && !isAuto) {
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText(R.string.pull_to_refresh_footer_label);
            }
            else {
                footerProgress.setVisibility(View.GONE);
                footerText.setVisibility(View.VISIBLE);
                footerText.setText("没有更多了");
            }
        }
    }

    /**
     * Always requests the first page while the base activity's loading view is shown; initSuccess
     * and initError both dismiss it.
     */
    private void executeInit() {
        showLoadingView(false);
        final int requestType = REQUEST_TYPE_INIT;
        String url = ApiEndpoints.COMMENT_LIST_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("page", String.valueOf(DEFAULT_PAGE_SERIAL));
        params.put("limit", String.valueOf(DEFAULT_RECORD_COUNT));
        GsonRequest<CommentListBean> gsonRequest = new GsonRequest<CommentListBean>(this, Request.Method.POST, url, CommentListBean.class, new RequestSuccessListener(requestType), new RequestErrorListener(this, requestType), params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Resets paging to the first page before drawing, so the next load asks for page 2.
     */
    private void initSuccess(CommentListBean bean) {
        pageSerial = DEFAULT_PAGE_SERIAL;
        CommentListBean.CommentDataBean dataBean = bean.getData();
        assignData(dataBean);
        assignView(dataBean, REQUEST_TYPE_INIT);
        assignFooterView();
        dismissLoadingView();
    }

    private void initError(VolleyError error) {
        dismissLoadingView();
    }

    /**
     * Runs both from the swipe gesture and after a posted comment. setRefreshing(true) makes the
     * spinner appear in the second case too, where no gesture started it.
     */
    private void executeRefresh() {
        pageSerial = DEFAULT_PAGE_SERIAL;
        refreshLayout.setRefreshing(true);
        final int requestType = REQUEST_TYPE_REFRESH;
        String url = ApiEndpoints.COMMENT_LIST_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("page", String.valueOf(DEFAULT_PAGE_SERIAL));
        params.put("limit", String.valueOf(DEFAULT_RECORD_COUNT));
        GsonRequest<CommentListBean> gsonRequest = new GsonRequest<CommentListBean>(this, Request.Method.POST, url, CommentListBean.class, new RequestSuccessListener(requestType), new RequestErrorListener(this, requestType), params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Returns pageSerial to 1 and recomputes hasData from the fresh first page, so load-more
     * starts over from page 2.
     */
    private void refreshSuccess(CommentListBean bean) {
        pageSerial = DEFAULT_PAGE_SERIAL;
        CommentListBean.CommentDataBean dataBean = bean.getData();
        assignData(dataBean);
        assignView(dataBean, REQUEST_TYPE_REFRESH);
        assignFooterView();
        refreshLayout.setRefreshing(false);
    }

    /**
     * Only stops the spinner; the list keeps its earlier content and paging state.
     */
    private void refreshError(VolleyError error) {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Does nothing unless another page is expected and no load is running, so repeated scroll-idle
     * events at the bottom send at most one request. For example, after a first page of 20 items
     * this requests page 2.
     */
    private void executeLoad() {
        if (hasData && !isLoading) {
            // The flag is set before queuing so that the footer shows progress at once and later
            // scroll events are ignored.
            isLoading = true;
            assignFooterView();
            final int requestType = REQUEST_TYPE_LOAD;
            String url = ApiEndpoints.COMMENT_LIST_URL;
            Map<String, String> params = new HashMap<String, String>();
            params.put("id", id);
            params.put("type", type);
            params.put("page", String.valueOf(pageSerial + 1));
            params.put("limit", String.valueOf(DEFAULT_RECORD_COUNT));
            GsonRequest<CommentListBean> gsonRequest = new GsonRequest<CommentListBean>(this, Request.Method.POST, url, CommentListBean.class, new RequestSuccessListener(requestType), new RequestErrorListener(this, requestType), params);
            VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
        }
    }

    /**
     * Advances pageSerial only on success, then appends. If this page was short, assignData sets
     * hasData false, which stops further loads.
     */
    private void loadSuccess(CommentListBean bean) {
        pageSerial = pageSerial + 1;
        isLoading = false;
        CommentListBean.CommentDataBean dataBean = bean.getData();
        assignData(dataBean);
        assignView(dataBean, REQUEST_TYPE_LOAD);
        assignFooterView();
    }

    /**
     * Clearing the flag lets the next scroll to the bottom retry the same page number.
     */
    private void loadError(VolleyError error) {
        isLoading = false;
        assignFooterView();
    }

    /**
     * Posts the trimmed text with the same id and type. On failure only the loading view is
     * dismissed, so the popup and its text stay in place for another try.
     */
    private void executeAddComment(String content) {
        showLoadingView(false);
        String url = ApiEndpoints.ADD_REPUTATIONCOMMENT_URL;
        Map<String, String> params = new HashMap<String, String>();
        params.put("id", id);
        params.put("type", type);
        params.put("content", StringUtils.trim(content));
        GsonRequest<ReputationCommentBaseBean> gsonRequest = new GsonRequest<ReputationCommentBaseBean>(this, Request.Method.POST, url, ReputationCommentBaseBean.class, new AddCommentSuccessListener(), new AddCommentErrorListener(this), params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Closes the popup and passes the server's updated review count back to the caller as the cnt
     * result extra. It then refreshes so the new comment appears in the list.
     */
    private void addCommentSuccess(ReputationCommentBaseBean bean) {
        bean.getData();
        dismissPopupWindow();
        dismissLoadingView();
        Intent intent = new Intent();
        intent.putExtra("cnt", bean.getData().getReview_cnt());
        setResult(Activity.RESULT_OK, intent);
        executeRefresh();
    }

    private void addCommentError(VolleyError error) {
        dismissLoadingView();
    }

    /**
     * Creates the PopupWindow on first use and reuses it afterwards. It spans the screen width, is
     * 162dp tall and is placed at the bottom-left of the anchor's window. The text is cleared on
     * every show, and through afterTextChanged this also disables the send button.
     */
    private void showPopupWindow(View view) {
        int wmPopupWindow = ScreenExtUtils.getScreenWidthPx(this);
        int hmPopupWindow = ScreenExtUtils.dpToPxInt(this, 162.0F);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            //设置宽高
            popupWindow.setWidth(wmPopupWindow);
            popupWindow.setHeight(hmPopupWindow);
            //设置view
            popupWindow.setContentView(popupView);
            // 这一句不能删，要不然点不到外面，也不能dismiss，连back都失效
            popupWindow.setBackgroundDrawable(new ColorDrawable(
                    getResources().getColor(R.color.transparent)));
            // The second setSoftInputMode call replaces this one, so the window ends up with
            // ADJUST_RESIZE only.
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setTouchable(true);
            // Focusable lets the EditText receive typing. Together with the background set above,
            // it also lets outside touches and Back dismiss the window.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }

        contentEdit.requestFocus();
        contentEdit.setText("");
        popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
        // Toggles the keyboard rather than showing it outright, so it opens when it is hidden. The
        // call is made only when the input method manager reports itself active.
        changeInputMethod();
    }

    private void dismissPopupWindow() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void changeInputMethod() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void closeInputMethod() {
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager imManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    private void onCancelClick() {
        dismissPopupWindow();
    }

    /**
     * Send is enabled only for non-blank text (see afterTextChanged); executeAddComment trims the
     * text before posting.
     */
    private void onSendClick() {
        String content = contentEdit.getText().toString();
        executeAddComment(content);
    }

    private void onFooterClick() {
        if (!isAuto) {
            executeLoad();
        }
    }

    /**
     * Opens the popup, anchored to the reply bar, only when Util.checkAnony returns true.
     */
    private void onReplyClick() {
        if (Util.checkAnony(this, getIntent()))
            showPopupWindow(replyLayout);
    }

    /**
     * Single click handler for the footer, the reply bar and the popup's two buttons, chosen by
     * view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.footer_layout:
                onFooterClick();
                break;
            case R.id.comment_reply_layout:
                onReplyClick();
                break;
            case R.id.comment_reply_cancel_text:
                onCancelClick();
                break;
            case R.id.comment_reply_send_text:
                onSendClick();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Enables send only when the text contains a non-whitespace character; for example, three
     * spaces keep it disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (StringUtils.isBlank(s.toString())) {
            sendText.setEnabled(false);
        }
        else {
            sendText.setEnabled(true);
        }
    }

    @Override
    public void onRefresh() {
        executeRefresh();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page when scrolling stops with the last row in view. getCount includes
        // the footer, so the footer must be visible: with 20 comments plus the footer the count is
        // 21, and the last visible position must be 20.
        if (isAuto && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && (listView.getLastVisiblePosition() + 1 == listView.getCount())) {
            executeLoad();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    private class AddCommentErrorListener extends GsonErrorListener {

        public AddCommentErrorListener(Context context) {
            super(context);
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            addCommentError(error);
        }
    }

    private class AddCommentSuccessListener implements Response.Listener<ReputationCommentBaseBean> {
        @Override
        public void onResponse(ReputationCommentBaseBean response) {
            addCommentSuccess(response);
        }
    }

    /**
     * Error counterpart of RequestSuccessListener. The request type fixed at construction selects
     * initError, refreshError or loadError.
     */
    private class RequestErrorListener extends GsonErrorListener {
        private int type;

        public RequestErrorListener(Context context, int type) {
            super(context);
            this.type = type;
        }

        @Override
        public void onGsonErrorRespinse(VolleyError error) {
            switch (type) {
                case REQUEST_TYPE_INIT:
                    initError(error);
                    break;
                case REQUEST_TYPE_REFRESH:
                    refreshError(error);
                    break;
                case REQUEST_TYPE_LOAD:
                    loadError(error);
                    break;
            }
        }
    }

    /**
     * Each list request gets its own instance, so its reply is handled by the type it was sent
     * with.
     */
    private class RequestSuccessListener implements Response.Listener<CommentListBean> {
        private int type;

        public RequestSuccessListener(int type) {
            this.type = type;
        }

        @Override
        public void onResponse(CommentListBean bean) {
            switch (type) {
                case REQUEST_TYPE_INIT:
                    initSuccess(bean);
                    break;
                case REQUEST_TYPE_REFRESH:
                    refreshSuccess(bean);
                    break;
                case REQUEST_TYPE_LOAD:
                    loadSuccess(bean);
                    break;
            }
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive. A message that arrives after the activity is gone is dropped.
     * MESSAGE_EXECUTE_ADD_COMMENT reads the text from the content entry of the message's bundle.
     */
    public static class HandlerExt extends Handler {
        private WeakReference<CommentListActivity> weakReference;

        public HandlerExt(CommentListActivity activity) {
            weakReference = new WeakReference<CommentListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            CommentListActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MESSAGE_EXECUTE_INIT:
                        activity.executeInit();
                        break;
                    case MESSAGE_EXECUTE_REFRESH:
                        activity.executeRefresh();
                        break;
                    case MESSAGE_EXECUTE_LOAD:
                        activity.executeLoad();
                        break;
                    case MESSAGE_EXECUTE_ADD_COMMENT:
                        Bundle data = msg.getData();
                        String content = data.getString("content");
                        activity.executeAddComment(content);
                    default:
                        break;
                }

            }
        }
    }




}
