/*
 * Shows a paginated list of discussions for one car series, identified by the "seriesId" argument
 * that newInstance stores in the arguments bundle. The first page loads only once the fragment is
 * both attached and visible to the user. Pull-to-refresh reloads from lasttime "0". Scrolling to
 * the bottom or tapping the footer appends the next page, using the last item's time as the
 * cursor. isConnectingFlag lets only one request run at a time. Every request carries sVolleyTag
 * so that onDestroy can cancel whatever is still pending.
 */
package cn.com.nordedor.autoexpert.choosecar.seriesaflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import cn.com.nordedor.autoexpert.beans.RelatedDiscussionBaseBean;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.RoundImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Loading state is shared between the scroll listener, the refresh listener and the Volley
 * callbacks, all of which read and write the same flags.
 */
public class SeriesDiscussionFragment extends Fragment {
    private static final String LOGTAG = "SeriesDiscussionFragment:";

    private View mView;
    private String sVolleyTag = "";//当前Fragment的请求标识
    private CustomProgressDialog customProgressDialog = null;

    private ListView mListView = null;
    private SeriesDiscussionAdapter adapter = null;
    private ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean> dataList = null;
    private ImageView addNewDiscussionBtn = null;
    private TextView noDataView = null;

    private MySwipeRefreshLayout mPullToRefreshLayout = null;

    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress = null;
    private TextView mFooterViewText = null;

    /**
     * Set true when a request starts and cleared in both the success and error callbacks, so
     * refresh and load-more requests never overlap.
     */
    private boolean isConnectingFlag = false;
    /**
     * Becomes true when a page returns fewer than limit items, or an empty page arrives while
     * loading more. It hides the footer and stops further automatic load-more calls.
     */
    private boolean isDataEnd = false;

    private String mSeriesId = null;
    /**
     * Page size sent to the server and the threshold for end-of-data: a full page of 10 means more
     * may exist, while 7 means the list is finished.
     */
    private int limit = 10;

    /**
     * bInited makes the first load happen once; bVisibleToUser remembers a visibility hint that
     * arrived before the activity existed.
     */
    private boolean bInited = false;
    private boolean bVisibleToUser = false;

