/*
 * Shows a paged discussion list whose source, endpoint and cache file are chosen by the integer
 * type passed to newInstance. onActivityCreated builds the views, restores the cached list from a
 * private file and then posts a refresh message. The Handler turns that message into refreshData,
 * which calls getData(0); pull-to-refresh also calls getData(0), while reaching the list end or
 * tapping the footer calls addMoreData, which calls getData(1). Responses replace or append to the
 * shared data list, update isDataEnd, page, the ad banner and the login-day dialog, and rewrite
 * the cache. Two local broadcast receivers post the same refresh message, and onDestroy cancels
 * requests tagged with sVolleyTag and unregisters both receivers.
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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.AdBanner;
import cn.com.nordedor.autoexpert.beans.AdvInfoBean;
import cn.com.nordedor.autoexpert.beans.DiscussListBean;
import cn.com.nordedor.autoexpert.choosecar.InitiateDiscussionActivity;
import cn.com.nordedor.autoexpert.dialog.DiscussLoginDayDialog;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.GlideImageLoader;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.ViewpagerListView;
import cn.com.nordedor.autoexpert.widget.banner.Banner;
import cn.com.nordedor.autoexpert.widget.banner.listener.OnBannerClickListener;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.CoverEmptyVideo;

import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class DiscussListFragment extends Fragment {

    /**
     * Action of the broadcast that, once sent through the application's local broadcast manager,
     * makes this fragment post a refresh message; it is public so other classes can send it.
     */
    public static final String DISCUSS_LIST_REFRESH_BORADCAST = "discuss_list_refresh_boradcast";
    /**
     * Registered through LocalBroadcastManager.getInstance rather than the application's manager,
     * and handled by the same receiver class, so a login-status change also reloads page 1.
     */
    private static final String REFRESH_LOGIN_STATUS_MESSAGE_KEY = "refresh_bargain_order_status";//登录状态刷新的广播
    /**
     * Message code handled by the Handler built in onActivityCreated; the first load and both
     * receivers send it.
     */
    private static final int HANDLER_MESSAGE_REFRESH_DATA = 1003;// 刷新数据
    private static final int INITIATE_DISCUSSION_REQUESTCODE = 1001;// 发起讨论

    /**
     * The type is stored under the "type" key, which onCreateView reads back from getArguments();
     * a fragment built without this factory has no arguments bundle, so that read would fail.
     */
    public static DiscussListFragment newInstance(int type) {
        DiscussListFragment f = new DiscussListFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        f.setArguments(args);
        return f;
    }
    private Handler handler;
    private MySwipeRefreshLayout mPullToRefreshLayout;// 下拉刷新控件
    private ViewpagerListView listView;// 列表控件
    private View add_discuss_btn;// 发起讨论按钮

    private TextView noDataTV;
    private View vHead;
    private View bannerRL;
    private Banner banner;
    private ImageView img_adv_logo;
    /**
     * Filled from a string-array resource in initView and replaced by the ad image URLs in
     * loadAdv.
     */
    private String[] images;// Banner 图片 url数组
    private DiscussListAdapter adapter;
    /**
     * Backs the adapter and is written to the cache file. The cache restore and load-more append
     * to it, and a page-1 response replaces its contents.
     */
    private List<DiscussListBean.DiscussListDataBean> data = new ArrayList<DiscussListBean.DiscussListDataBean>();
    /**
     * Page number returned by the last response. For types 0 and 1, load-more asks for page + 1
     * and the cache stores it; other types compute the page from getPage instead.
     */
    private int page;

    private LinearLayout mFooterView = null;// 加载更多数据底部
    private TextView mFooterViewText = null;// 加载更多数据底部
    private ProgressBar mFooterViewProgress = null;
    private RelativeLayout mFooterViewLayout = null;// 加载更多数据底部
    /**
     * Read from the arguments. Values 0 to 3 select the endpoint and the cache file name, and 0
     * also shows the add button.
     */
    private int type;
    private DiscussListBean bean;
    /**
     * Time of the last item in the most recent non-empty response.
     */
    private String lasttime = "";
    /**
     * Page size sent with every request; a response with fewer rows than this marks the end of the
     * data.
     */
    private int limit = 30;
    private boolean isDataEnd = false; // 没有更多数据标志  true=没有更多数据的标志了   false=可以显示更多的数据
    private boolean isMoreingFlag = false;// 标志当前 是否正在加载更多数据标志 true加载更多中
    private DiscussListRefreshReceiver mDiscussListRefreshReceiver = null;
    /**
     * Same receiver class as the refresh receiver, so a login-status broadcast runs the full
     * page-1 reload.
     */
    private DiscussListRefreshReceiver mLoginStatusRefreshReceiver = null;
    private View view;
    private DiscussLoginDayDialog mDiscussLoginDayDialog = null;
    /**
     * Day text passed to DiscussLoginDayDialog; it is replaced by every successful response.
     */
    private String mDays = "";
    /**
     * Set from each response; it gates showDiscussLoginDayDialog and is cleared when the dialog is
     * dismissed, so the dialog stays hidden until a later response sets it again.
     */
    private boolean mFirst_time = false;
    private AdBanner adBanner;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only works for instances built by newInstance, since getArguments() is read without a
        // null check.
        type = getArguments().getInt("type");
        view = inflater.inflate(R.layout.discuss_list, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 加入请求队列需要的TAG
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        // Created on the main thread, so refreshData, which touches views, runs on that thread
        // when a receiver sends the message.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_REFRESH_DATA:// 刷新数据
                        refreshData();

                        break;
                    default:
                        break;
                }
            };
        };
        // Must come before unSerializable, because restoring the cache calls refreshSucceed, which
        // uses the adapter, list and footer built here.
        initView();
        // A non-empty cache is already on screen before the network answers.
        if (unSerializable()) {
            adapter.notifyDataSetChanged();
        }
        // Page 1 is requested whether or not the cache loaded; going through the handler defers it
        // until this method and the receiver registration have finished.
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);

        // Registered with the application's own local broadcast manager, and unregistered from the
        // same manager in onDestroy.
        mDiscussListRefreshReceiver = new DiscussListRefreshReceiver();
        IntentFilter ift2 = new IntentFilter(DISCUSS_LIST_REFRESH_BORADCAST);
        ((SosocarApplication) getActivity().getApplication()).getLbm().registerReceiver(mDiscussListRefreshReceiver, ift2);

        // Registered with LocalBroadcastManager.getInstance and unregistered there in onDestroy;
        // the two managers must stay paired with their own receiver.
        mLoginStatusRefreshReceiver = new DiscussListRefreshReceiver();
        IntentFilter ift3 = new IntentFilter(REFRESH_LOGIN_STATUS_MESSAGE_KEY);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLoginStatusRefreshReceiver, ift3);
    }

    /**
     * Builds the header with the banner, the swipe layout, the footer, and the scroll, item-click
     * and recycler listeners, then wires the add button; unSerializable and getData rely on
     * everything set here.
     */
    private void initView() {
        // These are default banner images, which loadAdv overwrites once a response carries ads.
        images = getResources().getStringArray(R.array.url2);
        vHead = View.inflate(getActivity(), R.layout.discuss_list_head, null);
        bannerRL = vHead.findViewById(R.id.banner_rl);
        banner = (Banner) vHead.findViewById(R.id.banner);
        img_adv_logo = (ImageView) vHead.findViewById(R.id.img_adv_logo);
        mPullToRefreshLayout =  (MySwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The swipe gesture already shows the spinner, so page 1 is requested directly
                // instead of through refreshData.
                getData(0);
            }
        });
        listView = (ViewpagerListView) view.findViewById(R.id.list);
        // The header and footer are added before setAdapter, and the header makes every data row
        // sit one position lower; that is why the item click reads data at position - 1.
        listView.addHeaderView(vHead);
        adapter = new DiscussListAdapter(getActivity(), data);
        adapter.setType(type);
        // 设置底部
        mFooterView = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        // Stays hidden until the first onScroll sets it from isDataEnd.
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramAnonymousView) {
                // 加载更多数据
                addMoreData();
            }
        });
        listView.addFooterView(mFooterView);

        mFooterView.setVisibility(View.GONE);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Written by onScroll and read by onScrollStateChanged to decide, once scrolling
            // stops, whether the bottom was reached.
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // With 30 rows plus the header and footer, totalItemCount is 32. If the first
                    // visible item is 25 and 7 are visible, lastItemCount is 32, so an idle scroll
                    // loads more.
                    if (!isDataEnd && lastItemCount == totalItemCount) {// 还有更多数据且已滑到最后一条
                        if (!isMoreingFlag) {// 如果当前没有在加载更多数据，才可以去加载更多
                            addMoreData();// 加载更多数据
                        }
                    }
                }

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The footer is re-shown or hidden on every scroll event, so it follows isDataEnd
                // as it changes after each response.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }
                lastItemCount = firstVisibleItem + visibleItemCount;
                this. totalItemCount = totalItemCount;

                // Each scroll event may also auto-start a video in a visible row.
                videoPlayerItemFun(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header and footer report id -1 through the header-wrapping list adapter, so
                // only data rows get past this check.
                if (id != -1) {
                    // Type 0 rows open the discussion detail screen. Other rows are routed by
                    // their source URL, after which a statistic and the click-tracking URL are
                    // reported.
                    if (data.get(position - 1).getType() == 0) {// 讨论文章
                        Intent it = new Intent(getActivity(), NewDiscussDetailActivity.class);
                        it.putExtra("discussion_id", data.get(position - 1).getId());
                        startActivity(it);
                    }else{
                        SchemeCenterActivity.startScheme(getActivity(), data.get(position - 1).getSource_url(), data.get(position - 1).getNeed_login());

                        Util.httpStatistic(data.get(position - 1).getSource_id(), "", "", false, getActivity());

                        Util.httpAdClickFun(data.get(position - 1).getClick_url(), getActivity());
                    }
                }
            }
        });
        listView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {
                // When a row holding the player that is currently playing goes to the scrap heap,
                // all videos are released so playback does not follow the reused view; both the
                // play position and the tag must match.
                CoverEmptyVideo videoPlayer = (CoverEmptyVideo) view.findViewById(R.id.nice_video_player);
                if (videoPlayer != null && videoPlayer.getPlayPosition() == GSYVideoManager.instance().getPlayPosition()) {
                    if (StringUtils.equals((String) view.getTag(), videoPlayer.getPlayTag())) {
                        GSYVideoManager.releaseAllVideos();
                    }
                }
            }
        });
        noDataTV = (TextView) view.findViewById(R.id.noDataTV);
        // Looked up in the hosting activity, not in this fragment's view; setOnClickListener
        // replaces any earlier listener, so the fragment that ran initView last handles the taps.
        add_discuss_btn = getActivity().findViewById(R.id.add_discuss_btn);

        add_discuss_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The creation screen opens only when Util.checkAnony returns true.
                if (Util.checkAnony(getActivity(), getActivity().getIntent(), "立即登录，买车讨论畅所欲言", true)) {
                    Intent intent = new Intent(getActivity(), InitiateDiscussionActivity.class);
                    startActivityForResult(intent, INITIATE_DISCUSSION_REQUESTCODE);
                }
            }
        });
        if (type == 0) {
            add_discuss_btn.setVisibility(View.VISIBLE);
        } else {
            // For type 0 the root padding from the layout is kept; every other type clears it.
            view.setPadding(0, 0, 0, 0);
        }
    }

    /**
     *
     * @param flag 0加载数据  1加载更多
     */
    private void getData(final int flag) {
        // 网络请求url
        String url = "";
        // Types 0 and 1 use the same list endpoint, type 2 uses the mine endpoint, and any other
        // value uses the join endpoint.
        if (type == 0) {
            url = ApiEndpoints.DISCUSS_LIST_URL;
        } else if (type == 1) {
            url = ApiEndpoints.DISCUSS_LIST_URL;
        } else if (type == 2) {
            url = ApiEndpoints.DISCUSS_MINE_URL;
        } else {
            url = ApiEndpoints.DISCUSS_JOIN_URL;
        }
        // 网络请求参数
        Map<String, String> parameter = new HashMap<String, String>();
        parameter.put("limit", String.valueOf(limit));
        // A refresh always asks for page 1. For load-more, types 0 and 1 use the page from the
        // server, while other types derive it from getPage: with 45 rows and a limit of 30,
        // getPage returns 2, so page 3 is requested.
        if (flag != 0) {
            if (type == 0 || type == 1) {
                parameter.put("page", String.valueOf(page + 1));
            } else {
                parameter.put("page", String.valueOf(getPage() + 1));
            }
        } else {
            parameter.put("page", "1");
        }
        // 1 = POST
        GsonRequest<DiscussListBean> gsonRequest = new GsonRequest<DiscussListBean>(getActivity(), Request.Method.POST, url, DiscussListBean.class, new Response.Listener<DiscussListBean>() {

            @Override
            public void onResponse(DiscussListBean arg0) {
                // 设置底部listView底部无数据的标记 isDataEnd
                if (arg0.getData().getList().size() != 0) {
                    // Only read when the list is non-empty, so an empty page keeps the previous
                    // value.
                    lasttime = arg0.getData().getList().get(arg0.getData().getList().size() - 1).getTime();
                }
                // A full page of 30 keeps loading open; 12 rows mark the end. Exactly 30 remaining
                // rows leave isDataEnd false, so the next load-more gets an empty page and sets it
                // to true then.
                if (arg0.getData().getList().size() < limit) {
                    isDataEnd = true;
                } else {
                    isDataEnd = false;
                }
                // Both success paths update the adapter and rewrite the cache after the list is
                // changed.
                if (flag == 0) {
                    data.clear();
                    data.addAll(arg0.getData().getList());
                    refreshSucceed();
                } else {
                    data.addAll(arg0.getData().getList());
                    addMoreSucceed();
                }

                // The banner area is shown only when ad_banner is present and its list is
                // non-empty; adBanner keeps the reference used by loadAdv's listeners.
                if (arg0.getData().getAd_banner() != null) {
                    if(arg0.getData().getAd_banner().getAd_list().size() > 0){
                        banner.setVisibility(View.VISIBLE);
                        img_adv_logo.setVisibility(View.GONE);
                        bannerRL.setVisibility(View.VISIBLE);
                        adBanner = arg0.getData().getAd_banner();
                        loadAdv(adBanner);
                    }else{
                        banner.setVisibility(View.GONE);
                        img_adv_logo.setVisibility(View.GONE);
                        bannerRL.setVisibility(View.GONE);
                    }
                } else {
                    banner.setVisibility(View.GONE);
                    img_adv_logo.setVisibility(View.GONE);
                    bannerRL.setVisibility(View.GONE);
                }

                mDays = arg0.getData().getDays();
                mFirst_time = arg0.getData().isFirst_time();
                // If the fragment is not visible yet, setUserVisibleHint shows the dialog once it
                // becomes visible, using the mDays and mFirst_time stored here.
                if (getUserVisibleHint()) {
                    showDiscussLoginDayDialog();
                }

                // Stored last; addMoreData for types 0 and 1 asks for this value plus one.
                page = arg0.getData().getPage();
            }
        }, new GsonErrorListener(getActivity()) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A failure stops the spinner if it is showing. A load-more failure, or any
                // failure while not refreshing, resets the footer.
                boolean refreshing = mPullToRefreshLayout.isRefreshing();
                if (refreshing) {
                    mPullToRefreshLayout.setRefreshing(false);
                }
                if (!refreshing || flag != 0) {
                    addMoreFailed();
                }
            }
        }, parameter);
        // The tag lets onDestroy cancel every request this instance queued.
        VolleyRequestQueueManager.getInstance().addRequest(getContext(), gsonRequest, sVolleyTag);
    }

    /**
     * 加载更多数据
     */
    private void addMoreData() {
        // Set before the request so the scroll listener cannot start a second load-more;
        // addMoreSucceed and addMoreFailed clear it.
        isMoreingFlag = true;
        mFooterViewProgress.setVisibility(View.VISIBLE);
        mFooterViewText.setEnabled(false);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        getData(1);
    }

    /**
     * 数据序列化存缓存
     */
    private boolean serializable() {
        // Writes, in order, isDataEnd, the data list, the page (types 0 and 1 only) and a trailing
        // true; unSerializable reads the same sequence, so both methods must change together.
        FileOutputStream fos = null;
        ObjectOutputStream os = null;
        try {
            boolean result = false;
            String filename = "";
            if(this.type == 0) {
                filename = "discusslistnew.ser";
            }else if(this.type == 1) {
                filename = "discusslisthot.ser";
            }else if(this.type == 2) {
                filename = "discusslistmine.ser";
            }else if(this.type == 3) {
                filename = "discusslistjoin.ser";
            }
            // Util.removeSerCache is called on the files directory before this type's file is
            // written.
            Util.removeSerCache(getActivity().getFilesDir());
            fos = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
            os = new ObjectOutputStream(fos);
            os.writeBoolean(isDataEnd);
            os.writeObject(data);
            if(type == 0 || type == 1) {
                os.writeInt(page);
            }
            // The trailing boolean is read back and discarded by unSerializable.
            os.writeBoolean(true);
            // Returns true only when the flush and both closes succeed; any exception is printed
            // and gives false, and the finally block closes the streams quietly in either case.
            os.flush();
            os.close();
            fos.close();
            result = true;
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(os);
            closeQuietly(fos);
        }
    }

    /**
     * Ignores null and prints, rather than throws, an IOException, so the finally blocks can call
     * it on streams that may be unopened or already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 反序列化 获取缓存数据
     */
    private boolean unSerializable() {
        FileInputStream fis = null;
        ObjectInputStream oin = null;
        try {
            String filename = "";
            if(this.type == 0) {
                filename = "discusslistnew.ser";
            }else if(this.type == 1) {
                filename = "discusslisthot.ser";
            }else if(this.type == 2) {
                filename = "discusslistmine.ser";
            }else if(this.type == 3) {
                filename = "discusslistjoin.ser";
            }
            // A missing file throws here and the catch returns false, which is the normal case on
            // first launch.
            fis = getActivity().openFileInput(filename);
            oin = new ObjectInputStream(fis);
            isDataEnd = oin.readBoolean();
            // Appends instead of replacing; this is only called once, from onActivityCreated,
            // while data is still empty.
            data.addAll((List<DiscussListBean.DiscussListDataBean>) oin.readObject());
            // 页码只在 type 0/1 时写入缓存
            if(type == 0 || type == 1) {
                // Read only for types 0 and 1, matching what serializable writes.
                page = oin.readInt();
            }
            oin.readBoolean();
            oin.close();
            fis.close();
            boolean result = false;
            // refreshSucceed also notifies the adapter and writes the cache back; an empty cached
            // list returns false and leaves the views unchanged.
            if (data != null && data.size() > 0) {
                refreshSucceed();
                result = true;
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            closeQuietly(oin);
            closeQuietly(fis);
        }
    }

    // 刷新数据
    public void refreshData() {
        // Shows the spinner so that refreshSucceed or the error listener knows a refresh is
        // running and stops it.
        mPullToRefreshLayout.setRefreshing(true);
        getData(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any playing video while the fragment is paused.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Set in onActivityCreated to the class name plus the current time, so each instance cancels
     * only its own requests.
     */
    private String sVolleyTag = "";

    @Override
    public void onDestroy() {
        // Requests are cancelled before the fragment tears down, so no callback for this instance
        // runs afterwards.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
        if (mDiscussListRefreshReceiver != null) {
            ((SosocarApplication) getActivity().getApplication()).getLbm().unregisterReceiver(mDiscussListRefreshReceiver);
        }
        if (mLoginStatusRefreshReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLoginStatusRefreshReceiver);
        }
        // The dialog is dismissed if it is still showing, and the reference is cleared.
        if (mDiscussLoginDayDialog != null) {
            if (mDiscussLoginDayDialog.isShowing()) {
                mDiscussLoginDayDialog.dismiss();
            }
            mDiscussLoginDayDialog = null;
        }
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Stops the spinner and, for a non-empty list, shows the list and footer, hides the empty
     * text, notifies the adapter and saves the cache. For an empty list only the empty text is
     * shown.
     */
    private void refreshSucceed() {
        if (mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshing(false);
        }
        if (data.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            mFooterView.setVisibility(View.VISIBLE);
            noDataTV.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
            serializable();
        } else {
            noDataTV.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the footer to its idle label, reopens load-more by clearing isMoreingFlag, hides the
     * footer at the end of the data, and saves the cache.
     */
    private void addMoreSucceed() {
        adapter.notifyDataSetChanged();
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterViewText.setEnabled(true);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        isMoreingFlag = false;
        if (isDataEnd) {
            mFooterViewLayout.setVisibility(View.GONE);
        } else {
            mFooterViewLayout.setVisibility(View.VISIBLE);
        }
        serializable();
    }

    /**
     * Resets the footer so the text can be tapped to retry, and clears isMoreingFlag; the current
     * list is still written to the cache.
     */
    private void addMoreFailed() {
        mFooterViewProgress.setVisibility(View.GONE);
        mFooterViewText.setEnabled(true);
        mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
        isMoreingFlag = false;
        serializable();
    }

    /**
     * 获取页码
     *
     * @return
     */
    private int getPage() {
        // Rounds the adapter count up to whole pages of limit: 60 gives 2, 61 gives 3, and 0 gives
        // 0.
        int total = adapter.getCount();
        int currentPage = total / limit;
        if (total % limit > 0) {
            currentPage++;
        }
        return currentPage;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before onActivityCreated, but showDiscussLoginDayDialog does nothing then,
        // because mFirst_time stays false until a response arrives.
        if (isVisibleToUser) {
            showDiscussLoginDayDialog();

            // Reports an event named FORUM_LIST_OPEN each time the fragment becomes visible.
            PartnerManager.getInstance().umengEvent(getActivity(), "FORUM_LIST_OPEN");
        }
        if (!isVisibleToUser) {
            // Videos are released whenever the fragment is hidden, so playback stops when the user
            // leaves this page.
            GSYVideoManager.releaseAllVideos();
        }
    }

    /**
     * Acts only while mFirst_time is true and builds the dialog once, reusing the instance until a
     * listener clears it. Confirm, cancel and dismiss each clear the reference, and only dismiss
     * clears mFirst_time.
     */
    private void showDiscussLoginDayDialog() {
        if (mFirst_time) {
            if (mDiscussLoginDayDialog == null) {
                mDiscussLoginDayDialog = new DiscussLoginDayDialog(getActivity(), mDays,
                        SharedPreferencesManager.getInstance().isAnony(getActivity()),
                        new DiscussLoginDayDialog.OnConfirm2ClickListener() {
                            @Override
                            public void onConfirmClickListener() {
                                mDiscussLoginDayDialog = null;

                                Intent intent = new Intent();
                                // The login screen opens only if the user is still anonymous when
                                // confirm is pressed.
                                if (SharedPreferencesManager.getInstance().isAnony(getActivity())) {
                                    intent.setClass(getActivity(), LoginActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }, new DiscussLoginDayDialog.OnCancel2ClickListener() {
                    @Override
                    public void onCancelClickListener() {
                        mDiscussLoginDayDialog = null;
                    }
                }, new DiscussLoginDayDialog.OnDismiss2StateListener() {
                    @Override
                    public void onDismissStateListener(boolean isConfirm) {
                        mDiscussLoginDayDialog = null;
                        mFirst_time = false;
                    }
                });
            }
            mDiscussLoginDayDialog.show();
        }
    }

    private void loadAdv(final AdBanner adBanner){
            //设置banner样式（无指示器）
            banner.setBannerStyle(0);
            // 初始化轮播图
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                // Keeps a repeated selection of the same page from reporting its exposure twice.
                private int lastPosition = -1;
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (lastPosition != position) {
                        lastPosition = position;
                        // Exposures are reported only while the fragment is visible to the user.
                        if (adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty() && getUserVisibleHint()) {
                            AdvInfoBean adBean = adBanner.getAd_list().get(position);
                            if (adBean != null) {
                                Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            //设置图片加载器
            banner.setImageLoader(new GlideImageLoader());
            //设置图片集合
            if (adBanner != null && adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty()) {
                // Images are replaced only for a non-empty ad list; otherwise the previous array
                // stays.
                images = new String[adBanner.getAd_list().size()];
                for (int i = 0; i < adBanner.getAd_list().size(); i++) {
                    images[i] = adBanner.getAd_list().get(i).getImg_url();
                }
                banner.setImages(Arrays.asList(images));
            }

            //设置自动轮播，默认为true
            banner.isAutoPlay(true);
            //设置轮播时间
            if (adBanner.getTime_interval() > 0) {
                banner.setDelayTime(adBanner.getTime_interval());
            } else {
                banner.setDelayTime(3000);
            }
            //设置指示器位置（当banner模式中有指示器时），居中
            banner.setIndicatorGravity(6);
            //banner设置方法全部调用完毕时最后调用
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {

                }
            });
            banner.start();
            // Installed after start(); it maps the banner position to the ad list with position -
            // 1, so position 1 opens the first ad, then reports its statistic and click URL.
            banner.setOnBannerClickListener(new OnBannerClickListener() {
                @Override
                public void OnBannerClick(int position) {
                    if (adBanner.getAd_list() != null && adBanner.getAd_list().size() > 0) {
                        SchemeCenterActivity.startScheme(getActivity(), adBanner.getAd_list().get(position - 1).getSource_url(), adBanner.getAd_list().get(position - 1).isNeed_login());

                        Util.httpStatistic(adBanner.getAd_list().get(position - 1).getSource_id(), "", "", false, getActivity());

                        Util.httpAdClickFun(adBanner.getAd_list().get(position - 1).getClick_url(), getActivity());
                    }
                }
            });

            // Reports the exposure of the first ad as soon as the banner starts, separately from
            // the page-change listener.
            if (adBanner.getAd_list() != null && !adBanner.getAd_list().isEmpty()) {
                AdvInfoBean adBean = adBanner.getAd_list().get(0);
                if (adBean != null) {
                    Util.httpAdExposureFun(adBean.getExposure_url(), getContext());
                }
            }
    }

    /**
     * 列表播放
     *
     * @param listView            列表控件
     * @param firstVisibleItem    当前第一个可见的位置
     * @param visibleItemCount    可见数量
     * @param totalItemCount      总数
     */
    private void videoPlayerItemFun(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scans only when the fragment is visible, stops at the first missing child, and skips
        // rows without a player. It starts at most one video per call.
        if (!getUserVisibleHint()) {
            return;
        }
        for (int i = 0; i < visibleItemCount; i++) {
            View itemView = listView.getChildAt(i);
            if (itemView == null) {
                return;
            }
            CoverEmptyVideo videoPlayer = (CoverEmptyVideo) itemView.findViewById(R.id.nice_video_player);
            if (videoPlayer == null) {
                continue;
            }


            // The simple class name is checked before the cast, so the cast runs only for
            // HomeActivity. Playback starts only on the discuss tab, with the activity on top and
            // Wi-Fi enabled.
            if (StringUtils.equals(getActivity().getClass().getSimpleName(), "HomeActivity") && ((HomeActivity) getActivity()).getIndex() == HomeActivity.INDEX_DISCUSS && Util.isTopActivity(getActivity()) && Util.isWifiEnable(getActivity())) {//首页处于讨论
                if (!GSYVideoManager.instance().isPlaying()) {
                    // A player whose tag equals the one already known to the manager is not
                    // restarted.
                    if (!StringUtils.equals(GSYVideoManager.instance().getPlayTag(), videoPlayer.getPlayTag())) {
                        videoPlayer.startPlayLogic();
                        break;
                    }
                }
            }
        }
    }

    //接收广播刷新本activity数据
    class DiscussListRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            // The handler is created in onActivityCreated, so a broadcast that arrives before then
            // is ignored.
            if (handler != null) {
                handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
            }
        }
    }
}
