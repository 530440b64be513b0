/*
 * Shows a topic's news feed in a ListView under an inflated header, and when type is "1" switches
 * to a series layout with a car series card, a hint banner and ask-price buttons. onCreate binds
 * the views, wires the clicks and posts a refresh message; the Handler turns that into
 * getDataFromServer(0), whose response fills the header, subscription and push state, share data
 * and the list, while getDataFromServer(1) appends the next page. Subscribe, unsubscribe and push
 * requests update the shared fields is_like, is_push and serverSubID, and the first two send a
 * list-change broadcast that RefreshReceiver also listens for. Scrolling fades the toolbar and
 * starts visible videos, and every Volley request carries sVolleyTag so onDestroy can cancel them
 * all.
 */
package cn.com.nordedor.autoexpert.news;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SchemeCenterActivity;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.adapter.ThemeDetailAdapter;
import cn.com.nordedor.autoexpert.beans.MyFollowBean;
import cn.com.nordedor.autoexpert.beans.SubscribeEditPushBean;
import cn.com.nordedor.autoexpert.beans.SubscribeOperateBean;
import cn.com.nordedor.autoexpert.choosecar.AskPriceActivity;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.ScreenExtUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.MySwipeRefreshLayout;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.CoverEmptyVideo;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.bumptech.glide.Glide;
import com.shuyu.gsyvideoplayer.GSYVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 主题详情页面
 */
public class ThemeDetailActivity extends BaseFragmentActivity {
    private static final String LOGTAG = "ThemeDetailActivity:";
    /**
     * Set once in onCreate to the class name plus the current time, so each instance's requests
     * can be cancelled together in onDestroy.
     */
    private String sVolleyTag = "";
    public static final String INTENT_KEY_SERIES_ID = "series_id";
    public static final String INTENT_KEY_TYPE = "type";
    private ThemeDetailAdapter adapter;
    private LinearLayout mFooterView = null;

    private RelativeLayout mFooterViewLayout = null;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText, end_text_tv;
    private View mFooterViewEndTextLayout;
    private ListView mListView;
    private List<MyFollowBean.MyFollowItem> dataList = new ArrayList<>();
    /**
     * Page size for deciding the end of data: any page with fewer items than this ends paging,
     * e.g. 7 items marks the end, while 20 leaves load-more open.
     */
    private int limit = 20;
    /**
     * Starts true so the footer stays hidden until the first response shows a full page.
     */
    private boolean isDataEnd = true;
    /**
     * Last page number the server reported; load-more asks for this plus one, and a refresh leaves
     * it to the response.
     */
    private int page = 1;
    private MySwipeRefreshLayout mPullToRefreshLayout;

    private ImageView img_theme_bg;

    /**
     * True while a list request is in flight; pull-to-refresh, the footer click and the scroll
     * listener check it to avoid overlapping loads, and both callbacks of getDataFromServer clear
     * it.
     */
    private boolean isConnectingFlag = false;

    /**
     * The value "1" switches the screen to the series layout, adds series_id to requests and turns
     * off the scroll-driven toolbar fade.
     */
    private String type;
    private String sub_id;
    private String seriesId;

    private String shareUrl, shareTitle, shareDesc;
    /**
     * Current subscription state; the response and the two subscription calls set it, and the
     * subscribe buttons read it to choose between delSubFun and addSubFun.
     */
    private boolean is_like;
    /**
     * Subscription id sent as "id" by delSubFun and submitPushSetting; taken from the list
     * response or from the subscribe and unsubscribe responses.
     */
    private String serverSubID = "";
    private Handler handler;
    private static final int HANDLER_MESSAGE_REFRESH_DATA = 1003;
    private RefreshReceiver mRefreshReceiver = null;
    /**
     * 1 when push is on, otherwise 0; push_switch is always set to match it after it changes.
     */
    private int is_push;
    private Switch push_switch;
    private View rl_push;
    private AlertDialog mOpenPushSettingDialog = null;
    private String mModelId;
    private TextView txtv_info, txtv_title, txt_toolbar_title;
    /**
     * Scroll distance in pixels over which the toolbar fades in; see onCreate for how it is
     * derived.
     */
    private int height;

    private View toolbar_rl;
    private View command_ll;

    private ImageView img_back_white;
    private View header_root_ll;
    private View share_view;

    private LinearLayout subscribe_ll;
    private TextView subTV;
    private View subIcon;

    private View title_subscribe_ll;
    private TextView title_sub_tv;
    private View title_sub_icon;
    private View toolbar_divider;
    private View ll_head;

