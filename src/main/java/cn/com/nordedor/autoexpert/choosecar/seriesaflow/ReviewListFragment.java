/*
 * Shows a paged list of review articles for one series id, loaded by POST through Volley, with
 * pull-to-refresh, a load-more footer and a web view opened on tap. newInstance stores the id in
 * the arguments, and onCreateView reads it back. onActivityCreated builds a per-instance request
 * tag and calls initView, which wires the listeners and starts the first load only when the
 * fragment is already visible; otherwise setUserVisibleHint starts it later, and bInited keeps the
 * first load to once. getDataFromServer(0) replaces the list from the start, while
 * getDataFromServer(1) appends the next page using the lasttime cursor. isConnectingFlag blocks
 * overlapping requests, isDataEnd stops paging, and the adapter reads the shared dataList field
 * directly.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.ReviewsListBaseBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReviewListFragment extends Fragment {

    private static final String LOGTAG = "ReviewListFragment:";
    /**
     * Filled in onActivityCreated with the class name plus the current time, so every request this
     * instance queues can be cancelled together in onDestroy.
     */
    private String sVolleyTag = "";
    private String mSeriesId = null;

    private View view = null;
    private CustomProgressDialog customProgressDialog = null;

    private ListView listView = null;
    private ReviewsListAdapter adapter = null;
    private List<ReviewsListBaseBean.ReviewsBean> dataList = null;
    private TextView noDataView = null;

    // 自动加载
    private LinearLayout mFooterView = null;
    // 自动加载
    private RelativeLayout mFooterViewLayout = null;
    // 自动加载说明文字
    private TextView mFooterViewText;
    // 自动加载菊花
    private ProgressBar mFooterViewProgress;
    // 正在连接服务器标记
    private boolean isConnectingFlag = false;
    // 数据结束标记
    private boolean isDataEnd = false;

    private LayoutInflater inflater = null;
    /**
     * Page size sent to the server and also the end test: a page shorter than this means no more
     * data, e.g. 20 asked and 13 returned sets isDataEnd.
     */
    private int limit = 20;
    /**
     * Paging cursor copied from every response; only load-more requests send it, and a refresh
     * always sends "0".
     */
    private long lasttime = 0;

    private SwipeRefreshLayout mRefreshLayout = null;
    //初始化标记
    private boolean bInited = false;
    /**
     * Remembers the latest visibility hint so initView can start loading when the hint arrived
     * before the views existed.
     */
    private boolean bVisibleToUser = false;

    public static ReviewListFragment newInstance(String seriesId) {
        ReviewListFragment fragment = new ReviewListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Precondition: the fragment was built by newInstance, so the arguments hold "seriesId",
        // which is later sent as series_id.
        mSeriesId = getArguments().getString("seriesId");
        view = inflater.inflate(R.layout.reviews_list_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        initView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView() {
        noDataView = (TextView) view.findViewById(R.id.noDataView);
        listView = (ListView) view.findViewById(R.id.listView);
        inflater = LayoutInflater.from(getActivity());

        // An existing list is kept, so rebuilding the views does not drop rows that were already
        // loaded.
        if (dataList == null) {
            dataList = new ArrayList<ReviewsListBaseBean.ReviewsBean>();
        }
        adapter = new ReviewsListAdapter(getActivity());

        mRefreshLayout = (SwipeRefreshLayout) view
                .findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // If a request is already running, the pull gesture only stops the spinner instead
                // of starting a second request.
                if (!isConnectingFlag) {
                    getDataFromServer(0);
                } else {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        // 自动加载
        mFooterView = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.pull_to_refresh_footer, null);
        // 自动加载
        mFooterViewLayout = (RelativeLayout) mFooterView
                .findViewById(R.id.footer_layout);
        // Hidden until the first onScroll call chooses its visibility from isDataEnd.
        mFooterViewLayout.setVisibility(View.GONE);
        // 自动加载菊花
        mFooterViewProgress = (ProgressBar) mFooterView
                .findViewById(R.id.pull_to_refresh_progress);
        // 自动加载说明文字
        mFooterViewText = (TextView) mFooterView
                .findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer text requests the next page by hand, for example after a
                // failed load-more.
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });
        // The footer is added before setAdapter because older platform versions accept footers
        // only before an adapter is set.
        listView.addFooterView(mFooterView);

        // 绑数据
        listView.setAdapter(adapter);


        // 加载更多
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Values cached from onScroll so that onScrollStateChanged, which gets no positions,
            // can tell whether the bottom is reached.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE. The count includes the footer, e.g. 20 rows plus
                // the footer gives 21, and showing rows 14 to 20 gives 14+7=21, which triggers a
                // load.
                if (scrollState == 0) {
                    if (!isDataEnd && lastItemCount == totalItemCount
                            && !isConnectingFlag) {
                        addMoreData();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Checked on every scroll, so the footer disappears as soon as the last page has
                // been seen.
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

                // Rows report their position as id, and the footer, which is not part of this
                // adapter, reports -1, so taps on the footer are ignored here.
                if (id != -1) {
                    Intent it;
                    // Util.isSosoAppUrl picks which of the two web view activities opens the
                    // article's wap_url.
                    if (Util.isSosoAppUrl(dataList.get(position).getWap_url())) {
                        it = new Intent(getContext(), InformationDetailWebViewActivity.class);
                    } else {
                        it = new Intent(getContext(), OutsideNewsDetailWebViewActivity.class);
                    }
                    it.putExtra("title", "评测内容");
                    it.putExtra("url", dataList.get(position).getWap_url());
                    it.putExtra("content", dataList.get(position).getTitle());
                    it.putExtra("newID", dataList.get(position).getNew_id());
                    it.putExtra("share_type", 127);
                    it.putExtra("share_flg", true);
                    startActivity(it);
                }
            }
        });

        // Runs only when the hint was already true before the views existed; this path is the only
        // one that shows the blocking progress dialog.
        if (getActivity() != null && getUserVisibleHint() && bVisibleToUser && !bInited) {
            bInited = true;
            showDialog();
            getDataFromServer(0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bVisibleToUser = isVisibleToUser;
        // The hint can arrive before the fragment has an activity, and then the load waits for
        // initView; bInited stops a second first load from either path.
        if (getActivity() != null && getUserVisibleHint() && isVisibleToUser && !bInited) {
            bInited = true;
            getDataFromServer(0);
        }
    }

    /**
     * action_type 0 reloads from the start and replaces the list; any other value appends the next
     * page after lasttime.
     */
    private void getDataFromServer(final int action_type) {
        // Set before the request is queued and cleared in both the success listener and the error
        // listener, so at most one request runs at a time.
        isConnectingFlag = true;
        mRefreshLayout.setRefreshing(true);
        String url = ApiEndpoints.GET_REVIEWS_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        if (action_type == 0) {
            params.put("lasttime", "0");
        } else {
            params.put("lasttime", String.valueOf(lasttime));
        }
        params.put("series_id", mSeriesId);
        params.put("limit", String.valueOf(limit));

        // method 1 = POST
        GsonRequest<ReviewsListBaseBean> gsonRequest = new GsonRequest<ReviewsListBaseBean>(
                getActivity(), Request.Method.POST, url,
                ReviewsListBaseBean.class,
                new Response.Listener<ReviewsListBaseBean>() {
                    @Override
                    public void onResponse(ReviewsListBaseBean baseBean) {
                        // The cursor advances on every successful response, whichever kind of load
                        // it was.
                        lasttime = baseBean.getData().getLasttime();
                        if (action_type == 0) {
                            // The server list replaces the field outright and may be null, which
                            // the adapter's null checks cover.
                            dataList = baseBean.getData().getList();
                            if (dataList == null || dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }
                        } else {
                            List<ReviewsListBaseBean.ReviewsBean> result = baseBean
                                    .getData().getList();
                            // An empty page ends paging and leaves the current rows untouched.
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

                        // The refresh path updates the empty-state text, stops the spinner and
                        // closes the dialog; the load-more path below restores the footer to its
                        // idle label.
                        if (action_type == 0) {
                            adapter.notifyDataSetChanged();
                            if (dataList != null && dataList.size() > 0) {
                                noDataView.setVisibility(View.GONE);
                            } else {
                                noDataView.setVisibility(View.VISIBLE);
                            }

                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            dismissDialog();
                            isConnectingFlag = false;
                        } else {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText
                                    .setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                            adapter.notifyDataSetChanged();
                        }

                        // Stops the spinner on both paths, since getDataFromServer started it for
                        // load-more too.
                        mRefreshLayout.setRefreshing(false);

                    }
                }, new GsonErrorListener(getActivity()) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // The data and lasttime stay unchanged on error, so a retry asks for the same page
                // again.
                if (action_type == 0) {
                    dismissDialog();
                    isConnectingFlag = false;
                } else {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText
                            .setText(R.string.pull_to_refresh_footer_label);
                    isConnectingFlag = false;
                }
                mRefreshLayout.setRefreshing(false);
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }, params);

        // Queued under sVolleyTag so that cancelAllRequest in onDestroy can find it.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(),
                gsonRequest, sVolleyTag);
    }

    /**
     * The footer text is disabled while loading so repeated taps cannot queue more pages.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText
                    .setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);
        }
    }

    /**
     * The dialog is created lazily and cannot be dismissed by touch while the first page loads.
     */
    private void showDialog() {
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(getActivity());
            customProgressDialog.setTouchAble(false);
        }
        customProgressDialog.show();
    }

    /**
     * The reference is cleared, so the next showDialog builds a new dialog.
     */
    private void dismissDialog() {
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling first means Volley does not deliver responses for this fragment's requests
        // after it is gone.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

    /**
     * Reads the outer dataList field on each call, so a list replaced by a refresh is picked up on
     * notifyDataSetChanged.
     */
    class ReviewsListAdapter extends BaseAdapter {
        private Context mContext;

        public ReviewsListAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getCount() {
            return dataList != null ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {

            return dataList != null ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {

            // The position doubles as the id, which the item click listener uses to tell rows
            // apart from the footer.
            return position;

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on each call, and Glide shows the default logo until the image
            // at getSrc loads.
            if (dataList != null && dataList.get(position) != null) {
                ReviewsListBaseBean.ReviewsBean bean = dataList.get(position);
                convertView = inflater.inflate(
                        R.layout.reviews_list_item_fragment, null);
                ImageView carLogo = (ImageView) convertView
                        .findViewById(R.id.carLogo);
                Glide
                        .with(mContext)
                        .load(bean.getSrc())
                        .placeholder(R.drawable.default_car_logo_l)
                        .dontAnimate()
                        .into(carLogo);

                TextView title = (TextView) convertView.findViewById(R.id.title);
                title.setText(bean.getTitle());
                TextView source = (TextView) convertView
                        .findViewById(R.id.source);
                source.setText(bean.getSource());
                TextView date = (TextView) convertView.findViewById(R.id.date);
                // publish_at is passed as a string to Util.changeDate together with the yyyy-MM-dd
                // pattern.
                date.setText(Util.changeDate(String.valueOf(bean.getPublish_at()),"yyyy-MM-dd"));
            }
            return convertView;
        }
    }
}
