/*
 * Shows a paged, pull-to-refresh list of videos for one car series, and loads rows from the server
 * only once the fragment is both attached and visible to the user. initView wires the refresh
 * gesture, the footer "load more" row, the scroll listener and row clicks, and each of these leads
 * into getDataFromServer. That method posts page, series_id and limit and merges the response into
 * dataList. The shared flags isConnectingFlag and isDataEnd keep one request in flight at a time
 * and stop paging once a short page arrives. VedioListAdapter renders dataList, and a tapped row
 * opens one of two web-view activities, chosen by its detail URL.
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
import cn.com.nordedor.autoexpert.beans.VedioFragmentBean;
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

public class VideoListFragment extends Fragment {
    private static final String LOGTAG = "VideoListFragment:";
    /**
     * Tag attached to every request this fragment queues, so onDestroy can cancel them together;
     * it is set in onActivityCreated.
     */
    private String sVolleyTag = "";
    private String mSeriesId = null;
    private CustomProgressDialog customProgressDialog = null;
    private ListView listView = null;
    private VedioListAdapter adapter = null;
    private List<VedioFragmentBean.DataBean> dataList = null;
    private TextView noDataView = null;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    /**
     * True from the moment a request is issued until its response or error is handled; refresh,
     * footer taps and scrolling all check it before starting a request.
     */
    private boolean isConnectingFlag = false;
    /**
     * Set when the last response holds fewer than limit rows, or none; this hides the footer and
     * stops the scroll listener from asking for more.
     */
    private boolean isDataEnd = false;
    private LayoutInflater inflater = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * Page size sent as the limit parameter, and also the threshold for deciding that no further
     * pages exist.
     */
    private int limit = 20;
    private long lasttime = 0;
    /**
     * Last page number requested; addMoreData increments it before requesting, and an error on a
     * later page rolls it back.
     */
    private int page = 1;
    private SwipeRefreshLayout mRefreshLayout = null;
    private View view;
    /**
     * Guards the first load so it runs once per created view, whichever of initView and
     * setUserVisibleHint finds the fragment ready first.
     */
    private boolean bInited = false;
    /**
     * Last value passed to setUserVisibleHint, kept so initView can tell whether the fragment
     * became visible before its view existed.
     */
    private boolean bVisibleToUser = false;
    /**
     * Stores the series id in the fragment arguments, which onCreateView reads back; arguments are
     * kept when the fragment is recreated.
     */
    public static VideoListFragment newInstance(String seriesId) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("seriesId", seriesId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Requires the arguments bundle set by newInstance; without it getArguments() returns null
        // here.
        mSeriesId = getArguments().getString("seriesId");
        view = inflater.inflate(R.layout.video_list_fragment, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The tag is the class name followed by Util.getCurTimeLong(); onDestroy passes the same
        // string to cancelAllRequest.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        // initView needs the view inflated in onCreateView and a non-null activity, and both exist
        // at this point.
        initView();
    }

    public void initView() {
        noDataView = (TextView) view.findViewById(R.id.noDataView);
        listView = (ListView) view.findViewById(R.id.listView);
        inflater = LayoutInflater.from(getActivity());
        dataList = new ArrayList<>();
        // Resetting the flag lets a recreated view load its data again, even if an earlier view of
        // this fragment already did.
        bInited = false;
        page = 1;

        adapter = new VedioListAdapter(getActivity());

        mRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        // Pull-to-refresh restarts from page 1 and replaces the list on success; if a request is
        // already running, the gesture is dropped and the spinner is switched off so it doesn't
        // spin with no request behind it.
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isConnectingFlag) {
                    page = 1;
                    getDataFromServer(page);
                } else {
                    if (mRefreshLayout.isRefreshing()) {
                        mRefreshLayout.setRefreshing(false);
                    }
                }
            }
        });

        // The footer holds a progress bar and a tappable label; it stays hidden until the scroll
        // listener or a response decides that more pages may exist.
        mFooterView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer label fetches the next page by hand, for instance after a failed
        // load.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });
        // Adding a footer gives the list one more row than dataList; the scroll check and the
        // click id test both account for that extra row.
        listView.addFooterView(mFooterView);

        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Updated by onScroll and read when scrolling stops: the position just past the last
            // visible row, and the total row count including the footer.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page when scrolling stops with the last row on screen. With 20
                // items plus the footer, totalItemCount is 21; a first visible row of 15 and 6
                // visible rows also give 21, so addMoreData runs unless paging has ended or a
                // request is pending.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isDataEnd) {
                        if (lastItemCount == totalItemCount) {
                            if (!isConnectingFlag) {
                                addMoreData();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int tempTotalCount) {
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = (firstVisibleItem + visibleItemCount);
                totalItemCount = tempTotalCount;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The footer row is not backed by VedioListAdapter, so its clicks report id -1 and
                // are ignored. Every other position indexes dataList directly, which holds because
                // no header view is added.
                if (id == -1) {
                    return;
                }

                Intent it;
                // Util.isSosoAppUrl picks which activity opens the detail URL; both activities
                // receive the same extras.
                if(Util.isSosoAppUrl(dataList.get(position).getDetail().getDetail_url())){
                    it=new Intent(getContext(),InformationDetailWebViewActivity.class);
                }else{
                    it=new Intent(getContext(),OutsideNewsDetailWebViewActivity.class);
                }

                it.putExtra("title","视频");
                it.putExtra("newID",""+dataList.get(position).getDetail().getDetail_id());
                it.putExtra("url",dataList.get(position).getDetail().getDetail_url());
                it.putExtra("content",dataList.get(position).getDetail().getTitle());
                it.putExtra("share_type", 127);
                it.putExtra("share_flg",true);
                startActivity(it);

            }
        });
        // Loads the first page here only if setUserVisibleHint already reported the fragment
        // visible before the view was built; on this path a blocking progress dialog is also
        // shown.
        if(getActivity() != null && getUserVisibleHint() && bVisibleToUser && bInited == false){
            bInited = true;
            showDialog();
            getDataFromServer(1);
        }
    }

    /**
     * Called by the host when the fragment becomes visible or hidden, possibly before an activity
     * is attached. The first load starts here when the fragment is attached and has not loaded
     * yet; unlike initView, this path shows no dialog.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        bVisibleToUser = isVisibleToUser;
        if(getActivity() != null && getUserVisibleHint() && isVisibleToUser && bInited == false){
            bInited = true;
            getDataFromServer(1);
        }
    }

    /**
     * Posts one page request: requestPage 1 replaces dataList, and any higher page appends to it.
     * Both listeners clear isConnectingFlag and stop the refresh spinner, so the busy state set
     * here ends when either listener runs.
     */
    private void getDataFromServer(final int requestPage) {
        isConnectingFlag = true;
        mRefreshLayout.setRefreshing(true);
        String url = ApiEndpoints.VEDIO_LIST_URL;
        final HashMap<String, String> localHashMap = new HashMap<>();
        localHashMap.put("page", String.valueOf(requestPage));
        localHashMap.put("series_id", mSeriesId);
        localHashMap.put("limit", String.valueOf(limit));
        GsonRequest<VedioFragmentBean> gsonReqRUpdateApp = new GsonRequest<>(
                getActivity(),
                Request.Method.POST,
                url,
                VedioFragmentBean.class,
                new Response.Listener<VedioFragmentBean>() {
                    @Override
                    public void onResponse(VedioFragmentBean baseBean) {
                        // A first page replaces the list. With limit 20, a response of 7 rows sets
                        // isDataEnd and hides the footer; exactly 20 rows leaves paging open, so
                        // one more request is needed to learn that nothing follows.
                        if (requestPage == 1) {
                            dataList.clear();
                            if(baseBean != null && baseBean.getData() != null){
                                dataList.addAll(baseBean.getData());
                            }

                            if (dataList.size() < limit) {
                                isDataEnd = true;
                            } else {
                                isDataEnd = false;
                            }
                        } else {
                            // A later page appends. An empty or absent list ends paging and leaves
                            // dataList unchanged, while a full page of 20 keeps paging open.
                            List<VedioFragmentBean.DataBean> resultData = baseBean.getData();
                            if (resultData != null && !resultData.isEmpty()) {
                                dataList.addAll(resultData);
                                if (resultData.size() < limit) {
                                    isDataEnd = true;
                                } else {
                                    isDataEnd = false;
                                }
                            } else {
                                isDataEnd = true;
                            }
                        }

                        // Page-one responses also close the dialog from initView and show an
                        // empty-state message when no rows came back; later pages only restore the
                        // footer label and hide its progress bar.
                        if (requestPage == 1) {
                            adapter.notifyDataSetChanged();
                            if (dataList == null || dataList.size() <= 0) {
                                noDataView.setVisibility(View.VISIBLE);
                                noDataView.setText("暂无视频");
                            } else {
                                noDataView.setVisibility(View.GONE);
                            }
                            dismissDialog();
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            isConnectingFlag = false;
                            if (isDataEnd) {
                                mFooterViewLayout.setVisibility(View.GONE);
                            } else {
                                mFooterViewLayout.setVisibility(View.VISIBLE);
                            }
                        } else {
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
                        // Stops the spinner on both branches, including the later-page branch,
                        // which doesn't stop it earlier.
                        mRefreshLayout.setRefreshing(false);
                    }
                },
                new GsonErrorListener(getActivity()) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError volleyError) {
                        if (requestPage == 1) {
                            dismissDialog();
                            if (mRefreshLayout.isRefreshing()) {
                                mRefreshLayout.setRefreshing(false);
                            }
                            isConnectingFlag = false;
                        } else {
                            mFooterViewProgress.setVisibility(View.GONE);
                            mFooterViewText.setEnabled(true);
                            mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                            isConnectingFlag = false;
                            // Rolls the counter back so the next attempt asks for the same page.
                            // If page 2 is loaded, addMoreData moves page to 3; when that request
                            // fails, page returns to 2, and the next footer tap or scroll requests
                            // 3 again.
                            page = requestPage - 1;
                        }
                        if (mRefreshLayout.isRefreshing()) {
                            mRefreshLayout.setRefreshing(false);
                        }
                        mRefreshLayout.setRefreshing(false);
                        // Only a fixed marker line is logged; the VolleyError itself isn't
                        // written.
                        FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
                    }
                }, localHashMap);
        // The request joins the shared Volley queue under sVolleyTag, which is the key onDestroy
        // cancels by.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonReqRUpdateApp, sVolleyTag);
    }


    /**
     * Shows the footer's loading state and disables its label so it can't be tapped twice, then
     * requests the page after the current one.
     */
    private void addMoreData() {
        if (isConnectingFlag)
            return;
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText.setEnabled(false);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        // The pre-increment updates page before the request, so a successful response leaves it
        // pointing at the page just loaded.
        int page = ++this.page;
        getDataFromServer(page);
    }

    private void showDialog() {
        // Created lazily because dismissDialog discards the dialog; the next showDialog builds a
        // new one and applies setTouchAble(false) to it.
        if (customProgressDialog == null) {
            customProgressDialog = new CustomProgressDialog(getActivity());
            customProgressDialog.setTouchAble(false);
        }
        customProgressDialog.show();
    }

    private void dismissDialog() {
        if (null != customProgressDialog) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling the tagged requests first means Volley delivers none of their responses to
        // listeners that would touch this fragment's views.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if (null != customProgressDialog) {
            if (customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            customProgressDialog = null;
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
     * Renders dataList rows using the fragment's dataList and inflater fields, so initView must
     * have set both before the list asks for views.
     */
    class VedioListAdapter extends BaseAdapter {

        private Context mContext;

        public VedioListAdapter(Context aContext) {
            mContext = aContext;
        }

        @Override
        public int getCount() {
            return (dataList != null) ? dataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (dataList != null) ? dataList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row id is the position, so only footer clicks report -1.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup viewGroup) {
            // A null row returns whatever recycled view was offered, which may itself be null.
            if (dataList == null || dataList.get(position) == null) {
                return convertView;
            }
            VedioFragmentBean.DataBean couponBean = dataList.get(position);
            // Each call inflates a new row, so nothing carries over from the recycled view.
            convertView = inflater.inflate(R.layout.vedio_list_item_fragment, null);
            ImageView carLogo = (ImageView) convertView.findViewById(R.id.carLogo);
            // Glide loads the cover picture asynchronously and shows the default logo until it
            // arrives; dontAnimate skips the fade-in.
            Glide.with(mContext).load(couponBean.getDetail().getPic()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(carLogo);
            TextView title = (TextView) convertView.findViewById(R.id.title);
            title.setText(couponBean.getDetail().getTitle());
            TextView source = (TextView) convertView.findViewById(R.id.source);
            source.setText(couponBean.getDetail().getLeft_sub_title());
            TextView date = (TextView) convertView.findViewById(R.id.date);
            date.setText(String.valueOf(couponBean.getDetail().getRight_sub_title()));
            return convertView;
        }

    }
}
