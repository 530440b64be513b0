package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Base64;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.adapter.InformationCommentsAdapter;
import cn.com.nordedor.autoexpert.beans.InformationCommentsBean;
import cn.com.nordedor.autoexpert.beans.VideoInforBean;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.choosecar.DealerListActivity;
import cn.com.nordedor.autoexpert.choosecar.MapViewActivity;
import cn.com.nordedor.autoexpert.choosecar.SalerHomeActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.net.ApiEndpoints;
import cn.com.nordedor.autoexpert.net.VolleyRequestQueueManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.BitmapUtil;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import cn.com.nordedor.autoexpert.widget.BadgeView;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.DetailVideo;
import cn.com.nordedor.autoexpert.widget.gsyvideoplayer.model.SwitchVideoModel;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.bumptech.glide.Glide;
import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.video.base.GSYVideoPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 资讯详情页面
 */
public class InformationDetailWebViewActivity extends BaseFragmentActivity {
    /**
     * Prefix put in front of the messages this screen writes through FileUtil.saveLog.
     */
    private static final String LOGTAG = "InformationDetailWebViewActivity:";

    /**
     * Tag attached to every Volley request made here and passed to the adapter. It combines the
     * class name with the current time, so onDestroy cancels only this instance's requests.
     */
    private String sVolleyTag = "";

    /**
     * When non-blank, it triggers the video lookup in initView and is sent as news_id for comment
     * listing and comment posting.
     */
    private String newsId;// 资讯ID
    private String url, title = null;
    /**
     * Set to true in onReceivedTitle and reset to false on every navigation intercepted by
     * shouldOverrideUrlLoading.
     */
    private boolean isLoadFinish = false;

    private WebView mWebView = null;
    /**
     * The share fields start from intent extras. showDescription later overwrites them with
     * non-blank meta values from the page, and onReceivedTitle may fill shareContent.
     */
    private String shareTitle = null;
    private String shareUrl = null;
    private String shareContent = null;
    private String minaPath = null; // 小程序路径
    private int shareType = -1;
    private String shareImageUrl = null;
    private boolean share_flg = false;

    /**
     * File path of the image picked through showPicker, resolved in onActivityResult before it is
     * encoded for the page.
     */
    private String path = null;
    /**
     * The WebView's default user agent, captured before any change. setUserAgent always rebuilds
     * from this base, so repeated navigations never stack the token suffix twice.
     */
    private String baseUserAgentString = null;
    /**
     * The single network-failure overlay. Null means none is shown. addFailedView reuses it, and
     * delFailedView removes it and resets it to null.
     */
    private View failedView = null;
    /**
     * Set by onReceivedError and onReceivedSslError. onPageFinished removes the overlay only while
     * this is false, so the about:blank load that follows an error does not hide the overlay
     * again.
     */
    private boolean isReceivedError = false;
    /**
     * Set to "showBoard" when the comment composer opens, and reset on every onResume.
     */
    private String clickType = "";
    private ListView mListView;
    private View mHeaderView;
    private InformationCommentsAdapter adapter;
    private TextView noDataView;
    private View operateLayout;
    private View bottom_layout;
    private View commentTv;
    private View commentCntView;
    private BadgeView commentCntBadge;
    private View share;

    /*--评论----*/
    private static final int FILECHOOSER_RESULTCODE = 101;
    /**
     * Request code for LoginActivity. It is started from checkAnonyAndLogin, and its result makes
     * the page reload with fresh credentials.
     */
    private static final int LOGIN_REQUEST_CODE = 10000;
    /**
     * Request code for the comment composer. A RESULT_OK result carries the posted comment, and a
     * result code of 0 carries a draft to keep.
     */
    public static final int SEND_COMMENT_REQUEST_CODE = 102;
    /**
     * Becomes true only when PermissionUtils reports a grant for request code 3. Every tel path
     * checks it first and otherwise only requests the permission, so the first tap asks and a
     * later tap places the call.
     */
    private boolean mPermissionCallPhone = false;
    /**
     * Callback that PermissionUtils invokes from onRequestPermissionsResult. Only request code 3,
     * the one checkNeedPermission uses, changes any state here.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                case 3:
                    mPermissionCallPhone = true;
                    break;
            }
        }

        @Override
        public void onUserRefUsed() {
        }
    };

    /**
     * Handler message that asks the page for its content height. The page answers by calling
     * resize, which posts this message again.
     */
    private static final int HANDLER_RESIZE_WEBVIEW = 1001;
    /**
     * Handler message that restores the saved header offset after clickCommentCntFun has jumped to
     * the comment section.
     */
    private static final int HANDLER_LIST_SCROLLTO = 1002;
    private Handler mHandler = null;
    /**
     * Last content height the page reported, in CSS pixels. The WebView's layout is only changed
     * when a new value differs from it.
     */
    private int webviewLastHeight = 0;
    private LinearLayout mFooterView = null;
    private RelativeLayout mFooterViewLayout = null;
    private View mFooterViewEndTextLayout;
    private ProgressBar mFooterViewProgress;
    private TextView mFooterViewText;
    /**
     * Total comment count shown on the badge. It is set from the server, incremented after a
     * comment is posted, and decremented in deletedCommentFun.
     */
    private int commentCnt = 0;
    /**
     * True when no further comment page exists. It starts as true, so the footer stays hidden and
     * no auto-load runs until a page-1 response reports more pages.
     */
    private boolean isDataEnd = true;

    /**
     * Guards against overlapping comment requests. It is set at the start of getDataFromServer and
     * cleared in both the success and the error callbacks.
     */
    private boolean isConnectingFlag = false;
    private int limit = 20;
    /**
     * Last comment page loaded successfully. addMoreData requests page + 1, and a later page only
     * advances this when it returns rows.
     */
    private int page = 1;
    /**
     * Total page count taken from the last response that carried data.
     */
    private int pages = 1;
    private ArrayList<InformationCommentsBean.CommentsListBean> dataList = new ArrayList<InformationCommentsBean.CommentsListBean>();

    /**
     * Header offset saved by clickCommentCntFun through getScrollY. It is zero or negative, for
     * example -300 when the article was scrolled 300 px.
     */
    private int webviewScrollY = 0;

    /**
     * Draft extras returned when posting a comment fails. They are merged into the next composer
     * intent and cleared after a successful post.
     */
    private Intent cmtIntent = null;
    //视频
    private DetailVideo videoPlayer;
    private Button btn_play;
    /**
     * Mirrors the player's fullscreen lock. While it is true in fullscreen, onBackPressed ignores
     * the back key.
     */
    private boolean isFullScreenLocked = false;
    private VideoInforBean videoInforBean;//视频bean
    private RelativeLayout rl_no_wifi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, the class name followed by the current time value, giving each opened
        // screen its own tag.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        setSlidingMenu(0);
        //获取传过来的数据
        newsId = getIntent().getStringExtra("newID");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareContent = getIntent().getStringExtra("content");
        shareImageUrl = getIntent().getStringExtra("img_url");
        // Defaults to -1 when the caller passed no share type.
        shareType = getIntent().getIntExtra("share_type", -1);
        minaPath = getIntent().getStringExtra("mina_path");
        share_flg = getIntent().getBooleanExtra("share_flg", false);

