/*
 * Shows the user's subscribed car series as a list where each row can be swiped to reveal an
 * unsubscribe action, with an ad banner and an empty-state view in the header and an "add series"
 * entry in the footer. The list loads from the server by a Volley POST in three cases: the first
 * time the fragment becomes visible, on pull-to-refresh, and when a local broadcast reports a
 * subscription change. Loads started by visibility or broadcast go through a Handler message, so
 * they run on the main thread. Unsubscribing posts the series id, drops the row from mData once
 * the server confirms, and then broadcasts the change. The list data mData is shared by the
 * network callbacks, the adapter and the click listeners. onActivityCreated must run first,
 * because it builds the views and the Handler that the other paths use.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.AdBanner;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.SubscribeOperateBean;
import cn.com.nordedor.autoexpert.beans.SubscribeSeriesDataBean;
import cn.com.nordedor.autoexpert.beans.SubscribeSeriesListBean;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.CustomProgressDialog;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerListener;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenu;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenuCreator;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenuItem;
import cn.com.nordedor.autoexpert.widget.swipemenu.SwipeMenuListView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SeriesChannelListFragment extends Fragment {
    /**
     * Sent as the "from" extra on change broadcasts, so that RefreshReceiver can ignore broadcasts
     * this fragment sent itself.
     */
    private final static String LOGTAG = "SeriesChannelListFragment:";

    /**
     * The only message code the Handler acts on; any other code is ignored.
     */
    private final static int HANDLER_MESSAGE_REFRESH_DATA = 1003;

    private View view;
    private SwipeMenuListView mListView;
    private MySwipeRefreshLayout mPullToRefreshLayout;
    private Handler mHandler;
    /**
     * Tag put on every Volley request of this instance so that onDestroy can cancel all of them;
     * onActivityCreated makes it unique by appending the current time to the class name.
     */
    private String sVolleyTag = "";
    private Activity mActivity;
    //HeaderView
    private LinearLayout mHeaderView = null;
    /**
     * Empty-state view inside the header, shown by refreshSucceed when mData is empty.
     */
    private View noDataTV = null;

    //FooterView
    private LinearLayout mFooterView = null;
    private LinearLayout mFooterViewLayout = null;
    private View mFooterAddLL = null;

    /**
     * Backing list of the adapter. Adapter positions and item ids index it directly; it is
     * replaced as a whole on each load and shrunk by one entry after an unsubscribe.
     */
    private ArrayList<SubscribeSeriesDataBean> mData = new ArrayList<SubscribeSeriesDataBean>();

    private SeriesChannelListAdapter mAdapter;

    private RefreshReceiver mRefreshReceiver = null;

    /**
     * Makes the automatic first load happen only once per instance, whichever of onActivityCreated
     * and setUserVisibleHint sees the fragment visible first.
     */
    private boolean bInited = false;

    private CustomProgressDialog mProgressDialog = null;

    private Banner banner;
    private ImageView img_adv_logo;
    private View bannerRL;

    public static SeriesChannelListFragment newInstance() {
        SeriesChannelListFragment fragment = new SeriesChannelListFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.series_channel_list_layout, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sVolleyTag = getClass().getName() + Util.getCurTimeLong();

        mActivity = getActivity();

        // Created in onActivityCreated on the main thread, so it is bound to the main looper and
        // refreshData runs there even when the message was sent from a broadcast callback.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_REFRESH_DATA:
                        refreshData();
                        break;

                    default:
                        break;
                }
            }
        };

        initView();

        // The pager can report visibility before the view exists; at that point mHandler is still
        // null, so setUserVisibleHint skips the load and this check starts it instead.
        if (getUserVisibleHint() && !bInited) {
            bInited = true;
            mHandler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
        }
    }

    private void initView() {
        mPullToRefreshLayout = (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        // The pull gesture already shows the spinner, so this calls getDataFromServer directly
        // instead of refreshData.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDataFromServer();
            }
        });
        mListView = (SwipeMenuListView) view.findViewById(R.id.list);
        mHeaderView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.series_channel_list_header, null);//获取HeaderView视图
        noDataTV = mHeaderView.findViewById(R.id.header_layout);
        bannerRL = mHeaderView.findViewById(R.id.banner_rl);
        banner = (Banner) mHeaderView.findViewById(R.id.banner);
        img_adv_logo = (ImageView) mHeaderView.findViewById(R.id.img_adv_logo);

        mFooterView = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.series_channel_list_footer, null);//获取FooterView视图
        mFooterViewLayout = (LinearLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterAddLL = mFooterView.findViewById(R.id.add_series_ll);
        mFooterAddLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(getContext(), SubscribeChooseBrandOnLineActivity.class);
                startActivity(it);
                PartnerManager.getInstance().umengEvent(getActivity(), "ADD_SERIES");
            }
        });
        // Header and footer are added as non-selectable before setAdapter, because older Android
        // versions require headers to be added before the adapter is set.
        mListView.addHeaderView(mHeaderView, null, false);
        mListView.addFooterView(mFooterView, null, false);


        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "open" item
                SwipeMenuItem openItem = new SwipeMenuItem(
                        getContext());
                // set item background
                openItem.setBackground(new ColorDrawable(getContext().getResources().getColor(R.color.swipemenu_red_color)));
                // set item width
                openItem.setWidth(Util.dipTopx(90, getContext().getResources().getDisplayMetrics().density));
                // set item title
                openItem.setTitle("取消订阅");
                // set item title fontsize
                openItem.setTitleSize(18);
                // set item title font color
                openItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(openItem);
            }
        };
        mListView.setMenuCreator(creator);
        mAdapter = new SeriesChannelListAdapter();

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header present, the list reports id -1 for header and footer rows. For
                // real rows it reports the adapter's getItemId, which here is the index into
                // mData. For example, the first series row sits at list position 1 but has id 0.
                if(-1!=id){
                    Intent it = new Intent(getActivity(), ThemeDetailActivity.class);
                    it.putExtra("type","1");
                    it.putExtra("series_id",mData.get((int) id).getId());
                    it.putExtra("sub_id", mData.get((int) id).getSubTypeId());
                    getActivity().startActivity(it);
                }
            }
        });
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                delSubFun(position);
                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

        // If initView runs again, this drops the earlier receiver so that change broadcasts don't
        // trigger duplicate refreshes.
        if (mRefreshReceiver != null) {
            ((SosocarApplication) mActivity.getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
        }
        mRefreshReceiver = new RefreshReceiver();
        SosocarApplication application = (SosocarApplication) mActivity.getApplication();
        // This action string must match the one sent in delSubFun's success callback.
        IntentFilter ift = new IntentFilter("broadcast_subscribe_list_change_boradcast");
        ((SosocarApplication) mActivity.getApplication()).getLbm().registerReceiver(mRefreshReceiver,
                ift);
    }

    //取消订阅
    private void delSubFun(final int position) {
        showDialog();
        String url = ApiEndpoints.NEWS_DEL_SUB_URL;

        Map<String, String> parameter = new HashMap<String, String>();
        // The row is removed locally by this series id once the server confirms.
        final String seriesId = mData.get(position).getId();
        parameter.put("series_id", seriesId);

        GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<SubscribeOperateBean>(getContext(),
                Request.Method.POST, url, SubscribeOperateBean.class,
                new Response.Listener<SubscribeOperateBean>() {
                    @Override
                    public void onResponse(final SubscribeOperateBean response) {
                        //刷新数据
                        for (int i = 0; i < mData.size(); i++) {
                            // The row is found again by id rather than by the original position,
                            // because a reload may have replaced mData while the request was in
                            // flight. A null id leaves the list untouched.
                            if (seriesId != null && seriesId.equals(mData.get(i).getId())) {
                                mData.remove(i);
                                break;
                            }
                        }
                        // Updates the empty-state view and redraws the list after the removal.
                        refreshSucceed(true);
                        //通知车系频道列表刷新
                        SosocarApplication application = (SosocarApplication) mActivity.getApplication();
                        Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
                        // Tags the broadcast with this fragment's LOGTAG so its own
                        // RefreshReceiver skips it, while other listeners still refresh.
                        intent.putExtra("from", LOGTAG);
                        ((SosocarApplication) mActivity.getApplication()).getLbm().sendBroadcast(
                                intent);
                        dismissDialog();
                    }
                }, new GsonErrorListener(getContext()) {
            @Override
            public void onGsonErrorRespinse(VolleyError arg0) {
                dismissDialog();
            }
        }, parameter);
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }

    private void showDialog() {
        // The dialog is created lazily. dismissDialog sets the field to null, so the next
        // showDialog builds a fresh dialog.
        if (mProgressDialog == null) {
            mProgressDialog = new CustomProgressDialog(getContext());
            mProgressDialog.setTouchAble(false);
        }

        mProgressDialog.show();
    }

    private void dismissDialog() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }

            mProgressDialog = null;
        }
    }

    /**
     * Shows the refresh spinner and then starts the load; refreshSucceed hides the spinner again
     * whether the load succeeds or fails.
     */
    public void refreshData() {
        mPullToRefreshLayout.setRefreshing(true);
        getDataFromServer();
    }

    //从服务器取得数据
    private void getDataFromServer() {
        String url = ApiEndpoints.GET_SUB_LIST_URL;
        Map<String, String> parameter = new HashMap<String, String>();

        // The request is a POST with an empty parameter map.
        GsonRequest<SubscribeSeriesListBean> gsonRequest = new GsonRequest<SubscribeSeriesListBean>(getContext(),
                Request.Method.POST, url, SubscribeSeriesListBean.class,
                new Response.Listener<SubscribeSeriesListBean>() {
                    @Override
                    public void onResponse(final SubscribeSeriesListBean response) {
                        // The list is cleared and refilled from the response, so each successful
                        // load fully replaces the previous contents.
                        mData.clear();
                        mData.addAll(response.getData().getSeries_type());
                        // The banner area is shown only when the response carries an ad list with
                        // at least one entry; a missing banner or an empty list hides all three
                        // banner views.
                        if(response.getData().getAd_banner()!=null){
                            if(response.getData().getAd_banner().getAd_list().size()>0){
                                banner.setVisibility(View.VISIBLE);
                                img_adv_logo.setVisibility(View.GONE);
                                bannerRL.setVisibility(View.VISIBLE);
                                adBanner = response.getData().getAd_banner();
                                loadAdv(adBanner);
                            }
                            else {
                                banner.setVisibility(View.GONE);
                                img_adv_logo.setVisibility(View.GONE);
                                bannerRL.setVisibility(View.GONE);

                            }
                        }
                        else {
                            banner.setVisibility(View.GONE);
                            img_adv_logo.setVisibility(View.GONE);
                            bannerRL.setVisibility(View.GONE);
                        }
                        refreshSucceed(true);
                    }
                }, new GsonErrorListener(getContext()) {
            @Override
            public void onGsonErrorRespinse(VolleyError arg0) {
                // On failure mData and the empty-state view are left as they were; only the
                // spinner stops.
                refreshSucceed(false);
            }
        }, parameter);
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }

    private AdBanner adBanner;
    private String[] images;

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
        // Cancels in-flight requests so their callbacks don't touch this fragment after
        // destruction.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Setting the handler to null stops RefreshReceiver and setUserVisibleHint from
            // queueing any further refreshes.
            mHandler = null;
        }

        if (mRefreshReceiver != null) {
            //释放车系页面变化监听的BroadcastReceiver
            ((SosocarApplication) mActivity.getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
        }

        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The check on mHandler skips calls made before onActivityCreated has created the handler
        // or after onDestroy has cleared it.
        if (isVisibleToUser && !bInited && mHandler != null) {
            bInited = true;

            mHandler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
        }
    }

    private class SeriesChannelListAdapter extends BaseAdapter {

        private class ViewHolder {
            ImageView logo;
            TextView name;
            View divider;
            View setup;
        }

        /**
         * One holder field is shared by all getView calls and reassigned on every call, whether
         * the row view is new or reused.
         */
        ViewHolder holder = null;

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Returning the position makes the list's item id equal to the mData index, which the
            // item click listener depends on.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getContext(), R.layout.series_channel_list_item, null);
                holder.logo = (ImageView) convertView
                        .findViewById(R.id.logo);
                holder.name = (TextView) convertView.findViewById(R.id.name);
                holder.divider = convertView.findViewById(R.id.divider);
                holder.setup = convertView.findViewById(R.id.setup_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.name.setText(mData.get(position).getName());
            Glide.with(getContext()).load(mData.get(position).getPic()).placeholder(R.drawable.default_car_logo)
                    .dontAnimate().into(holder.logo);
            // A new listener is attached on every bind, so a reused row view always opens the
            // series currently shown in that row.
            holder.setup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), SubscribeSeriesConfirmActivity.class);
                    intent.putExtra("series_id", mData.get(position).getId());
                    intent.putExtra("series_name", mData.get(position).getName());
                    intent.putExtra("series_logo", mData.get(position).getPic());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    private void refreshSucceed(boolean isSucceed) {
        // The spinner stops in both outcomes. The list and the empty-state view change only on
        // success.
        if (mPullToRefreshLayout.isRefreshing())
            mPullToRefreshLayout.setRefreshing(false);
        // The footer is shown in both branches, so the add-series entry stays reachable; only the
        // empty-state view toggles. For example, after the last series is unsubscribed, mData is
        // empty and the empty-state view appears above the footer.
        if (isSucceed) {
            //notify UI, whether data is empty
            if (mData.size() > 0) {
                mFooterViewLayout.setVisibility(View.VISIBLE);
                noDataTV.setVisibility(View.GONE);
            } else {
                noDataTV.setVisibility(View.VISIBLE);
                mFooterViewLayout.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // StringUtils.equals is null-safe, so a broadcast with no "from" extra also triggers a
            // refresh; only broadcasts tagged with this fragment's own LOGTAG are skipped.
            if (mHandler != null && !StringUtils.equals(LOGTAG, intent.getStringExtra("from")))
                mHandler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
        }
    }

    /**
     * Configures the banner from the ad data, starts it, and reports ad exposures as pages are
     * shown and clicks as ads are tapped.
     */
    private void loadAdv(final AdBanner adBanner) {

        banner.setBannerStyle(0);
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // State of this listener instance only. It starts at -1 and suppresses repeated
            // exposure reports when the same page is selected twice in a row.
            int lastPosition = -1;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                if(lastPosition != position) {
                    lastPosition = position;
                    // No exposure is reported while the fragment is not visible to the user, even
                    // if the banner keeps auto-scrolling.
                    if (adBanner.getAd_list() == null || adBanner.getAd_list().isEmpty() || !getUserVisibleHint()) {
                        return;
                    }

                    // The page position is used as the index into the ad list, which matches the
                    // order in which the image URLs are built below.
                    AdvInfoBean adBean = adBanner.getAd_list().get(position);

                    if(adBean!=null){
                        Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        banner.setImageLoader(new GlideImageLoader());
        // Image URLs are copied in list order, so image i and ad i line up for both the exposure
        // and the click handlers.
        if (adBanner != null && adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty()) {
            images = new String[adBanner.getAd_list().size()];
            for (int i = 0; i < adBanner.getAd_list().size(); i++) {
                images[i] = adBanner.getAd_list().get(i).getImg_url();
            }
            banner.setImages(Arrays.asList(images));
        }
        banner.isAutoPlay(true);
        // A server interval greater than 0 is used as it stands; 0 or a negative value falls back
        // to 3000. For example, an interval of 0 gives a 3000 delay.
        if (adBanner.getTime_interval() > 0)
            banner.setDelayTime(adBanner.getTime_interval());
        else
            banner.setDelayTime(3000);
        banner.setIndicatorGravity(6);
        banner.start();
        banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                //动作统计
                if (adBanner.getAd_list() != null && adBanner.getAd_list().size() > 0) {
                    SchemeCenterActivity.startScheme(getActivity(), adBanner.getAd_list().get(position)
                            .getSource_url(), adBanner.getAd_list().get(position).isNeed_login());
                    Util.httpStatistic(adBanner.getAd_list().get(position).getSource_id(), "", "",
                            false, getActivity());
                    Util.httpAdClickFun(adBanner.getAd_list().get(position).getClick_url()
                            , getActivity());
                }
            }
        });

        // The first ad's exposure is reported right away when the banner is loaded, independent of
        // the page-change callback.
        if (adBanner.getAd_list() == null || adBanner.getAd_list().isEmpty()) {
            return;
        }

        AdvInfoBean adBean = adBanner.getAd_list().get(0);

        if(adBean!=null){
            Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
        }
    }
}