    private View series_info_ll;
    private ImageView car_logo_iv;
    private TextView series_name_tv;
    private TextView series_price_tv;
    private View series_subscribe_ll;
    private View series_sub_icon;
    private TextView series_sub_tv;
    private View askprice_tv;
    private View bottom_ll;
    private View bottom_share_tv;
    private View bottom_askprice_tv;
    private View noDataView;
    private View noDataIcon;
    private TextView noDataTV;
    private View listRootLL;
    private View hintLL;
    private TextView subHintTV;
    /**
     * Text for the hint banner, taken from the series subtype on a page-1 load.
     */
    private String mTitleNames;
    /**
     * Makes the hint banner show at most once per activity instance, even though every page-1 load
     * in series mode posts HANDLER_HINT_SHOW.
     */
    private boolean isHintShowed = false;
    private static final int HANDLER_HINT_SHOW = 1004;
    private static final int HANDLER_HINT_CLOSE = 1005;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Unique per instance, so cancelling by this tag in onDestroy leaves requests of other
        // screens alone.
        sVolleyTag = getClass().getName() + Util.getCurTimeLong();
        setContentView(R.layout.theme_detail_layout);
        setTitle("");
        sub_id = getIntent().getStringExtra("sub_id");
        type = getIntent().getStringExtra("type");
        seriesId = getIntent().getStringExtra("series_id");
        // Each size is converted separately and then subtracted; e.g. at 2 px per dp this gives
        // 320 − 90 = 230 px of fade distance.
        height = ScreenExtUtils.dpToPxInt(this, 160) - ScreenExtUtils.dpToPxInt(this, 45);
        img_back_white = (ImageView) findViewById(R.id.img_back_white);
        img_back_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        noDataView = findViewById(R.id.no_data_ll);
        noDataIcon = findViewById(R.id.no_data_view);
        noDataTV = (TextView) findViewById(R.id.no_data_tv);
        listRootLL = findViewById(R.id.list_root_ll);
        hintLL = findViewById(R.id.hint_ll);
        subHintTV = (TextView) findViewById(R.id.sub_hint_tv);