        // The title is blanked first so no label shows until a real one is known. onReceivedTitle
        // only sets the page title when no title extra was given.
        this.setTitle(" ");
        if (title != null) {
            this.setTitle(title);
        }

        // The layout must be set before initView, because initView looks up all of its views from
        // it.
        setContentView(R.layout.information_detail_layout);

        // Created on the main thread in onCreate, so both messages run on the UI thread. onDestroy
        // clears it and sets it to null, which ends the resize polling loop.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HANDLER_RESIZE_WEBVIEW:
                        if (null != mWebView) {
                            // Asks the page for the scrollHeight of the element with id
                            // news-detail-wapper. The page passes that number to resize() on this
                            // activity through the androidJs interface.
                            mWebView.loadUrl("Javascript:androidJs.resize(document.getElementById('news-detail-wapper').scrollHeight)");
                        }
                        break;
                    case HANDLER_LIST_SCROLLTO:
                        if (null != mListView) {
                            // Runs 200 ms after setSelection(1) so the selection is laid out
                            // first. The saved offset is then applied; for example, -300 moves the
                            // view 300 px up from the top of the comment section.
                            mListView.scrollListBy(webviewScrollY);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        initView();
        // Records an open event through PartnerManager once the views are ready.
        PartnerManager.getInstance().umengEvent(this, "NEWS_DETAIL_OPEN");
    }