    /**
     * Stores the series id in the arguments bundle so that onCreateView can read it back under the
     * same "seriesId" key.
     */
    public static SeriesDiscussionFragment newInstance(String seriesId) {
        SeriesDiscussionFragment fragment = new SeriesDiscussionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mSeriesId = getArguments().getString("seriesId");
        mView = inflater.inflate(R.layout.related_discussion, container, false);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag is made unique per instance by appending the current time, so cancelling in
        // onDestroy touches only this fragment's requests.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        initView();

        // Covers the case where setUserVisibleHint(true) ran before the activity was available:
        // that call only recorded bVisibleToUser, and the first load is started here instead.
        if ((getActivity() != null) && getUserVisibleHint() && bVisibleToUser && !bInited) {
            bInited = true;
            mPullToRefreshLayout.setRefreshing(true);
            getDataFromServer(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Wires up the views and their listeners. The adapter is created here but not attached to the
     * list; the first refresh response attaches it.
     */
    private void initView() {
        noDataView = (TextView) mView.findViewById(R.id.noDataView);
        addNewDiscussionBtn = (ImageView) mView.findViewById(R.id.addNewBtn);
        addNewDiscussionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The discussion editor opens only when Util.checkAnony returns true; otherwise
                // nothing happens here.
                if (Util.checkAnony(getActivity(), getActivity().getIntent(), "立即登录，买车讨论畅所欲言", true)) {
                    Intent intent = new Intent(getActivity(), InitiateDiscussionActivity.class);
                    // The current series id is passed as "defaultIds" so the new discussion starts
                    // out tied to this series.
                    intent.putExtra("defaultIds", mSeriesId);
                    startActivity(intent);
                }
            }
        });

        dataList = new ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean>();
        adapter = new SeriesDiscussionAdapter(getActivity());

        mPullToRefreshLayout = (MySwipeRefreshLayout) mView.findViewById(R.id.relatedDiscussPullToRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull gesture during an active request starts nothing and just stops the
                // spinner, leaving the running request to finish on its own.
                if (!isConnectingFlag) {
                    getDataFromServer(0);
                } else {
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        mListView = (ListView) mView.findViewById(R.id.discussionListView);

        // The footer row is built by hand and stays hidden until onScroll decides whether more
        // data may exist.
        mFooterView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);

        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text is the manual load-more path; it is disabled while a load-more
        // request runs.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });

        // The footer is added before any adapter is set, so it always sits after the data rows.
        mListView.addFooterView(mFooterView);

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Positions recorded by onScroll and read in onScrollStateChanged.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads more only when scrolling stops with the last row visible. For example, 10
                // items plus the footer gives a total of 11; firstVisibleItem 5 with 6 visible
                // gives 11 == 11, so the next page is requested.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && !isDataEnd && lastItemCount == totalItemCount
                        && !isConnectingFlag) {
                    addMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                // Counts include the footer row, so equality means the footer itself has scrolled
                // into view.
                lastItemCount = firstVisibleItem + visibleItemCount;
                this.totalItemCount = totalItemCount;
            }
        });

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 页脚的id为-1
                if (id != -1L) {
                    Intent it = new Intent(getActivity(), NewDiscussDetailActivity.class);
                    // position indexes dataList directly, because the footer comes after all data
                    // rows and is filtered out by the id check above.
                    it.putExtra("discussion_id", dataList.get(position).getId());
                    startActivity(it);
                }
            }
        });
    }

    // action_type: 0 下拉刷新, 1 加载更多
    private void getDataFromServer(final int action_type) {
        // action_type 0 replaces the list from the start and action_type 1 appends after the last
        // loaded item; the same value steers every branch in both callbacks below.
        isConnectingFlag = true;
        String url = ApiEndpoints.RELATEDDISCUSSIONURL;

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("series_id", mSeriesId);
        params.put("limit", String.valueOf(limit));
        if (action_type == 0) {
            params.put("lasttime", "0");
        } else {
            // If nothing has been loaded yet, load-more sends no lasttime parameter at all,
            // leaving the server to pick its default.
            if ((dataList != null) && (!dataList.isEmpty())) {
                String lasttime = dataList.get(dataList.size() - 1).getTime();
                params.put("lasttime", lasttime);
            }
        }

        GsonRequest<RelatedDiscussionBaseBean> gsonRequest = new GsonRequest<RelatedDiscussionBaseBean>(
                getActivity(), Request.Method.POST, url,
                RelatedDiscussionBaseBean.class,
                new Response.Listener<RelatedDiscussionBaseBean>() {
                    @Override
                    public void onResponse(RelatedDiscussionBaseBean baseBean) {
                        // A refresh replaces dataList with the response list; a null response
                        // becomes an empty list so that later size checks and load-more cursors
                        // work.
                        if (action_type == 0) {
                            dataList = baseBean.getData();
                            if (dataList == null) dataList = new ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean>();
                            if (dataList.size() < limit) isDataEnd = true;
                            else isDataEnd = false;
                        } else {
                            List<RelatedDiscussionBaseBean.RelatedDiscussionBean> result = baseBean.getData();
                            // An empty or null page while loading more means the end has been
                            // reached, even though nothing is appended.
                            if ((result != null) && (result.size() > 0)) {
                                dataList.addAll(result);
                                if (result.size() < limit) isDataEnd = true;
                                else isDataEnd = false;
                            } else {
                                isDataEnd = true;
                            }
                        }

                        // On the first successful refresh the adapter has no data yet, so it is
                        // attached to the ListView here. Later refreshes only swap its data and
                        // notify.
                        if (action_type == 0) {
                            if (adapter.getData() == null) {
                                adapter.setData(new ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean>());
                                mListView.setAdapter(adapter);
                            }
                            adapter.setData(dataList);
                            adapter.notifyDataSetChanged();

                            // The "no data" text shows only after a refresh that returned nothing;
                            // load-more responses leave it untouched.
                            if (dataList == null || dataList.size() <= 0)
                                noDataView.setVisibility(View.VISIBLE);
                            else noDataView.setVisibility(View.GONE);

                            isConnectingFlag = false;
                            if (mPullToRefreshLayout.isRefreshing()) {
                                mPullToRefreshLayout.setRefreshing(false);
                            }
                        } else {
                            // Resets the footer from its loading state (set in addMoreData) back
                            // to its idle label and re-enables tapping.
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;

                            // The footer is shown or hidden right away instead of waiting for the
                            // next onScroll call.
                            if (isDataEnd)
                                mFooterViewLayout.setVisibility(View.GONE);
                            else mFooterViewLayout.setVisibility(View.VISIBLE);

                            adapter.notifyDataSetChanged();
                        }
                    }
                },
                new GsonErrorListener(getActivity()) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        if (action_type == 0) {
                            // The spinner is stopped only while the flag is still set, then the
                            // flag is cleared so that later pulls and scrolls can start requests
                            // again.
                            if (isConnectingFlag) mPullToRefreshLayout.setRefreshing(false);
                            isConnectingFlag = false;
                        } else {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;
                        }
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                },
                params
        );

        // Queued under sVolleyTag so that onDestroy can cancel it; the callbacks above then never
        // run against a destroyed fragment.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }

    /**
     * Shows the footer's loading state, then asks for the next page, which getDataFromServer
     * places after the time of the last item.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy keeps late responses from touching views and fields
        // after the fragment is destroyed.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if (customProgressDialog != null) {
            if (customProgressDialog.isShowing()) customProgressDialog.dismiss();
            customProgressDialog = null;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bVisibleToUser = isVisibleToUser;
        // The first load runs only when the activity is available; before that, only
        // bVisibleToUser is recorded and onActivityCreated starts the load.
        if ((getActivity() != null) && getUserVisibleHint() && isVisibleToUser && !bInited) {
            bInited = true;
            mPullToRefreshLayout.setRefreshing(true);
            getDataFromServer(0);
        }
    }

    /**
     * Holds its own reference to the list it shows; the fragment hands it a new one through
     * setData after each refresh.
     */
    private class SeriesDiscussionAdapter extends BaseAdapter {
        private Context context = null;
        private ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean> dataList = null;

        private LayoutInflater mInflater = null;

        public SeriesDiscussionAdapter(Context context) {
            this.context = context;
            mInflater = LayoutInflater.from(context);
        }

        public void setData(ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean> dataList) {
            this.dataList = dataList;
        }

        public ArrayList<RelatedDiscussionBaseBean.RelatedDiscussionBean> getData() {
            return this.dataList;
        }

        @Override
        public int getCount() {
            // A null or empty list reports zero rows, which leaves only the footer in the
            // ListView.
            return (((dataList == null) || dataList.isEmpty()) ? 0 : dataList.size());
        }

        @Override
        public Object getItem(int position) {
            return (((dataList == null) || dataList.isEmpty()) ? null : dataList.get(position));
        }

        @Override
        public long getItemId(int position) {
            // Row ids equal their positions, so data rows never get the footer's id of -1 that the
            // item click handler skips.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if ((dataList == null) || dataList.isEmpty()) return convertView;
            RelatedDiscussionBaseBean.RelatedDiscussionBean bean = dataList.get(position);

            // Each call inflates a fresh row, ignoring convertView, so every row is rebuilt from
            // the bean at this position.
            convertView = mInflater.inflate(R.layout.series_dicussion_item, null);
            RoundImageView avatar = (RoundImageView) convertView.findViewById(R.id.avatarIv);
            TextView name = (TextView) convertView.findViewById(R.id.nameTv);
            TextView count = (TextView) convertView.findViewById(R.id.countTv);
            TextView content = (TextView) convertView.findViewById(R.id.contentTv);

            Glide.with(context)
                    .load(bean.getUser().getAvatar())
                    .asBitmap()
                    .placeholder(R.drawable.default_sale_logo_n)
                    .dontAnimate()
                    .into(avatar);
            name.setText(bean.getUser().getName());
            // Shows the number of participants followed by the suffix that reads "people
            // participating".
            count.setText(bean.getIn_user_cnt() + "人参与");
            content.setText(bean.getContent());

            return convertView;
        }
    }
}