        bottom_ll = findViewById(R.id.bottom_ll);
        bottom_share_tv = findViewById(R.id.bottom_share_tv);
        bottom_share_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享点击
                shareFun();
            }
        });
        bottom_askprice_tv = findViewById(R.id.bottom_askprice_tv);
        bottom_askprice_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 询最低价
                askPriceFun();
            }
        });

        // The header is inflated, not found in the activity layout, so its views must be looked up
        // on ll_head before it is added to the list.
        ll_head = View.inflate(this, R.layout.theme_detail_head, null);
        header_root_ll = ll_head.findViewById(R.id.header_root_ll);
        subTV = (TextView) ll_head.findViewById(R.id.sub_tv);
        subIcon = ll_head.findViewById(R.id.sub_icon);

        txtv_info = (TextView) ll_head.findViewById(R.id.txtv_info);
        txtv_title = (TextView) ll_head.findViewById(R.id.txtv_title);
        rl_push = ll_head.findViewById(R.id.rl_push);
        push_switch = (Switch) ll_head.findViewById(R.id.push_switch);
        subscribe_ll = (LinearLayout) ll_head.findViewById(R.id.subscribe_ll);

        img_theme_bg = (ImageView) ll_head.findViewById(R.id.img_theme_bg);

        series_info_ll = ll_head.findViewById(R.id.series_info_ll);
        car_logo_iv = (ImageView) ll_head.findViewById(R.id.car_logo_iv);
        askprice_tv = ll_head.findViewById(R.id.askprice_tv);
        askprice_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 询最低价
                askPriceFun();
            }
        });
        series_subscribe_ll = ll_head.findViewById(R.id.series_subscribe_ll);
        // Same guard as the other subscribe buttons: anonymous users are sent to login, others
        // toggle the subscription based on is_like.
        series_subscribe_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesManager.getInstance().isAnony(ThemeDetailActivity.this)) {
                    Intent intent = new Intent(ThemeDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (is_like) {
                        delSubFun();
                    } else {
                        addSubFun();
                    }
                }
            }
        });
        series_sub_icon = ll_head.findViewById(R.id.series_sub_icon);
        series_sub_tv = (TextView) ll_head.findViewById(R.id.series_sub_tv);
        series_name_tv = (TextView) ll_head.findViewById(R.id.series_name_tv);
        series_price_tv = (TextView) ll_head.findViewById(R.id.series_price_tv);
        // Switching push off is always allowed; switching it on needs notifications enabled as
        // reported by PermissionUtils, otherwise a dialog offers the app settings instead.
        rl_push.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (push_switch.isChecked() || PermissionUtils.isNotificationEnable(ThemeDetailActivity.this)) {
                    // performClick flips the switch first, so the new checked state is read back
                    // into is_push before the request is sent.
                    push_switch.performClick();
                    if (push_switch.isChecked()) {
                        is_push = 1;
                    } else {
                        is_push = 0;
                    }
                    submitPushSetting();
                } else {
                    showOpenPushSettingDialog();
                }

            }
        });
        // Subscribe button of the topic header; the toolbar and series buttons below run the same
        // login check and toggle.
        subscribe_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesManager.getInstance().isAnony(ThemeDetailActivity.this)) {
                    Intent intent = new Intent(ThemeDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (is_like) {
                        delSubFun();
                    } else {
                        addSubFun();
                    }
                }
            }
        });

        mListView = (ListView) findViewById(R.id.listview);

        toolbar_rl = findViewById(R.id.toolbar_rl);
        command_ll = findViewById(R.id.command_ll);

        share_view = findViewById(R.id.share_view);
        share_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 分享点击
                shareFun();
            }
        });

        txt_toolbar_title = (TextView) findViewById(R.id.txt_toolbar_title);

        title_subscribe_ll = findViewById(R.id.title_subscribe_ll);
        title_subscribe_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedPreferencesManager.getInstance().isAnony(ThemeDetailActivity.this)) {
                    Intent intent = new Intent(ThemeDetailActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    if (is_like) {
                        delSubFun();
                    } else {
                        addSubFun();
                    }
                }

            }
        });
        title_sub_icon = findViewById(R.id.title_sub_icon);
        title_sub_tv = (TextView) findViewById(R.id.title_sub_tv);
        toolbar_divider = findViewById(R.id.toolbar_divider);
        mPullToRefreshLayout = (MySwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        mPullToRefreshLayout.setColorSchemeResources(R.color.yellow_color_main3);
        // A pull during an active load is ignored and only the spinner is stopped, so the running
        // request's result is kept.
        mPullToRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                if (!isConnectingFlag) {
                    getDataFromServer(0);
                } else {
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }

                }
            }
        });
        // Footer row that shows loading progress and a tappable "load more" label; it stays hidden
        // until a page shows that more data exists.
        mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        mFooterViewEndTextLayout = mFooterView.findViewById(R.id.end_text_layout);
        end_text_tv = (TextView) mFooterView.findViewById(R.id.end_text_tv);
        // Manual load-more fallback for when the scroll listener has not triggered one.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });

        mListView.addHeaderView(ll_head);
        mListView.addFooterView(mFooterView);
        adapter = new ThemeDetailAdapter(this, dataList);

        mListView.setAdapter(adapter);

        // Loads the next page when scrolling stops with the last adapter row visible and more data
        // remains; the counts include the header and footer rows.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (!isDataEnd) {
                        // lastItemCount equals totalItemCount only when the final row, the footer,
                        // is on screen.
                        if ((lastItemCount == totalItemCount)) {
                            if (!isConnectingFlag) {
                                addMoreData();
                            }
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
                // In series mode the toolbar stays opaque, so only the topic layout fades it with
                // the scroll offset.
                if (!StringUtils.equals("1", type)) {
                    int scrollY = getScrollY();
                    setActionBarAndCommands(scrollY);
                }
                videoPlayerItemFun(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header and footer rows report id -1; any other id is used as an index into
                // dataList, which depends on the adapter returning the list position as the item
                // id.
                if (id != -1) {
                    MyFollowBean.MyFollowItem itemBean = dataList.get((int) id);
                    // Items of types 8, 9 and 10 are opened through SchemeCenterActivity and also
                    // send statistics and a click report; every other type opens a web view detail
                    // screen.
                    if (8 == itemBean.getType() || 9 == itemBean.getType() || 10 == itemBean.getType()) {
                        SchemeCenterActivity.startScheme(ThemeDetailActivity.this, itemBean.getSource_url(),itemBean.getNeed_login());
                        // 增加统计
                        Util.httpStatistic(itemBean.getSource_id(), "", "", false, ThemeDetailActivity.this);
                        Util.httpAdClickFun(itemBean.getClick_url(), ThemeDetailActivity.this);
                    } else {
                        Intent it;
                        if (!itemBean.getDetail().isThird()) {
                            it = new Intent(ThemeDetailActivity.this, InformationDetailWebViewActivity.class);
                        } else {
                            it = new Intent(ThemeDetailActivity.this, OutsideNewsDetailWebViewActivity.class);
                            // For third-party items this share URL is overwritten further down
                            // when the item carries its own share data.
                            it.putExtra("shareUrl", itemBean.getDetail().getThirdUrl());

                        }

                        it.putExtra("title", "资讯详情");
                        it.putExtra("url", itemBean.getDetail().getDetail_url());
                        it.putExtra("newID", itemBean.getDetail().getDetail_id());

                        // Prefers the item's own share data; without it the title, description and
                        // picture come from the detail and no share URL is added for in-app items.
                        if (itemBean.getShare() != null) {
                            it.putExtra("shareTitle", itemBean.getShare().getTitle());
                            it.putExtra("shareUrl", itemBean.getShare().getUrl());
                            it.putExtra("content", itemBean.getShare().getDesc());

                        } else {
                            it.putExtra("shareTitle", itemBean.getDetail().getTitle());
                            it.putExtra("content", itemBean.getDetail().getDesc());
                            it.putExtra("img_url", itemBean.getDetail().getPic().getSrc());
                        }
                        it.putExtra("share_flg", true);
                        it.putExtra("share_type", 127);
                        startActivity(it);
                    }

                }
            }
        });
        // Series mode: the topic header is hidden, the toolbar is drawn opaque with dark icons
        // from the start, and the list gets a 45 dp top margin so it starts below the toolbar.
        if (StringUtils.equals("1", type)) {
            txt_toolbar_title.setText("");
            header_root_ll.setVisibility(View.GONE);
            txt_toolbar_title.setTextColor(Color.argb(255, 51, 51, 51));
            toolbar_rl.setBackgroundColor(Color.argb(255, 255, 255, 255));
            img_back_white.setBackground(getResources().getDrawable(R.drawable.ic_action_homeasup));
            share_view.setBackground(getResources().getDrawable(R.drawable.ic_information_share));
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) listRootLL.getLayoutParams();
            int top = ScreenExtUtils.dpToPxInt(this, 45);
            lp.setMargins(0, top, 0, 0);
            listRootLL.setLayoutParams(lp);
            toolbar_divider.setVisibility(View.VISIBLE);

            noDataIcon.setVisibility(View.VISIBLE);
            noDataTV.setText("很抱歉，没有找到相关的车系资讯");
            command_ll.setVisibility(View.GONE);
        }
        // When a row holding the currently playing video is recycled, all playback is released so
        // audio does not continue from a view that has left the screen.
        mListView.setRecyclerListener(new AbsListView.RecyclerListener() {
            @Override
            public void onMovedToScrapHeap(View view) {

                CoverEmptyVideo videoPlayer = (CoverEmptyVideo) view.findViewById(R.id.nice_video_player);
                 // The row's tag must equal the player's play tag as well as the play position, so
                 // a recycled row showing another item does not stop playback.
                 if (videoPlayer != null && videoPlayer.getPlayPosition() == GSYVideoManager.instance().getPlayPosition() && StringUtils.equals((String) view.getTag(), videoPlayer.getPlayTag())) {
                    GSYVideoManager.releaseAllVideos();
                }
            }
        });
        // Loads, refreshes and the hint banner all run through this handler; onDestroy clears its
        // queue and nulls it so late messages and broadcasts stop.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_REFRESH_DATA:

                        // Shows the spinner before loading; unlike the pull gesture, this path
                        // does not check isConnectingFlag.
                        mPullToRefreshLayout.setRefreshing(true);
                        getDataFromServer(0);

                        break;
                    case HANDLER_HINT_SHOW:
                        // The banner appears only once and only with non-blank text, then closes
                        // after 3000 ms.
                        if (!isHintShowed && StringUtils.isNotBlank(mTitleNames)) {
                            hintLL.setVisibility(View.VISIBLE);
                            subHintTV.setText(mTitleNames);
                            handler.sendEmptyMessageDelayed(HANDLER_HINT_CLOSE, 3000);
                            isHintShowed = true;
                        }
                        break;
                    case HANDLER_HINT_CLOSE:
                        hintLL.setVisibility(View.GONE);
                        break;

                }
            }
        };

        // The first load goes through the handler so it shows the refresh spinner like a manual
        // pull.
        handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);

        mRefreshReceiver = new RefreshReceiver();
        SosocarApplication application = (SosocarApplication) getApplication();
        // Listens on the application's local broadcast manager for subscription list changes; the
        // receiver is unregistered in onDestroy.
        IntentFilter ift = new IntentFilter("broadcast_subscribe_list_change_boradcast");
        ((SosocarApplication) getApplication()).getLbm().registerReceiver(mRefreshReceiver, ift);
    }

    /**
     * Puts the footer into its loading state and disables the label so it can't be tapped twice
     * before requesting the next page.
     */
    private void addMoreData() {

        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(1);

        }

    }

    /**
     * Sends the push flag already written to is_push; on success only the loading view is closed,
     * because the switch already shows the new state.
     */
    private void submitPushSetting() {
        showLoadingView(false);
        String url = ApiEndpoints.NEWS_EDIT_USER_PUSH_URL;
        Map<String, String> parameter = new HashMap<>();
        parameter.put("id", serverSubID);
        parameter.put("is_push", String.valueOf(is_push));
        GsonRequest<SubscribeEditPushBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url, SubscribeEditPushBean.class,
                new Response.Listener<SubscribeEditPushBean>() {
                    @Override
                    public void onResponse(SubscribeEditPushBean bean) {
                        dismissLoadingView();

                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // On failure is_push is flipped back and the switch reset, e.g. a failed switch-on
                // from 0 to 1 returns both to 0.
                if (1 == is_push) {
                    is_push = 0;
                } else {
                    is_push = 1;
                }
                if (is_push == 1) {
                    push_switch.setChecked(true);
                } else {
                    push_switch.setChecked(false);
                }
                dismissLoadingView();
            }
        }, parameter);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Unsubscribes using serverSubID; on success the buttons return to their subscribe look, push
     * is forced off and the push row is hidden in the topic layout.
     */
    private void delSubFun() {
        showLoadingView(false);
        String url = ApiEndpoints.NEWS_DEL_SUB_URL;
        Map<String, String> parameter = new HashMap<>();
        parameter.put("id", serverSubID);
        GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url, SubscribeOperateBean.class,
                new Response.Listener<SubscribeOperateBean>() {
                    @Override
                    public void onResponse(SubscribeOperateBean bean) {
                        if (StringUtils.equals("1", type)) {
                            title_sub_icon.setVisibility(View.VISIBLE);
                            title_sub_tv.setText("订阅");

                            series_sub_icon.setVisibility(View.VISIBLE);
                            series_sub_tv.setText("订阅");
                            series_subscribe_ll.setBackgroundResource(R.drawable.yellow_btn2_storke_corners_bg_n);
                        } else {
                            subIcon.setVisibility(View.VISIBLE);
                            subTV.setText("订阅");
                            subTV.setTextColor(getResources().getColor(R.color.yellow_color_btn2_word));
                            subscribe_ll.setBackgroundResource(R.drawable.yellow_btn2_storke_corners_16dp_bg_n);
                            rl_push.setVisibility(View.GONE);
                        }
                        // The unsubscribe response supplies the id the next request will use.
                        serverSubID = bean.getData().getSubId();
                        is_like = false;
                        is_push = 0;
                        if (is_push == 1) {
                            push_switch.setChecked(true);
                        } else {
                            push_switch.setChecked(false);
                        }
                        SosocarApplication application = (SosocarApplication) getApplication();
                        // The sender is tagged with LOGTAG, so this activity's own RefreshReceiver
                        // skips the event and does not reload.
                        Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
                        intent.putExtra("from", LOGTAG);
                        ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                dismissLoadingView();
            }
        }, parameter

        );
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * Subscribes to sub_id; in series mode series_id is added and push starts on, in the topic
     * layout push starts off.
     */
    private void addSubFun() {
        showLoadingView(false);
        String url = ApiEndpoints.NEWS_ADD_SUB_URL;
        Map<String, String> parameter = new HashMap<>();
        parameter.put("type", type);
        if (StringUtils.equals("1", type)) {
            parameter.put("series_id", seriesId);
            parameter.put("is_push", "1");
        } else {
            parameter.put("is_push", "0");
        }

        parameter.put("sub_type_id", sub_id);

        GsonRequest<SubscribeOperateBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url, SubscribeOperateBean.class,
                new Response.Listener<SubscribeOperateBean>() {
                    @Override
                    public void onResponse(SubscribeOperateBean bean) {
                        if (StringUtils.equals("1", type)) {
                            title_sub_icon.setVisibility(View.GONE);
                            title_sub_tv.setText("点击取消");

                            series_sub_icon.setVisibility(View.GONE);
                            series_sub_tv.setText("取消订阅");
                            series_subscribe_ll.setBackgroundResource(R.drawable.white_btn_stroke_brown_bg_n);
                        } else {
                            subIcon.setVisibility(View.GONE);
                            subTV.setText("点击取消");
                            subTV.setTextColor(getResources().getColor(R.color.white));
                            subscribe_ll.setBackgroundResource(R.drawable.gray_btn2_corners_16dp_bg_n);
                            rl_push.setVisibility(View.VISIBLE);
                        }
                        // The id from the subscribe response is kept so a later unsubscribe or
                        // push change refers to this subscription.
                        serverSubID = bean.getData().getSubId();
                        is_like = true;
                        // Matches the is_push value sent in the request, so the switch agrees with
                        // the server without another load.
                        if (StringUtils.equals("1", type)) {
                            is_push = 1;
                        } else {
                            is_push = 0;
                        }

                        if (is_push == 1) {
                            push_switch.setChecked(true);
                        } else {
                            push_switch.setChecked(false);
                        }
                        SosocarApplication application = (SosocarApplication) getApplication();
                        Intent intent = new Intent("broadcast_subscribe_list_change_boradcast");
                        intent.putExtra("from", LOGTAG);
                        ((SosocarApplication) getApplication()).getLbm().sendBroadcast(intent);
                        dismissLoadingView();
                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {

                dismissLoadingView();
            }
        }, parameter

        );
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * action_type 0 reloads page 1 and replaces the list; any other value requests page + 1 and
     * appends. Both callbacks clear isConnectingFlag and restore the spinner or footer.
     */
    private void getDataFromServer(final int action_type) {

        isConnectingFlag = true;
        String url = ApiEndpoints.THEME_DETAIL_NEWS_LIST;
        Map<String, String> parameter = new HashMap<>();
        parameter.put("type", type);
        if (StringUtils.equals("1", type)) {
            parameter.put("series_id", seriesId);
        }
        parameter.put("sub_type", sub_id);
        if (action_type == 0) {
            parameter.put("page", "1");
        } else {
            // E.g. after page 1 was loaded, page is 1 and this sends "2"; the response's page then
            // becomes the new base.
            parameter.put("page", "" + (page + 1));
        }
        GsonRequest<MyFollowBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url, MyFollowBean.class, new Response.Listener<MyFollowBean>() {
            @Override
            public void onResponse(MyFollowBean baseBean) {

                // Header, subscription, push and share state are updated only when the response
                // carries both data and subtype; otherwise they keep their previous values.
                if (baseBean.getData() != null && baseBean.getData().getSubtype() != null) {
                    page = baseBean.getData().getPage();
                    txtv_title.setText(baseBean.getData().getSubtype().getTitle());
                    txtv_info.setText(baseBean.getData().getSubtype().getDesc());
                    is_like = baseBean.getData().getSubtype().getStatus();
                    String path = baseBean.getData().getSubtype().getPic();
                    // Each load replaces the header background; the gray placeholder shows until
                    // the image arrives.
                    Glide.with(ThemeDetailActivity.this).load(path).asBitmap().placeholder(R.color.gray_color5).dontAnimate().into(img_theme_bg);
                    if (StringUtils.equals("1", type)) {
                        if (is_like) {
                            title_sub_icon.setVisibility(View.GONE);
                            title_sub_tv.setText("点击取消");

                            series_sub_icon.setVisibility(View.GONE);
                            series_sub_tv.setText("取消订阅");
                            series_subscribe_ll.setBackgroundResource(R.drawable.white_btn_stroke_brown_bg_n);
                        } else {
                            title_sub_icon.setVisibility(View.VISIBLE);
                            title_sub_tv.setText("订阅");

                            series_sub_icon.setVisibility(View.VISIBLE);
                            series_sub_tv.setText("订阅");
                            series_subscribe_ll.setBackgroundResource(R.drawable.yellow_btn2_storke_corners_bg_n);
                        }
                    } else {
                        txt_toolbar_title.setText(baseBean.getData().getSubtype().getTitle());
                        if (is_like) {
                            subIcon.setVisibility(View.GONE);
                            subTV.setText("点击取消");
                            subTV.setTextColor(getResources().getColor(R.color.white));
                            subscribe_ll.setBackgroundResource(R.drawable.gray_btn2_corners_16dp_bg_n);
                            rl_push.setVisibility(View.VISIBLE);
                        } else {
                            subIcon.setVisibility(View.VISIBLE);
                            subTV.setText("订阅");
                            subTV.setTextColor(getResources().getColor(R.color.yellow_color_btn2_word));
                            subscribe_ll.setBackgroundResource(R.drawable.yellow_btn2_storke_corners_16dp_bg_n);
                            rl_push.setVisibility(View.GONE);
                        }
                        subscribe_ll.setVisibility(View.VISIBLE);
                    }

                    // Push state and subscription id are always read from the subtype here,
                    // overwriting what earlier subscribe calls set.
                    is_push = baseBean.getData().getSubtype().getIs_push();
                    serverSubID = String.valueOf(baseBean.getData().getSubtype().getSub_id());
                    if (is_push == 1) {
                        push_switch.setChecked(true);
                    } else {
                        push_switch.setChecked(false);
                    }
                    // Share buttons appear only with a non-blank share URL, which is also the
                    // condition shareFun checks.
                    if (baseBean.getData().getShare() != null && StringUtils.isNotBlank(baseBean.getData().getShare().getUrl())) {
                        shareUrl = baseBean.getData().getShare().getUrl();
                        shareTitle = baseBean.getData().getShare().getTitle();
                        shareDesc = baseBean.getData().getShare().getDesc();
                        share_view.setVisibility(View.VISIBLE);
                        bottom_share_tv.setVisibility(View.VISIBLE);
                    } else {
                        share_view.setVisibility(View.GONE);
                        bottom_share_tv.setVisibility(View.GONE);
                    }
                    if (StringUtils.equals("1", type)) {
                        // A sub_id of "0" shows ask-price in the series card instead of the
                        // subscribe button and leaves the toolbar subscribe button alone.
                        if (!StringUtils.equals("0", sub_id)) {
                            title_subscribe_ll.setVisibility(View.VISIBLE);
                            askprice_tv.setVisibility(View.GONE);
                            series_subscribe_ll.setVisibility(View.VISIBLE);
                        } else {
                            askprice_tv.setVisibility(View.VISIBLE);
                            series_subscribe_ll.setVisibility(View.GONE);
                        }
                    }

                }

                if (action_type == 0) {
                    // A refresh replaces the list; an empty or missing flow list shows the no-data
                    // view and marks the end of data.
                    dataList.clear();
                    if (baseBean != null && baseBean.getData() != null && baseBean.getData().getFlows() != null) dataList.addAll(baseBean.getData().getFlows());
                    if (dataList.size() < limit) {
                        isDataEnd = true;
                    } else {
                        isDataEnd = false;
                    }
                    if (dataList.isEmpty()) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                    }

                } else {
                    // Load-more appends; an empty or missing page ends paging, and a page shorter
                    // than limit ends it after adding its items.
                    List<MyFollowBean.MyFollowItem> result = baseBean.getData().getFlows();

                    if (result != null && !result.isEmpty()) {

                        dataList.addAll(result);
                        if (result.size() < limit) {
                            isDataEnd = true;
                        } else {
                            isDataEnd = false;
                        }
                    } else {
                        isDataEnd = true;
                    }
                }

                // Both branches reset the loading state and set the footer from isDataEnd;
                // load-more also puts the footer label back to its idle text.
                if (action_type == 0) {

                    adapter.notifyDataSetChanged();
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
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
                if (action_type == 0) {
                    // The series card, bottom bar and hint banner are filled only on a page-1 load
                    // in series mode whose response includes series data.
                    if (StringUtils.equals("1", type) && baseBean.getData() != null && baseBean.getData().getSubtype() != null && baseBean.getData().getSeries() != null) {

                        mTitleNames = baseBean.getData().getSubtype().getTitleNames();
                        handler.sendEmptyMessage(HANDLER_HINT_SHOW);
                        bottom_ll.setVisibility(View.VISIBLE);
                        txt_toolbar_title.setText(baseBean.getData().getSeries().getTitle());
                        series_name_tv.setText(baseBean.getData().getSeries().getName());
                        series_price_tv.setText(baseBean.getData().getSeries().getDealerPrice());
                        mModelId = baseBean.getData().getSeries().getModelId();
                        Glide.with(ThemeDetailActivity.this).load(baseBean.getData().getSeries().getPic()).placeholder(R.drawable.default_car_logo_l).dontAnimate().into(car_logo_iv);
                        series_info_ll.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, new GsonErrorListener(this) {
            // Failures keep the current list; only the loading state of the matching request kind
            // is reset, and the refresh spinner is stopped in both cases.
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                if (action_type == 0) {
                    if (mPullToRefreshLayout.isRefreshing()) {
                        mPullToRefreshLayout.setRefreshing(false);
                    }
                    isConnectingFlag = false;
                } else {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    isConnectingFlag = false;
                }

                if (mPullToRefreshLayout.isRefreshing()) {
                    mPullToRefreshLayout.setRefreshing(false);
                }

            }
        }, parameter

        );
        VolleyRequestQueueManager.getInstance().addRequest(this,gsonRequest,sVolleyTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses video playback while the activity is not in the foreground.
        GSYVideoManager.onPause();
    }

    @Override
    public void onResume() {

        super.onResume();

    }

    @Override
    public void onDestroy() {
        // Cancels pending requests first, so their callbacks don't update views of a destroyed
        // activity.
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);

        if (handler != null) {
            // Removes pending refresh and hint messages, and the null handler makes
            // RefreshReceiver ignore any later broadcasts.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (mRefreshReceiver != null) {
            ((SosocarApplication) getApplication()).getLbm().unregisterReceiver(mRefreshReceiver);
        }
        super.onDestroy();
        // Releases any video still held after the activity is torn down.
        GSYVideoManager.releaseAllVideos();
    }

    /**
     * Reloads page 1 when another sender reports a subscription list change; events whose "from"
     * extra equals LOGTAG, as sent by delSubFun and addSubFun here, are skipped.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (handler != null && !StringUtils.equals(LOGTAG, intent.getStringExtra("from"))) {
                handler.sendEmptyMessage(HANDLER_MESSAGE_REFRESH_DATA);
            }
        }

    }

    /**
     * The dialog is built once and reused; confirm opens this app's details page in system
     * settings so notifications can be turned on there.
     */
    private void showOpenPushSettingDialog() {
        if (mOpenPushSettingDialog == null) {
            View openPushSettingDialogView = View.inflate(this, R.layout.open_push_setting_dialog_layout, null);
            View cancelView = openPushSettingDialogView.findViewById(R.id.cancel_tv);
            View confirmView = openPushSettingDialogView.findViewById(R.id.confirm_tv);

            cancelView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    if (mOpenPushSettingDialog.isShowing()) {
                        mOpenPushSettingDialog.dismiss();
                    }
                }
            });

            confirmView.setOnClickListener(new View.OnClickListener() {
                public void onClick(final View v) {
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    if (mOpenPushSettingDialog.isShowing()) {
                        mOpenPushSettingDialog.dismiss();
                    }
                }
            });
            mOpenPushSettingDialog = new AlertDialog.Builder(this).setView(openPushSettingDialogView).create();
        }
        mOpenPushSettingDialog.show();
    }

    /**
     * Returns the header's top offset while the header is the first visible row, a value of zero
     * or less as it scrolls up; once it has scrolled past, -65535 is returned so the toolbar is
     * treated as fully scrolled. An empty list gives 0.
     */
    private int getScrollY() {
        int scrollY = 0;
        View c = mListView.getChildAt(0);
        if (c != null) {
            int firstVisiblePosition = mListView.getFirstVisiblePosition();
            if (1 > firstVisiblePosition) {
                scrollY = c.getTop();
            } else {
                scrollY = -65535;

            }
        }
        return scrollY;
    }

    /**
     * Maps the scroll offset to toolbar opacity: 0 gives a transparent toolbar with white icons,
     * beyond height a white toolbar with dark icons, and in between a linear fade.
     */
    private void setActionBarAndCommands(int scrollY) {

        int y = Math.abs(scrollY);
        if (y <= 0) {
            txt_toolbar_title.setTextColor(Color.argb(0, 51, 51, 51));
            toolbar_rl.setBackgroundColor(Color.argb(0, 0, 0, 0));
            img_back_white.setBackground(getResources().getDrawable(R.drawable.ic_action_homeasup_white));
            share_view.setBackground(getResources().getDrawable(R.drawable.ic_information_share_transparent));
            img_back_white.setAlpha(1.0f);

        } else if (y > 0 && y <= height) {

            // E.g. with height 230 and y 115, scale is 0.5 and alpha 127.5, cast to 127 for the
            // title and background.
            float scale = (float) y / height;
            float alpha = (255 * scale);
            txt_toolbar_title.setTextColor(Color.argb((int) alpha, 51, 51, 51));
            toolbar_rl.setBackgroundColor(Color.argb((int) alpha, 255, 255, 255));
            img_back_white.setAlpha(scale);
        } else {

            txt_toolbar_title.setTextColor(Color.argb(255, 51, 51, 51));
            toolbar_rl.setBackgroundColor(Color.argb(255, 255, 255, 255));
            img_back_white.setBackground(getResources().getDrawable(R.drawable.ic_action_homeasup));
            share_view.setBackground(getResources().getDrawable(R.drawable.ic_information_share));
            img_back_white.setAlpha(1.0f);
        }
    }

    /**
     * Does nothing until a response has supplied a non-blank share URL.
     */
    private void shareFun() {
        if (StringUtils.isNotBlank(shareUrl)) {
            ShareDialog shareDialog = new ShareDialog(ThemeDetailActivity.this);
            shareDialog.setShareContent(shareUrl, "", shareDesc, shareTitle);
            shareDialog.show();
        }
    }

    private void askPriceFun() {
        // mModelId comes only from series data on a page-1 load in series mode.
        if (StringUtils.isNotBlank(mModelId)) {
            Intent intent = new Intent(ThemeDetailActivity.this, AskPriceActivity.class);
            intent.putExtra("model_id", mModelId);
            startActivity(intent);
        }
    }

    /**
     * Starts at most one video per scroll event: the first visible player whose play tag differs
     * from the current one, and only while this activity is on top, Wi-Fi is on and nothing is
     * playing.
     */
    private void videoPlayerItemFun(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        for (int i = 0; i < visibleItemCount; i++) {
            View itemView = absListView.getChildAt(i);
            // Stops at the first missing child, since no later index can have a view.
            if (itemView == null) {
                break;
            }

            CoverEmptyVideo videoPlayer = (CoverEmptyVideo) itemView.findViewById(R.id.nice_video_player);
            if (videoPlayer != null) {
                // 如果正在播放就不请求
                if (Util.isTopActivity(this) && Util.isWifiEnable(this) && !GSYVideoManager.instance().isPlaying() && !StringUtils.equals(GSYVideoManager.instance().getPlayTag(), videoPlayer.getPlayTag())) {
                    videoPlayer.startPlayLogic();
                    // Stops after starting one player, so other visible videos don't start in the
                    // same pass.
                    break;
                }
            }
        }
    }
}