    private void initView() {
        rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
        videoPlayer = (DetailVideo) findViewById(R.id.nice_video_player);

        /*是否根据视频尺寸，自动选择竖屏全屏或者横屏全屏，注意，这时候默认旋转无效*/
        videoPlayer.setAutoFullWithSize(true);
        // The player shows its own tip before playing on a network that is not Wi-Fi. Autoplay in
        // getVideo is also limited to Wi-Fi.
        videoPlayer.setNeedShowWifiTip(true);

        videoPlayer.setFullHideActionBar(true);
        videoPlayer.setFullHideStatusBar(true);

        //是否动画显示视频
        videoPlayer.setShowFullAnimation(false);

        // Playback starts from the beginning of the video.
        videoPlayer.seekTo(0);
        // Allows the user to lock the screen in fullscreen. The lock listener below copies the
        // state into isFullScreenLocked.
        videoPlayer.setNeedLockFull(true);
        videoPlayer.setSwitchSizeVisibility(false);
        //全屏
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //直接横屏
                videoPlayer.startWindowFullscreen(InformationDetailWebViewActivity.this, true, true);
            }
        });

        //播放监听
        videoPlayer.setVideoAllCallBack(new VideoAllCallBack() {
            @Override
            public void onStartPrepared(String url, Object... objects) {
            }

            @Override
            public void onPrepared(String url, Object... objects) {
                // Playback is unmuted once the source is prepared, and a play event is recorded.
                GSYVideoManager.instance().setNeedMute(false);
                PartnerManager.getInstance().umengEvent(InformationDetailWebViewActivity.this, "NEWS_DETAIL_PLAY");
            }

            @Override
            public void onClickStartIcon(String url, Object... objects) {
            }

            @Override
            public void onClickStartError(String url, Object... objects) {
            }

            @Override
            public void onClickStop(String url, Object... objects) {
            }

            @Override
            public void onClickStopFullscreen(String url, Object... objects) {
            }

            @Override
            public void onClickResume(String url, Object... objects) {
            }

            @Override
            public void onClickResumeFullscreen(String url, Object... objects) {
            }

            @Override
            public void onClickSeekbar(String url, Object... objects) {
            }

            @Override
            public void onClickSeekbarFullscreen(String url, Object... objects) {
            }

            @Override
            public void onAutoComplete(String url, Object... objects) {
            }

            @Override
            public void onEnterFullscreen(String url, Object... objects) {
                // Entering fullscreen hides the action bar without animation, turns off the
                // sliding menu and shows the size switch. onQuitFullscreen reverses each of these
                // steps.
                Util.disableABCShowHideAnimation(getActionBar());
                getActionBar().hide();
                setSlidingMenu(false);
                videoPlayer.setSwitchSizeVisibility(true);
            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                Util.disableABCShowHideAnimation(getActionBar());
                getActionBar().show();
                setSlidingMenu(true);
                videoPlayer.setSwitchSizeVisibility(false);
            }

            @Override
            public void onQuitSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onEnterSmallWidget(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekVolume(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekPosition(String url, Object... objects) {
            }

            @Override
            public void onTouchScreenSeekLight(String url, Object... objects) {
            }

            @Override
            public void onPlayError(String url, Object... objects) {
            }

            @Override
            public void onClickStartThumb(String url, Object... objects) {
            }

            @Override
            public void onClickBlank(String url, Object... objects) {
            }

            @Override
            public void onClickBlankFullscreen(String url, Object... objects) {
            }
        });

        //锁屏点击事件
        videoPlayer.setLockClickListener(new LockClickListener() {
            @Override
            public void onClick(View view, boolean lock) {
                // The flag is read in onBackPressed so that back does nothing while the locked
                // player is fullscreen.
                isFullScreenLocked = lock;
            }
        });

        /*---评论--*/
        mListView = (ListView) findViewById(R.id.list_view);
        // The header is inflated without a parent because ListView adds it as row 0. The article
        // and the comments therefore scroll as one list.
        mHeaderView = LayoutInflater.from(InformationDetailWebViewActivity.this).inflate(R.layout.information_detail_header_webview_item, null);
        mWebView = (WebView) mHeaderView.findViewById(R.id.web_view);
        noDataView = (TextView) mHeaderView.findViewById(R.id.no_data);
        // Initial click handler. After the first comment load, or after a failed load, it is
        // replaced by a new handler.
        noDataView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentFun();
            }
        });

        // The footer starts hidden. onScroll shows it only while more pages exist.
        mFooterView = (LinearLayout) LayoutInflater.from(InformationDetailWebViewActivity.this).inflate(R.layout.pull_to_refresh_footer, null);
        mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
        mFooterViewLayout.setVisibility(View.GONE);
        mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
        mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
        // Tapping the footer text loads the next page unless a request is already running.
        mFooterViewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isConnectingFlag) {
                    addMoreData();
                }
            }
        });
        mFooterViewEndTextLayout = mFooterView.findViewById(R.id.end_text_layout);

        // The header and footer are added before setAdapter, which older Android versions require.
        mListView.addHeaderView(mHeaderView);
        mListView.addFooterView(mFooterView);

        // The adapter holds the same dataList, so every change to the list here is followed by
        // notifyDataSetChanged.
        adapter = new InformationCommentsAdapter(InformationDetailWebViewActivity.this, getIntent(), dataList, sVolleyTag);
        mListView.setAdapter(adapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adpter, View v, int pos, long arg3) {
                // The header and footer rows report id -1 and are skipped. Position 0 is the
                // header, so a position of 1 maps to dataList.get(0).
                if (arg3 != -1) {
                    Intent it = new Intent(InformationDetailWebViewActivity.this, NewCommentDetailActivity.class);
                    it.putExtra("comment_id", dataList.get(pos - 1).getId());
                    startActivity(it);
                }
            }
        });

        // Loads the next comment page when scrolling stops with the last row in view.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            int lastItemCount = 0;
            int totalItemCount = 0;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when the last visible index equals the row count. For example, with
                // first=10, visible=5 and total=15, the footer is on screen, so the load runs.
                if (SCROLL_STATE_IDLE == scrollState
                        && !isDataEnd
                        && lastItemCount == totalItemCount
                        && !isConnectingFlag) {
                    addMoreData();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int _totalItemCount) {
                // The footer is kept visible only while more pages remain.
                if (isDataEnd) {
                    mFooterViewLayout.setVisibility(View.GONE);
                } else {
                    mFooterViewLayout.setVisibility(View.VISIBLE);
                }

                lastItemCount = firstVisibleItem + visibleItemCount;
                totalItemCount = _totalItemCount;
            }
        });

        // Scroll bars are off because resize makes the WebView as tall as its content and the list
        // does all the scrolling.
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setWebViewClient(new WeiboWebViewClient());
        // Exposes this activity's @JavascriptInterface methods to the page as androidJs:
        // showPicker, showActionbar, disableWebCache, checkAnonyAndLogin and resize.
        mWebView.addJavascriptInterface(this, "androidJs");
        // java_obj receives the meta values injected from onPageFinished. androidLogin lets a page
        // start login without a return value.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        mWebView.addJavascriptInterface(new InJavaScriptLogin(), "androidLogin");
        // 下载链接交给外部应用处理
        mWebView.setDownloadListener(new WebViewDownLoadListener());
        WebSettings ws = mWebView.getSettings();
        ws.setPluginState(WebSettings.PluginState.ON);
        //设置是否允许访问文件数据
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccess(true);
        // 启用JS脚本
        ws.setJavaScriptEnabled(true);
        // 支持缩放
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        // 页面根据WebView调整大小
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // Mixed content is configured only above API 20, the first level where setMixedContentMode
        // exists.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Captured before setUserAgent runs, so the base value never contains the token suffix.
        baseUserAgentString = ws.getUserAgentString();
        // Only URLs on the app's own domain get the encrypted token added to the user agent.
        setUserAgent(ws, url);
        // 设置显示比例
        mWebView.setInitialScale(100);
        mWebView.setWebChromeClient(new WeiboWebChromeClient());

        operateLayout = findViewById(R.id.operate_layout);
        commentTv = findViewById(R.id.comment_tv);
        commentTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendCommentFun();
            }
        });
        commentCntView = findViewById(R.id.comment_cnt);
        // Creates the badge early. With commentCnt still 0 it stays hidden.
        setBadgeCommentCnt();
        commentCntView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickCommentCntFun();
            }
        });

        bottom_layout = findViewById(R.id.bottom_layout);
        share = findViewById(R.id.information_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFun();
            }
        });
        // 打开链接
        if (StringUtils.isNotBlank(newsId)) {
            //先请求视频地址
            getVideo(newsId);
        } else {
            //直接加载网页
            mWebView.loadUrl(url, getHeaders(url));
        }
        // Kept invisible until onPageFinished makes it visible, so no half-loaded page is shown.
        mWebView.setVisibility(View.INVISIBLE);
        registerForContextMenu(mListView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The header and footer have id -1, so only comment rows get the copy menu.
        if (((AdapterView.AdapterContextMenuInfo) menuInfo).id >= 0) {
            menu.add(0, 1, 0, "复制评论内容");
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // Copy is the only menu item, so the item id is not checked. Position minus one skips the
        // header row.
        Util.copyTextToClipboard(InformationDetailWebViewActivity.this, dataList.get(info.position - 1).getContent());
        return super.onContextItemSelected(item);
    }


    /**
     * Decodes the file into a bitmap, turns it into bytes with BitmapUtil and returns Base64 text.
     * It returns null for a blank path, empty data or any exception, and the bitmap is recycled in
     * finally on every path.
     */
    private String getImg(String path) {
        Bitmap bitmap = null;
        try {
            if (StringUtils.isNotBlank(path)) {
                bitmap = BitmapFactory.decodeFile(path);
                byte[] content = BitmapUtil.getBitmapData(bitmap);
                if (null == content || 0 == content.length) {
                    return null;
                }
                return Base64.encodeToString(content, Base64.DEFAULT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // WebView.pauseTimers affects every WebView in the process. It is paired with resumeTimers
        // in onResume.
        mWebView.pauseTimers();
        mWebView.onPause();
        // When the activity is finishing, the page is blanked and the content view is swapped out
        // before onDestroy releases the WebView.
        if (isFinishing()) {
            mWebView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
        GSYVideoManager.onPause();
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        // Clears the marker set when the comment composer was opened.
        clickType = "";
        GSYVideoManager.onResume();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing while the player is fullscreen and locked. Otherwise
        // backFromWindowFull leaves fullscreen if it is active, and only then does normal back
        // run.
        if (videoPlayer.isIfCurrentIsFullscreen() && isFullScreenLocked) {
            return;
        }
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The clients are detached and JavaScript is turned off before destroy, so no callback
        // reaches the activity after that. Pending requests are cancelled by tag, and the handler
        // is emptied so the resize loop and any delayed scroll stop.
        mWebView.removeAllViews();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.destroy();
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        unregisterForContextMenu(mListView);

        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns null data and is ignored. A null result from getImg reaches
        // the page as the literal text null inside the JavaScript call.
        if (requestCode == FILECHOOSER_RESULTCODE && data != null) {
            Uri result = data.getData();
            path = Util.getPhotoPath(InformationDetailWebViewActivity.this, result);
            mWebView.loadUrl("javascript:tkTopdeals.getBase64Img('" + getImg(path) + "')");

        } else if (LOGIN_REQUEST_CODE == requestCode) {
            // The page is reloaded only if login succeeded. The user agent is rebuilt first so the
            // new token goes out with the headers.
            if (!SharedPreferencesManager.getInstance().isAnony(InformationDetailWebViewActivity.this)) {
                //刷新页面
                setUserAgent(mWebView.getSettings(), mWebView.getUrl());
                mWebView.loadUrl(mWebView.getUrl(), getHeaders(mWebView.getUrl()));
            }
        } else if (SEND_COMMENT_REQUEST_CODE == requestCode) {
            if (RESULT_OK == resultCode) {// 评论提交成功
                InformationCommentsBean.CommentsListBean resultBean = (InformationCommentsBean.CommentsListBean) data.getSerializableExtra("ResultBean");
                if (null != resultBean) {
                    cmtIntent = null;
                    // Marks the new comment with type 2, the same type the insertion scan below
                    // looks for.
                    resultBean.setType(2);

                    // 追加数据
                    int index = -1;
                    if (dataList.isEmpty()) {
                        index = 0;
                        dataList.add(0, resultBean);
                    } else {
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
                    }

                    // 更新评论计数器
                    commentCnt++;
                    setBadgeCommentCnt();

                    // Hides the empty-state text once the first comment exists.
                    if (View.VISIBLE == noDataView.getVisibility()) {
                        noDataView.setVisibility(View.GONE);
                    }

                    if (isDataEnd) {
                        mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                    } else {
                        mFooterViewEndTextLayout.setVisibility(View.GONE);
                    }

                    // 刷新界面
                    adapter.notifyDataSetChanged();
                    // The header row is list position 0, so the comment at index i sits at
                    // position i + 1.
                    mListView.setSelection(index + 1);
                }
            } else if (0 == resultCode) {// 评论提交失败，保存草稿
                cmtIntent = data;
            }
        }
    }

    /**
     * 设置Agent拼字段，加密拼接
     *
     * @param webSettings
     * @param url
     */
    private void setUserAgent(WebSettings webSettings, String url) {
        //判断是否为应用自有域名
        if (Util.isSosoAppUrl(url)) {
            try {
                // If encryption throws, the user agent keeps its previous value and the error is
                // written to the log file.
                webSettings.setUserAgentString(baseUserAgentString + addUserAgentContent());
            } catch (Exception e) {
                e.printStackTrace();
                FileUtil.saveLog("wap页登录错误:" + e.toString());
            }
        } else {
            webSettings.setUserAgentString(baseUserAgentString);
        }
    }

    /**
     * 登录后添加消息
     *
     * @return
     * @throws Exception
     */
    private String addUserAgentContent() throws Exception {
        String uid = SharedPreferencesManager.getInstance().getUid(InformationDetailWebViewActivity.this);
        String version = Util.getVersion(getApplicationContext());
        String token = SharedPreferencesManager.getInstance().getToken(InformationDetailWebViewActivity.this);
        // Integer division turns milliseconds into whole seconds before they are concatenated.
        String encryptString = uid + "|" + token + "|" + System.currentTimeMillis() / 1000;
        String result = "tk-expert/" + version + "(" + DESUtil.encryptDES(encryptString, "des_key_placeholder") + ")";
        return result;
    }

    /**
     * 添加断网view
     *
     * @param activity
     * @return
     */
    private View addFailedView(Activity activity) {
        if (null == failedView) {
            ViewGroup vg = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                    .getChildAt(0);
            failedView = getLayoutInflater().inflate(R.layout.network_failed_view, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vg.addView(failedView, params);
        }
        return failedView;
    }

    /**
     * Same as the overload above, but attaches to the given group.
     */
    private View addFailedView(ViewGroup vg) {
        if (null == failedView) {
            failedView = getLayoutInflater().inflate(R.layout.network_failed_view, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vg.addView(failedView, params);
        }
        return failedView;
    }

    /**
     * 断网重连时，删除断网view
     *
     * @param activity
     * @param fv
     */
    private void delFailedView(Activity activity, View fv) {
        ViewGroup vg = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content))
                .getChildAt(0);
        vg.removeView(fv);
        failedView = null;
    }

    /**
     * 断网重连时，删除断网view
     *
     * @param vg
     * @param fv
     */
    private void delFailedView(ViewGroup vg, View fv) {
        vg.removeView(fv);
        failedView = null;
    }

    /**
     * 请求的时候加入Headers
     *
     * @param url
     */
    private Map<String, String> getHeaders(String url) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        //判断是否为应用自有域名
        if (Util.isSosoAppUrl(url)) {
            //网络状态添加到headers中
            if (3 == Util.getWifiState(getApplicationContext())) {
                extraHeaders.put("network", "wifi");
            } else {
                extraHeaders.put("network", "other");
            }
            //apptoken
            try {
                extraHeaders.put("apptoken", addUserAgentContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return extraHeaders;
    }


    //==========================
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * JavaScript alert, prompt and confirm use the WebView defaults. The client adds
     * progress-based loading control and title handling.
     */
    private class WeiboWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(final WebView view, int newProgress) {
            // The monitoring hook runs before default progress handling. The loading view is
            // dismissed once progress passes 95.
            NBSWebChromeClient.initJSMonitor(view, newProgress);
            super.onProgressChanged(view, newProgress);
            if (95 < newProgress) {
                dismissLoadingView();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String _title) {
            // The page title is used only when no title extra was given. It also fills
            // shareContent if that is blank, and about:blank is shown as a blank title.
            if (StringUtils.isBlank(title) && StringUtils.isNotBlank(_title)) {
                if (StringUtils.isBlank(shareContent)) {
                    shareContent = _title;
                }
                if (!StringUtils.equalsIgnoreCase("about:blank", _title)) {
                    getActionBar().setTitle(_title);
                } else {
                    getActionBar().setTitle(" ");
                }
            }
            isLoadFinish = true;
            super.onReceivedTitle(view, _title);
        }
    }

    private class WeiboWebViewClient extends WebViewClient {
        /**
         * redirect_url from the last payment-check page. When the page navigates to exactly this
         * URL, isNeedClearHistory makes doUpdateVisitedHistory drop the history recorded before
         * it.
         */
        String wxPayRedirectUrl = null;
        boolean isNeedClearHistory = false;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String _url) {
            // Custom scheme: the URL is decoded once, then split on slashes into a type and
            // positional arguments.
            if (_url.startsWith("tk-topdeals://")) {
                try {
                    _url = URLDecoder.decode(_url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                // tk-topdeals://sosojs.ui/para1/para2/para3
                // type / para1 / para2 / para3
                String tmp = _url.substring("tk-topdeals://".length());
                String[] arg = tmp.split("/");
                String type = arg[0];

                if ("bargain.topdeals".equals(type)) {//优惠信息

                } else if ("news.recommands".equals(type)) {
                    String tempURl = _url.substring("tk-topdeals://".length());
                    String videoUrl = tempURl.split("&")[1].substring(4);
                    Intent intent1;
                    if (Util.isSosoAppUrl(videoUrl)) {
                        intent1 = new Intent(InformationDetailWebViewActivity.this, InformationDetailWebViewActivity.class);
                    } else {
                        intent1 = new Intent(InformationDetailWebViewActivity.this, OutsideNewsDetailWebViewActivity.class);
                    }
                    intent1.putExtra("title", "资讯详情");
                    intent1.putExtra("newID", arg[1]);
                    intent1.putExtra("url", videoUrl);
                    intent1.putExtra("share_flg", true);
                    intent1.putExtra("share_type", 127);

                    startActivity(intent1);


                } else if ("wap_share.topdeals".equals(type)) {
                    // Uses this screen's share fields, falling back to the article URL when
                    // shareUrl is blank. arg[1] picks a direct target, and an unknown value opens
                    // the full dialog.
                    String type1 = arg[1];
                    ShareDialog shareDialog = new ShareDialog(InformationDetailWebViewActivity.this);
                    if (StringUtils.isBlank(shareUrl)) {
                        shareDialog.setShareContent(url, shareImageUrl, shareContent, shareTitle, newsId);
                    } else {
                        shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle, newsId);
                    }
                    if ("qq".equals(type1)) {
                        shareDialog.shareForQQ();
                    } else if ("weixin".equals(type1)) {
                        shareDialog.shareForWX();
                    } else if ("weixin-py".equals(type1)) {
                        shareDialog.shareForWX_Friend();
                    } else if ("sina".equals(type1)) {
                        shareDialog.shareForWeibo();
                    } else {
                        shareDialog.show();
                    }
                    PartnerManager.getInstance().umengEvent(InformationDetailWebViewActivity.this,
                            "NEWS_DETAIL_SHARE");
                } else if ("wap-share.topdeals".equals(type)) {
                    Uri uri = Uri.parse(_url);
                    if (uri != null) {
                        String type1 = arg[1];
                        String title = uri.getQueryParameter("title");
                        String content = uri.getQueryParameter("content");
                        String url = uri.getQueryParameter("url");
                        String pic = uri.getQueryParameter("pic");
                        String app = uri.getQueryParameter("app");
                        ShareDialog shareDialog = new ShareDialog(InformationDetailWebViewActivity.this);
                        if (StringUtils.isNotBlank(app)) {
                            shareDialog.setShareContent(url + "&app=" + app, pic, content, title, newsId);
                        } else {
                            shareDialog.setShareContent(url, pic, content, title, newsId);
                        }
                        if ("qq".equals(type1)) {
                            shareDialog.shareForQQ();
                        } else if ("weixin".equals(type1)) {
                            shareDialog.shareForWX();
                        } else if ("weixin-py".equals(type1)) {
                            shareDialog.shareForWX_Friend();
                        } else if ("sina".equals(type1)) {
                            shareDialog.shareForWeibo();
                        } else {
                            shareDialog.show();
                        }

                        PartnerManager.getInstance().umengEvent(InformationDetailWebViewActivity.this,
                                "NEWS_DETAIL_SHARE");
                    }
                } else if ("tel.topdeals".equals(type)) {//电话
                    // Pages on the app's own domain start ACTION_CALL and any other page uses
                    // ACTION_DIAL. Without the permission flag, only the permission request
                    // happens.
                    if (mPermissionCallPhone) {
                        Intent intent2 = new Intent(Util.isSosoAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + arg[1]));
                        startActivity(intent2);
                    } else {
                        checkNeedPermission();
                    }
                } else if ("promotion_phone.topdeals".equalsIgnoreCase(type)) {
                    // Util.checkAnony must pass before the phone flow runs, in the same way as
                    // tel.topdeals.
                    if (Util.checkAnony(InformationDetailWebViewActivity.this, getIntent())) {
                        if (mPermissionCallPhone) {
                            intent = new Intent(Util.isSosoAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + arg[1]));
                            startActivity(intent);
                        } else {
                            checkNeedPermission();
                        }
                    }
                } else {
                    // The remaining types fill the shared intent. A type that sets no class,
                    // including dealer_detail and unknown types, leaves getComponent null, so
                    // nothing starts.
                    if (("dealer_map.topdeals").equals(type)) {
                        intent.setClass(InformationDetailWebViewActivity.this, MapViewActivity.class);
                        intent.putExtra("dealer_id", arg[1]);
                    } else if (("series_detail.topdeals").equals(type)) {
                        if (ABUtil.isSeriesFlow(InformationDetailWebViewActivity.this)) {
                            intent.setClass(InformationDetailWebViewActivity.this, SeriesMainActivity.class);
                        } else {
                            intent.setClass(InformationDetailWebViewActivity.this, SeriesActivity.class);
                        }

                        intent.putExtra("series_id", arg[1]);

                        // The series name and tab index are optional segments. A non-numeric index
                        // becomes 0 through convertToInt.
                        if (2 < arg.length) {
                            intent.putExtra("series_name", arg[2]);
                        }
                        if (3 < arg.length) {
                            intent.putExtra("index", Util.convertToInt(arg[3], 0));
                        }
                    } else if (("model_detail.topdeals").equals(type)) {
                        intent.setClass(InformationDetailWebViewActivity.this, CarModelInfoActivity.class);
                        intent.putExtra("model_id", arg[1]);
                        //如果是销售顾问主页
                    } else if ("sales_person.topdeals".equals(type)) {
                        intent.setClass(InformationDetailWebViewActivity.this, SalerHomeActivity.class);
                        intent.putExtra("sales_id", arg[1]);
                    } else if ("dealer_detail.topdeals".equals(type)) {
                        //经销商商家列表
                    } else if ("dealer_list.topdeals".equals(type)) {
                        intent.setClass(InformationDetailWebViewActivity.this, DealerListActivity.class);
                        intent.putExtra("series_id", arg[1]);
                    } else if ("dissucc_detail.topdeals".equals(type)) {  // 论坛帖子详情
                        intent.setClass(InformationDetailWebViewActivity.this, NewDiscussDetailActivity.class);
                        intent.putExtra("discussion_id", arg[1]);
                    }
                    if (null != intent && null != intent.getComponent()) {
                        startActivity(intent);
                    }
                }
            } else {
                // 微信支付跳转客户端
                if (_url.contains("weixin://")) {
                    Uri uri = Uri.parse(_url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        // 未检测到微信客户端
                        new AlertDialog.Builder(InformationDetailWebViewActivity.this)
                                .setMessage("未检测到微信客户端，请安装后重试。")
                                .setPositiveButton("知道了", null).show();
                    }

                    return true;
                }

                // 微信支付更换引用地址
                if (_url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                    Map<String, String> extraHeaders = new HashMap<>();
                    String redirectUrl = Uri.parse(_url).getQueryParameter("redirect_url");
                    wxPayRedirectUrl = redirectUrl;
                    if (StringUtils.isNotBlank(redirectUrl)) {
                        extraHeaders.put("Referer", Uri.parse(redirectUrl).getScheme() + "://" + Uri.parse(redirectUrl).getHost());
                    } else {
                        extraHeaders.put("Referer", "http://app-host.example");
                    }

                    view.loadUrl(_url, extraHeaders);
                } else if (_url.startsWith("alipays:") || _url.startsWith("alipay")) {//支付宝处理

                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
                    } catch (Exception e) {
                        new AlertDialog.Builder(InformationDetailWebViewActivity.this)
                                .setMessage("未检测到支付宝客户端，请安装后重试。")
                                .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                        startActivity(new Intent("android.intent.action.VIEW", alipayUrl));
                                    }
                                }).setNegativeButton("取消", null).show();
                    }
                    return true;
                } else if (_url != null && (_url.contains("tel:") || _url.contains("mailto:"))) {
                    if (_url != null && _url.startsWith("tel:")) {

                        if (mPermissionCallPhone) {
                            Intent intent = new Intent(Util.isSosoAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse(StringUtils.replace(_url, "/", "")));
                            startActivity(intent);
                        } else {
                            checkNeedPermission();
                        }
                    } else if (_url.startsWith("mailto:")) {
                        try {
                            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(_url)));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } else if (Util.isSosoAppUrl(_url)) {
                    if (StringUtils.equals(wxPayRedirectUrl, _url)) {
                        isNeedClearHistory = true;
                        wxPayRedirectUrl = null;
                    }
                    setUserAgent(view.getSettings(), _url);
                    view.loadUrl(_url, getHeaders(_url));
                } else {
                    // Other http(s) pages are loaded with the plain base user agent and no extra
                    // headers.
                    if (_url.startsWith("http:") || _url.startsWith("https:")) {
                        setUserAgent(view.getSettings(), _url);
                        view.loadUrl(_url);
                    } else {//其他协议交给外部应用处理
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
                            startActivity(intent);
                        } catch (Exception e) {
                            FileUtil.saveLog(LOGTAG + e.getStackTrace().toString());
                        }
                    }
                }

            }

            // Every path returns true, including the early returns, so the WebView never loads a
            // URL by itself. Every allowed load above goes through view.loadUrl.
            isLoadFinish = false;
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The page is replaced with about:blank, and the overlay offers a retry. The retry
            // clears the error flag and loads failingUrl again.
            isReceivedError = true;
            // 清除页面
            view.loadUrl("about:blank");
            addFailedView(InformationDetailWebViewActivity.this).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            isReceivedError = false;
                            view.loadUrl(failingUrl);
                        }
                    });
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shows the loading view at the start of each page. onProgressChanged dismisses it.
            showLoadingView(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Reveals the WebView hidden in initView the first time any page finishes.
            mWebView.setVisibility(View.VISIBLE);

            // 取消网络错误提示
            if (!isReceivedError && failedView != null) {
                delFailedView(InformationDetailWebViewActivity.this, failedView);
                // 刷新成功后清空history,防止可以back到no network页面
                view.clearHistory();
            }

            // On the app's own domain, each finished page pushes its title, desc and pic meta
            // values into the share fields, reloads comment page 1 (replacing the list), and
            // restarts the height polling.
            if (Util.isSosoAppUrl(url)) {
                view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"title\"]').getAttribute('content'),document.querySelector('meta[name=\"desc\"]').getAttribute('content'),document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
                getDataFromServer(1);
                if (null != mHandler) {
                    mHandler.sendEmptyMessage(HANDLER_RESIZE_WEBVIEW);
                }
            }


        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler,
                                       SslError error) {
            // The message follows the certificate's primary error type. Both dialog buttons call
            // handler.cancel(), so the page load stops whichever one is chosen.
            isReceivedError = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(InformationDetailWebViewActivity.this);
            String message = "";

            switch (error.getPrimaryError()) {
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_DATE_INVALID:
                    message = "The date of the certificate is invalid";
                    break;
                default:
                    message = "A generic error occurred";
                    break;
            }
            message += " Do you want to continue anyway?";

            builder.setTitle("SSL Certificate Error");
            builder.setMessage(message);
            builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            // Runs after the navigation to the saved payment redirect is recorded. It clears the
            // history once and then resets the flag.
            super.doUpdateVisitedHistory(view, url, isReload);
            if (isNeedClearHistory) {
                isNeedClearHistory = false;
                view.clearHistory();
            }
        }
    }


    /*---start评论功能--*/
    private void checkNeedPermission() {
        // Request code 3 is the code mPermissionGrant handles when it sets mPermissionCallPhone.
        if (!mPermissionCallPhone) {
            PermissionUtils.requestPermission(this, 3, mPermissionGrant);
        }
    }

    /**
     * Util.checkAnony must pass before the composer opens. A saved draft is merged into its
     * extras, and the result comes back to onActivityResult under SEND_COMMENT_REQUEST_CODE.
     */
    private void sendCommentFun() {
        if (Util.checkAnony(this, getIntent())) {
            clickType = "showBoard";
            Intent it = new Intent(InformationDetailWebViewActivity.this, NewCommentSendComment.class);
            it.putExtra("is_from", 0);
            it.putExtra("news_id", newsId);
            if (null != cmtIntent) {
                it.putExtras(cmtIntent);
            }
            startActivityForResult(it, SEND_COMMENT_REQUEST_CODE);
        }
    }

    /**
     * After in-page navigation, canGoBack is true and the current page's original URL and title
     * are shared. Otherwise the configured fields are used, with the page title and the article
     * URL as fallbacks, and mini-program data is attached only in that case.
     */
    private void shareFun() {
        ShareDialog shareDialog = new ShareDialog(this);
        //页面内发生过跳转时分享当前页面
        if (null != mWebView && mWebView.canGoBack()) {
            shareDialog.setShareContent(mWebView.getOriginalUrl(), shareImageUrl,
                    shareContent, mWebView.getTitle(), newsId);
        } else {
            if (StringUtils.isBlank(shareTitle)) {
                shareTitle = mWebView.getTitle();
            }
            if (StringUtils.isBlank(shareUrl)) {
                shareDialog.setShareContent(url, shareImageUrl, shareContent, shareTitle, newsId);
            } else {
                shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle, newsId);
            }
            shareDialog.setWxMiniApp(minaPath, 0);
        }
        shareDialog.show();
        PartnerManager.getInstance().umengEvent(InformationDetailWebViewActivity.this,
                "NEWS_DETAIL_SHARE");
    }

    /**
     * Toggles between the article and the comments. The synthetic ACTION_CANCEL event stops any
     * fling first, so setSelection is not overridden by the ongoing scroll.
     */
    private void clickCommentCntFun() {
        if (null == mListView) {
            return;
        }
        // 关闭评论一键滚动
        mListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
                SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));

        // 跳转到评论位置
        if (1 > mListView.getFirstVisiblePosition()) {
            // 没有滚动到评论区域，点击评论计数按钮滚动到评论区域
            webviewScrollY = this.getScrollY();
            mListView.setSelection(1);
        } else {
            // 滚动到评论区域，点击评论计数按钮滚动到页面首部
            if (-1 < webviewScrollY) {
                // 页面内容初始化首次进入时需要记录滚动位移值
                mListView.setSelection(0);
            } else {
                // 非页面内容初始化首次进入，首先滚动到评论标题位置，然后通过异步消息滚动到保存记录值
                mListView.setSelection(1);
                mHandler.sendEmptyMessageDelayed(HANDLER_LIST_SCROLLTO, 200);
            }
        }
    }

    /**
     * 设置评论计数
     */
    public void setBadgeCommentCnt() {
        if (null == commentCntBadge) {
            commentCntBadge = new BadgeView(this, commentCntView);
            commentCntBadge.setBadgePosition(1);
            commentCntBadge.setBadgeMargin(10, 5);
            commentCntBadge.setSingleLine();

            commentCntBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    getResources().getDimensionPixelSize(
                            R.dimen.infomation_detail_badge_text_size));
            commentCntBadge.setBadgeBackgroundColor(
                    getResources().getColor(R.color.default_notify_bubble_bg_color));
        }

        if (commentCnt > 0) {
            commentCntBadge.setText(commentCnt + "");
            commentCntBadge.show();
        } else {
            commentCntBadge.setText("0");
            commentCntBadge.hide();
        }
    }

    /**
     * POSTs news_id and page. Page 1 replaces dataList, while later pages append and advance page
     * only when rows arrive. isDataEnd is recomputed as requestPage >= pages; for example, with
     * pages=3, loading page 1 or 2 leaves more to load, and page 3 ends paging.
     */
    private void getDataFromServer(final int requestPage) {
        isConnectingFlag = true;
        String url = ApiEndpoints.NEWS_COMMENT_LIST_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("news_id", newsId);
        params.put("page", requestPage + "");
        GsonRequest<InformationCommentsBean> gsonRequest = new GsonRequest<>(this,
                Request.Method.POST, url, InformationCommentsBean.class, new Response.Listener<InformationCommentsBean>() {
            @Override
            public void onResponse(InformationCommentsBean baseBean) {
                if (requestPage == 1) {
                    dataList.clear();
                    if (baseBean != null && baseBean.getData() != null && null != baseBean.getData()) {
                        dataList.addAll(baseBean.getComments());
                    }
                    page = requestPage;
                } else {
                    List<InformationCommentsBean.CommentsListBean> result = baseBean.getComments();
                    if (result != null && !result.isEmpty()) {
                        dataList.addAll(result);
                        page = requestPage;
                    }
                }

                if (baseBean != null && baseBean.getData() != null && null != baseBean.getData()) {
                    commentCnt = baseBean.getData().getCommentCnt();
                    setBadgeCommentCnt();
                    pages = baseBean.getData().getPages();
                }
                // Page 1 toggles the empty text and reinstalls its tap handler to open the
                // composer. Later pages return the footer to its idle label.
                if (requestPage == 1) {
                    if (dataList != null && dataList.size() > 0) {
                        noDataView.setVisibility(View.GONE);
                    } else {
                        noDataView.setVisibility(View.VISIBLE);
                        noDataView.setText("暂无评论，点击抢沙发");
                    }
                    noDataView.setOnClickListener(null);
                    noDataView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            sendCommentFun();
                        }
                    });
                    bottom_layout.setVisibility(View.VISIBLE);
                } else {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                    mFooterViewLayout.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();

                if (requestPage < pages) {
                    isDataEnd = false;
                } else {
                    isDataEnd = true;
                }

                // 数据已经全部加载完，显示“已全部加载”
                if (isDataEnd && dataList.size() > 0) {
                    mFooterViewEndTextLayout.setVisibility(View.VISIBLE);
                } else {
                    mFooterViewEndTextLayout.setVisibility(View.GONE);
                }
                isConnectingFlag = false;
            }
        }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A failed later page only resets the footer. A failed first page shows retry text
                // whose tap repeats the same request.
                if (requestPage > 1) {
                    mFooterViewProgress.setVisibility(View.GONE);
                    mFooterViewText.setEnabled(true);
                    mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
                } else {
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
                isConnectingFlag = false;

                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }
        }, params);

        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * The footer switches to its loading state before page + 1 is requested. The guard matches the
     * one used by the callers.
     */
    private void addMoreData() {
        if (!isConnectingFlag) {
            mFooterViewProgress.setVisibility(View.VISIBLE);
            mFooterViewText.setEnabled(false);
            mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
            getDataFromServer(page + 1);
        }
    }

    /**
     * Returns the header row's top offset, zero or negative, while the header is first visible. It
     * returns -65535 once the list is scrolled past the header, and 0 when the list has no
     * children.
     */
    private int getScrollY() {
        int SCROLLY = 0;
        View c = mListView.getChildAt(0);
        if (null != c) {
            if (1 > mListView.getFirstVisiblePosition()) {// 首次滚动到评论标题就停止了
                int firstVisiblePosition = mListView.getFirstVisiblePosition();
                SCROLLY = c.getTop();
            } else {
                SCROLLY = -65535;
            }
        }
        return SCROLLY;
    }

    /**
     * Decrements the count and updates the badge. If no comments remain, it shows the empty text
     * when paging has ended, or else reloads from page 1.
     */
    public void deletedCommentFun() {
        --commentCnt;
        setBadgeCommentCnt();

        if (dataList.isEmpty()) {
            if (isDataEnd) {
                noDataView.setVisibility(View.VISIBLE);
                mFooterViewEndTextLayout.setVisibility(View.GONE);
            } else {
                page = 1;
                getDataFromServer(page);
            }
        }
    }

    /**
     * Called by page script. The picked image comes back through onActivityResult with
     * FILECHOOSER_RESULTCODE and is sent to the page as Base64.
     */
    @JavascriptInterface
    public void showPicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        InformationDetailWebViewActivity.this.startActivityForResult(Intent.createChooser(i, "选择图片"),
                FILECHOOSER_RESULTCODE);
    }

    /**
     * A value of 1 shows the action bar and leaves fullscreen, and any other value hides the bar
     * and enters fullscreen. Script calls do not arrive on the UI thread, so the view changes are
     * posted with runOnUiThread.
     */
    @JavascriptInterface
    public void showActionbar(final int show) {
        if (1 == show) {
            if (!getActionBar().isShowing()) {
                new Thread() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.disableABCShowHideAnimation(getActionBar());
                                getActionBar().show();
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        });
                    }
                }.start();
            }
        } else {
            if (getActionBar().isShowing()) {
                new Thread() {
                    @Override
                    public void run() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.disableABCShowHideAnimation(getActionBar());
                                getActionBar().hide();
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * A value of 1 turns off the WebView cache, and any other value restores the default mode. The
     * change applies to later loads and is posted to the UI thread.
     */
    @JavascriptInterface
    public void disableWebCache(final int disable) {
        if (1 == disable) {// 禁止网页缓存
            new Thread() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        }
                    });
                }
            }.start();
        } else {// 默认网页缓存
            new Thread() {
                @Override
                public void run() {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Returns 1 when the user is logged in. When the user is anonymous, it returns 0 and opens
     * login; the page is reloaded in onActivityResult after a successful login.
     */
    @JavascriptInterface
    public int checkAnonyAndLogin() {
        int result = 1;

        if (SharedPreferencesManager.getInstance().isAnony(InformationDetailWebViewActivity.this)) {
            result = 0;
            Intent it = new Intent(InformationDetailWebViewActivity.this, LoginActivity.class);
            startActivityForResult(it, LOGIN_REQUEST_CODE);
        }
        return result;
    }

    /**
     * The reported height is in CSS pixels and is scaled by screen density. For example, 1200 at
     * density 3.0 sets 3600 px. The next poll is scheduled every time, even when the height has
     * not changed.
     */
    @JavascriptInterface
    public void resize(final int height) {
        if (webviewLastHeight != height) {
            webviewLastHeight = height;

            if (null != mWebView) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 按屏幕密度换算为像素
                        int webViewWidth = (int) (height * getResources().getDisplayMetrics().density);

                        //取得WebView当前的布局参数
                        ViewGroup.LayoutParams paramsweb = mWebView.getLayoutParams();
                        //改变这个控件的大小
                        paramsweb.height = webViewWidth;
                        //动态设置WebView的大小
                        mWebView.setLayoutParams(paramsweb);

                        // 显示评论列表
                        if (height > 0) {
                            mListView.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }

        if (null != mHandler) {
            mHandler.sendEmptyMessageDelayed(HANDLER_RESIZE_WEBVIEW, 200);
        }
    }

    /**
     * Returns the fullscreen player while one exists, and otherwise the inline player.
     */
    private GSYVideoPlayer getCurPlay() {
        if (videoPlayer.getFullWindowPlayer() != null) {
            return videoPlayer.getFullWindowPlayer();
        }
        return videoPlayer;
    }

    /**
     * Same login check as checkAnonyAndLogin on the activity, but exposed as androidLogin and
     * without a return value.
     */
    public final class InJavaScriptLogin {

        @JavascriptInterface
        public void checkAnonyAndLogin() {
            if (SharedPreferencesManager.getInstance().isAnony(InformationDetailWebViewActivity.this)) {
                Intent it = new Intent(InformationDetailWebViewActivity.this, LoginActivity.class);
                startActivityForResult(it, LOGIN_REQUEST_CODE);
            }
        }

    }

    /**
     * Receives the meta values injected from onPageFinished. A blank value leaves the matching
     * share field unchanged.
     */
    public final class InJavaScriptLocalObj {

        @JavascriptInterface
        public void showDescription(String title, String desc, String pic) {
            if (StringUtils.isNotBlank(title)) {
                shareTitle = title;
            }
            if (StringUtils.isNotBlank(desc)) {
                shareContent = desc;
            }
            if (StringUtils.isNotBlank(pic)) {
                shareImageUrl = pic;
            }
        }

    }

    /**
     * 从服务端获取视频Urld的地址
     *
     * @param id
     */
    public void getVideo(final String id) {
        showLoadingView(true);
        String apiUrl = ApiEndpoints.VIDEOINFO_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("new_id", id);
        GsonRequest<VideoInforBean> gsonRequest = new GsonRequest<VideoInforBean>
                (this, Request.Method.POST, apiUrl, VideoInforBean.class, new Response.Listener<VideoInforBean>() {
                    @Override
                    public void onResponse(VideoInforBean baseBean) {
                        videoInforBean = baseBean;
                        if (videoInforBean != null) {
                            // An empty source list hides the player. Otherwise, a cover image is
                            // loaded into a new thumbnail view.
                            if (videoInforBean.getData().getVideo().isEmpty()) {
                                videoPlayer.setVisibility(View.GONE);
                            } else {
                                videoPlayer.setVisibility(View.VISIBLE);
                                ImageView coverImageView = new ImageView(getBaseContext());
                                coverImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                                videoPlayer.setThumbImageView(coverImageView);
                                //默认显示封面
                                Glide.with(getBaseContext()).load(videoInforBean.getData().getPic()).crossFade().into(coverImageView);
                                List<SwitchVideoModel> list = new ArrayList<>();
                                for (int i = 0; i < videoInforBean.getData().getVideo().size(); i++) {
                                    // Each source is labelled as its description followed by its
                                    // type in parentheses. For example, HD and 720 give HD(720).
                                    SwitchVideoModel switchVideoModel = new SwitchVideoModel(videoInforBean.getData().getVideo().get(i).getDesc() + "(" + videoInforBean.getData().getVideo().get(i).getType() + ")", videoInforBean.getData().getVideo().get(i).getCopies());
                                    list.add(switchVideoModel);
                                }
                                // The second setUp argument is true unless the first source URL
                                // ends with .m3u8.
                                if (!StringUtils.equals(StringUtils.substring(list.get(0).getUrl(), list.get(0).getUrl().length() - 5), ".m3u8")) {
                                    videoPlayer.setUp(list, true, ((SosocarApplication) getApplication()).getVideoCacheDir(), "");
                                } else {
                                    videoPlayer.setUp(list, false, ((SosocarApplication) getApplication()).getVideoCacheDir(), "");
                                }
                                videoPlayer.setSeekRatio(1);
                                ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext()
                                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                                // Autoplay happens only on an active Wi-Fi connection. On any
                                // other network, the rl_no_wifi notice is shown instead.
                                if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                    rl_no_wifi.setVisibility(View.GONE);
                                    videoPlayer.startPlayLogic();
                                } else {
                                    rl_no_wifi.setVisibility(View.VISIBLE);
                                }
                            }
                        } else {
                            videoPlayer.setVisibility(View.GONE);
                        }
                        dismissLoadingView();
                        // The article loads after the video decision, so the header page starts
                        // only once the player is set up.
                        mWebView.loadUrl(url, getHeaders(url));
                    }
                }, new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        dismissLoadingView();
                        // The retry tap requests the video again and removes the overlay at the
                        // same time.
                        addFailedView(InformationDetailWebViewActivity.this).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (StringUtils.isNotBlank(newsId)) {
                                            getVideo(newsId);
                                            delFailedView(InformationDetailWebViewActivity.this, failedView);
                                        }
                                    }
                                });

                    }
                }, params);
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the permission result to PermissionUtils, which reports grants back through
        // mPermissionGrant.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }
    /*---end评论功能---*/

}
