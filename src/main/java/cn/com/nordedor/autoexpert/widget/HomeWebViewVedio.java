package cn.com.nordedor.autoexpert.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.GlobalVariable;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.bargain.BargainOrderChatRoomActivity;
import cn.com.nordedor.autoexpert.beans.DealerInfoBean;
import cn.com.nordedor.autoexpert.beans.VedioInforBean;
import cn.com.nordedor.autoexpert.choosecar.CarModelInfoActivity;
import cn.com.nordedor.autoexpert.choosecar.DealerListActivity;
import cn.com.nordedor.autoexpert.choosecar.DealerMainActivity;
import cn.com.nordedor.autoexpert.choosecar.MapViewActivity;
import cn.com.nordedor.autoexpert.choosecar.SalerHomeActivity;
import cn.com.nordedor.autoexpert.choosecar.SeriesActivity;
import cn.com.nordedor.autoexpert.choosecar.seriesaflow.SeriesMainActivity;
import cn.com.nordedor.autoexpert.discuss.NewDiscussDetailActivity;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.login.LoginActivity;
import cn.com.nordedor.autoexpert.util.BitmapUtil;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.util.http.GsonErrorListener;
import cn.com.nordedor.autoexpert.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.bumptech.glide.Glide;
import com.xiao.nicevideoplayer.Clarity;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class HomeWebViewVedio extends BaseFragmentActivity {

    WebView webview = null;

    private static final String LOGTAG = "HomeWebViewVedio:";

    String url;

    String title = null;

    /**
     * Set true by onReceivedTitle and reset to false after every URL that shouldOverrideUrlLoading
     * handles.
     */
    boolean isLoadFinish = false;

    private static final int FILECHOOSER_RESULTCODE = 101;

    private WebSettings ws = null;

    private MenuItem shareBtn = null;

    //分享的标题
    private String shareTitle = null;
    //分享的url
    private String shareUrl = null;
    //分享的内容
    private String shareContent = null;
    /**
     * Stays -1 when the intent has no share_type; any other value turns on the share menu
     * (together with share_flg) and is passed to ShareDialog.
     */
    private int shareType = -1;

    private DealerInfoBean dealerInfoBean = null;

    private String shareImageUrl = null;

    private boolean share_flg = false;

    /**
     * Read only in the menu branch for item id 2, which compares it with 1.
     */
    private int action = 0;

    /**
     * Request code for LoginActivity; onActivityResult answers it by re-signing the user agent and
     * reloading the current page.
     */
    private static final int LOGIN_REQUEST_CODE = 10000;

    //上传文件路径
    private String path = null;
    //基本信息
    private String baseUserAgentString = null;

    /**
     * The network-failure overlay; non-null while it is attached, so addFailedView adds it at most
     * once however many errors arrive.
     */
    private View failedView = null;

    /**
     * Set by load and SSL errors and cleared by the retry click; onPageFinished removes the
     * failure overlay only while this is false.
     */
    private boolean isReceivedError = false;

    /**
     * Drives the action bar's up button; it defaults to shown when the extra is missing.
     */
    private boolean showReturnBtnFlg = true;

    /**
     * When true, onCreateOptionsMenu adds menu item id 3, which leaves for the bargain chat room.
     */
    private boolean showPassFlg = false;

    private MenuItem passBtn = null;

    //视频播放
    private NiceVideoPlayer niceVideoPlayer;
    /**
     * Shared by getVedio and stopped in onDestroy.
     */
    private RequestQueue mQueue;
    private VedioInforBean vedioInforBean;
    private HomeWebViewVideoController controller;
    private String newID;
    private RelativeLayout rl_no_wifi;
    private Button btn_play;
    /**
     * Rebuilt from each video-info response and handed to the controller as its list of selectable
     * streams.
     */
    private List<Clarity> clarities;

    private String webviewURl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSlidingMenu(0);
        mQueue = Volley.newRequestQueue(this);
        dealerInfoBean = (DealerInfoBean) getIntent().getSerializableExtra("dealer");
        newID = getIntent().getStringExtra("newID");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareContent = getIntent().getStringExtra("content");
        shareImageUrl = getIntent().getStringExtra("img_url");
        shareType = getIntent().getIntExtra("share_type", -1);
        showReturnBtnFlg = getIntent().getBooleanExtra("is_show_return", true);
        showPassFlg = getIntent().getBooleanExtra("is_show_pass", false);
        share_flg = getIntent().getBooleanExtra("share_flg", false);
        action = getIntent().getIntExtra("action", 0);
        // A blank title is set first so the bar stays empty when no title extra comes;
        // onReceivedTitle fills it from the page only in that case.
        setTitle(" ");

        // A title extra wins over the page title; with isFriensVote set, a fixed caption replaces
        // it.
        if (title != null) {
            if (!getIntent().getBooleanExtra("isFriensVote", false))
                setTitle(title);
            else {
                setTitle("好友投票");
            }
        }
        setContentView(R.layout.home_webview_vedio);
        getActionBar().setDisplayHomeAsUpEnabled(showReturnBtnFlg);
        //视频功能
        niceVideoPlayer = (NiceVideoPlayer) findViewById(R.id.nice_video_player);
        controller = new HomeWebViewVideoController(this);
        clarities = new ArrayList<>();
        // The request is asynchronous and its listener runs after onCreate returns, so the player
        // type and controller set up below are ready before onResponse uses them.
        getVedio(newID);//获取视频
        niceVideoPlayer.setPlayerType(NiceVideoPlayer.TYPE_IJK); // IjkPlayer or MediaPlayer

        controller.setTitle("");
        controller.setLenght(117000);//设置视频时长长度
        rl_no_wifi = (RelativeLayout) findViewById(R.id.rl_no_wifi);
        btn_play = (Button) findViewById(R.id.btn_play);
        // The play button sits on the non-wifi overlay, so playback on mobile data starts only
        // after this tap.
        btn_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_no_wifi.setVisibility(View.GONE);
                niceVideoPlayer.start();
            }
        });

        webview = (WebView) findViewById(R.id.web_view);
        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setWebViewClient(new WeiboWebViewClient());
        // Exposes this activity's @JavascriptInterface methods (showPicker, showActionbar,
        // disableWebCache, checkAnonyAndLogin) to page script as androidJs.
        webview.addJavascriptInterface(this, "androidJs");
        webview.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        webview.addJavascriptInterface(new InJavaScriptLogin(), "androidLogin");
        webview.getSettings().setPluginState(WebSettings.PluginState.ON);
        webview.getSettings().setAllowFileAccess(true);
        webview.setDownloadListener(new WebViewDownLoadListener());

        ws = webview.getSettings();
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // The unmodified agent is kept so setUserAgent can rebuild the signed agent from it each
        // time instead of appending again, and plain links can be reset to it.
        baseUserAgentString = ws.getUserAgentString();
        setUserAgent(ws);


        webview.setInitialScale(100);
        webview.setWebChromeClient(new WeiboWebChromeClient());
        // Only this first load, Soso app links and the post-login reload send the network and
        // apptoken headers from getHeaders.
        webview.loadUrl(url, getHeaders());
        // The page stays hidden until onPageFinished shows it, so the loading view covers the
        // partial render.
        webview.setVisibility(View.INVISIBLE);
        ((GlobalVariable) getApplication()).umengEvent(this, "NEWS_DETAIL_OPEN");
    }

    /**
     * The chosen image comes back in onActivityResult under FILECHOOSER_RESULTCODE, where it is
     * base64-encoded and passed to the page's tkTopdeals.getBase64Img.
     */
    @JavascriptInterface
    public void showPicker() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
    }

    /**
     * Bridge calls arrive off the UI thread, so each change is posted through runOnUiThread. A
     * value of 1 shows the bar and leaves fullscreen; any other value hides it and enters
     * fullscreen. The isShowing check skips a change that is already in effect.
     */
    @JavascriptInterface
    public void showActionbar(int show) {
        if (1 == show) {
            if (!getActionBar().isShowing()) {
                new Thread() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Util.disableABCShowHideAnimation(HomeWebViewVedio.this.getActionBar());
                                HomeWebViewVedio.this.getActionBar().show();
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
                                Util.disableABCShowHideAnimation(HomeWebViewVedio.this.getActionBar());
                                HomeWebViewVedio.this.getActionBar().hide();
                                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                            }
                        });
                    }
                }.start();
            }
        }
    }

    /**
     * A value of 1 switches the page to LOAD_NO_CACHE; any other value restores LOAD_DEFAULT. The
     * change applies to loads that happen after it.
     */
    @JavascriptInterface
    public void disableWebCache(int disable) {
        if (1 == disable) {
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        }
                    });
                }
            }.start();
        } else {
            new Thread() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webview.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                        }
                    });
                }
            }.start();
        }
    }

    /**
     * Registered as java_obj. onPageFinished injects a script that calls showDescription with the
     * page's desc and pic meta contents; a blank argument leaves the earlier share value in place.
     */
    public final class InJavaScriptLocalObj {
        @JavascriptInterface
        public void showDescription(String desc, String pic) {
            if (StringUtils.isNotBlank(desc)) {
                shareContent = desc;
            }

            if (StringUtils.isNotBlank(pic)) {
                shareImageUrl = pic;
            }
        }
    }

    /**
     * Returns null for a blank path, an empty byte array or any exception. The bitmap is recycled
     * in finally, after its bytes have been taken and encoded, so it is freed on every path.
     */
    private String getImg(String path) {
        Bitmap bitmap = null;
        try {
            if (!StringUtils.isNotBlank(path)) {
                return null;
            }

            bitmap = BitmapFactory.decodeFile(path);

            byte[] content = BitmapUtil.getBitmapData(bitmap);
            if (content == null || content.length == 0) {
                return null;
            }

            // Base64.DEFAULT wraps output lines, so the returned text can contain newlines.
            return Base64.encodeToString(content, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != bitmap && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        return null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The share menu appears only when share_flg is set and share_type was given. Without
        // them, the share branches in onOptionsItemSelected can be reached only by other menu
        // items.
        if (share_flg && shareType != -1) {
            getMenuInflater().inflate(R.menu.share_menu, menu);
            menu.findItem(R.id.menu_share).setVisible(true);
        }

        if (showPassFlg) {
            // Item id 3 is the skip button that onOptionsItemSelected sends to the chat room.
            passBtn = menu.add(Menu.FIRST, 3, Menu.NONE, "跳过");
            passBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than home or 3 lands here whenever shareType is set, so the id-2 branch
        // below runs only when shareType is -1. Once the user has navigated (canGoBack), the
        // current page's URL and title are shared. Otherwise the extras are used, with the page
        // title filling a blank shareTitle and the initial url replacing a blank shareUrl.
        if (android.R.id.home != item.getItemId() && item.getItemId() != 3 && shareType != -1) {
            ShareDialog shareDialog = new ShareDialog(this, shareType);
            if (null != webview && webview.canGoBack()) {
                shareDialog.setShareContent(webview.getOriginalUrl(), shareImageUrl, shareContent, webview.getTitle());
            } else {
                if (StringUtils.isBlank(shareTitle)) {
                    shareTitle = webview.getTitle();
                }

                if (StringUtils.isBlank(shareUrl)) {
                    shareDialog.setShareContent(url, shareImageUrl, shareContent, shareTitle);
                } else {
                    shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle);
                }
            }

            shareDialog.show();
            ((GlobalVariable) getApplication()).umengEvent(this, "NEWS_DETAIL_SHARE");
        } else if (item.getItemId() == 2) {
            //进行分享
            if (action == 1) {
                ShareDialog shareDialog = new ShareDialog(this);

                if (null != webview && webview.canGoBack()) {
                    shareDialog.setShareContent(webview.getOriginalUrl(), shareImageUrl, shareContent, webview.getTitle());
                } else {
                    if (StringUtils.isBlank(shareTitle)) {
                        shareTitle = webview.getTitle();
                    }

                    if (StringUtils.isBlank(shareUrl)) {
                        shareDialog.setShareContent(url, shareImageUrl, shareContent, shareTitle);
                    } else {
                        shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle);
                    }
                }

                shareDialog.show();
                ((GlobalVariable) getApplication()).umengEvent(this, "NEWS_DETAIL_SHARE");
            } else {
                ShareDialog shareDialog = new ShareDialog(this);

                if (null != webview && webview.canGoBack()) {
                    shareDialog.setShareContent(webview.getOriginalUrl(), shareImageUrl, shareContent, webview.getTitle());
                } else {
                    if (StringUtils.isBlank(shareTitle)) {
                        shareTitle = webview.getTitle();
                    }

                    if (StringUtils.isBlank(shareUrl)) {
                        shareDialog.setShareContent(url, shareImageUrl, shareContent, shareTitle);
                    } else {
                        shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle);
                    }
                }

                shareDialog.show();
                ((GlobalVariable) getApplication()).umengEvent(this, "NEWS_DETAIL_SHARE");
            }
        } else if (item.getItemId() == 3) {
            // CLEAR_TOP reuses an existing chat-room activity for the order_id extra, and finish()
            // removes this page from the back stack.
            Intent intent = new Intent(this, BargainOrderChatRoomActivity.class);
            intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onPause() {
        super.onPause();
        // pauseTimers pauses JavaScript timers for every WebView in the process, which is why
        // onResume pairs it with resumeTimers.
        webview.pauseTimers();
        webview.onPause();
        // When leaving for good, the page is blanked and the layout replaced so the WebView is
        // detached before onDestroy destroys it.
        if (isFinishing()) {
            webview.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
        // The player is released on every pause, so returning to the page needs a fresh start.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
        ((GlobalVariable) getApplication()).umengOnPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        webview.onResume();
        webview.resumeTimers();
        ((GlobalVariable) getApplication()).umengOnResume(this);
    }

    //返回键先交由播放器处理
    @Override
    public void onBackPressed() {
        // The player manager gets the first chance at back; it returns true when it has consumed
        // the press, for example by leaving its fullscreen mode.
        if (!NiceVideoPlayerManager.instance().onBackPressd()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Children, clients and JavaScript are detached first so no callback reaches the activity
        // during destroy(). Stopping the queue halts Volley's dispatchers, so a pending video
        // response is not delivered.
        webview.removeAllViews();
        webview.setWebChromeClient(null);
        webview.setWebViewClient(null);
        webview.getSettings().setJavaScriptEnabled(false);
        webview.destroy();
        mQueue.stop();
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }

    private class WeiboWebChromeClient extends WebChromeClient {


        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }


        // 重写的几个 js 方法
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // The loading view from onPageStarted is dismissed once progress passes 95; for
            // example, 96 dismisses it and 95 does not.
            if (95 < newProgress) {
                dismissLoadingView();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String _title) {
            // The page title is used only when no title extra was given. For example, with no
            // extra and a page title "News", the bar shows "News", and shareContent becomes "News"
            // if it was empty. The about:blank title, loaded after errors or on finish, shows as
            // blank.
            if (StringUtils.isBlank(title) && StringUtils.isNotBlank(_title)) {
                if (StringUtils.isBlank(shareContent)) {
                    shareContent = _title;
                }

                if (!StringUtils.equalsIgnoreCase("about:blank", _title))
                    getActionBar().setTitle(_title);
                else
                    getActionBar().setTitle(" ");
            }
            isLoadFinish = true;

            super.onReceivedTitle(view, _title);
        }


        /**
         * An empty full-size frame, so nothing is drawn over HTML5 video while it buffers.
         */
        @Override
        public View getVideoLoadingProgressView() {//视频加载时进程loading
            FrameLayout frameLayout = new FrameLayout(HomeWebViewVedio.this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        /**
         * Both overloads route to showCustomView and ignore the requested orientation.
         */
        @Override
        public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
            showCustomView(view, callback);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            showCustomView(view, callback);
        }


        @Override
        public void onHideCustomView() {
            hideCustomView();
        }
    }

    private WebChromeClient.CustomViewCallback customViewCallback;
    private View customView;
    private FrameLayout fullscreenContainer;
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

    /**
     * 全屏容器界面
     */
    static class FullscreenHolder extends FrameLayout {


        /**
         * Black background behind the fullscreen video. Returning true from onTouchEvent consumes
         * touches the video view leaves unhandled, so they do not reach the views beneath it in
         * the decor.
         */
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));

        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            return true;
        }

    }

    /**
     * The WebView hands over its fullscreen video view. A second request while one is shown is
     * refused at once through its callback. Otherwise the orientation follows the sensor, every
     * page video element is told to play, and the view is wrapped in a FullscreenHolder on top of
     * the decor view with the status bar hidden. The callback is kept so hideCustomView can notify
     * the WebView later.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);//随传感器旋转
        }
        webview.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();

        fullscreenContainer = new FullscreenHolder(HomeWebViewVedio.this);

        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);

        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);

        customView = view;

        setStatusBarVisibility(false);

        customViewCallback = callback;

    }

    /**
     * Reverses showCustomView: portrait orientation, status bar back, the container removed from
     * the decor and the fields cleared. The WebView is then told through the stored callback that
     * its view is gone. Doing nothing when customView is null keeps repeated hide calls harmless.
     */
    private void hideCustomView() {

        if (customView == null) {
            return;
        }

        if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);//竖屏
        }

        setStatusBarVisibility(true);

        FrameLayout decor = (FrameLayout) getWindow().getDecorView();

        decor.removeView(fullscreenContainer);

        fullscreenContainer = null;

        customView = null;

        customViewCallback.onCustomViewHidden();

        webview.setVisibility(View.VISIBLE);

    }


    /**
     * FLAG_FULLSCREEN is the mask, so passing 0 clears only that flag and passing FLAG_FULLSCREEN
     * sets it, leaving the other window flags as they are.
     */
    private void setStatusBarVisibility(boolean visible) {

        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;

        getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);

    }


    /**
     * WebViewClient
     */

    private class WeiboWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String _url) {
            if (_url.startsWith("tk-topdeals://")) {
                try {
                    _url = URLDecoder.decode(_url, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                Intent intent = new Intent();
                String tmp = _url.substring("tk-topdeals://".length());
                String[] arg = tmp.split("/");

                String type = arg[0];
                // Opens the chat room for order arg[1] and closes this page.
                if ("bargain.topdeals".equals(type)) {
                    intent.setClass(HomeWebViewVedio.this, BargainOrderChatRoomActivity.class);
                    intent.putExtra("order_id", arg[1]);
                    startActivity(intent);

                    finish();
                } else if ("news.recommands".equals(type)) {
                    String tempURl = _url.substring("tk-topdeals://".length());//去除“tk-topdeals://”字符
                    String vedioUrl = tempURl.split("&")[1].substring(4);//提取真正的url 字符
                    Intent intent1 = new Intent(HomeWebViewVedio.this, HomeWebViewVedio.class);
                    intent1.putExtra("title", "资讯详情");
                    intent1.putExtra("newID", arg[1]);
                    intent1.putExtra("url", vedioUrl);
                    intent1.putExtra("share_flg", true);
                    intent1.putExtra("share_type", 127);

                    startActivity(intent1);

                } else if ("wap_share.topdeals".equals(type)) {

                    // Shares using this page's current share fields. arg[1] picks one of four
                    // direct share targets; any other value opens the share chooser.
                    String type1 = arg[1];
                    ShareDialog shareDialog = new ShareDialog(HomeWebViewVedio.this);

                    if (StringUtils.isBlank(shareUrl)) {
                        shareDialog.setShareContent(url, shareImageUrl, shareContent, shareTitle);
                    } else {
                        shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle);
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

                    ((GlobalVariable) getApplication()).umengEvent(HomeWebViewVedio.this, "NEWS_DETAIL_SHARE");
                } else if ("wap-share.topdeals".equals(type)) {
                    // Unlike the underscore form, this type takes title, content, url and pic from
                    // the link's query parameters. A non-blank app parameter is appended to the
                    // shared url as "&app=". These locals shadow the title and url fields.
                    Uri uri = Uri.parse(_url);

                    if (null != uri) {
                        String type1 = arg[1];

                        String title = uri.getQueryParameter("title");
                        String content = uri.getQueryParameter("content");
                        String url = uri.getQueryParameter("url");
                        String pic = uri.getQueryParameter("pic");
                        String app = uri.getQueryParameter("app");

                        ShareDialog shareDialog = new ShareDialog(HomeWebViewVedio.this);
                        if (StringUtils.isNotBlank(app)) {
                            shareDialog.setShareContent(url + "&app=" + app, pic, content, title);
                        } else {
                            shareDialog.setShareContent(url, pic, content, title);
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

                        ((GlobalVariable) getApplication()).umengEvent(HomeWebViewVedio.this, "NEWS_DETAIL_SHARE");
                    }
                } else if ("tel.topdeals".equals(type)) {
                    // ACTION_DIAL only fills the dialer with arg[1]; no call is placed.
                    Intent intent2 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arg[1]));
                    HomeWebViewVedio.this.startActivity(intent2);
                } else if ("promotion_phone.topdeals".equalsIgnoreCase(type)) {
                    if (Util.checkAnony(HomeWebViewVedio.this, HomeWebViewVedio.this.getIntent())) {
                        intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + arg[1]));
                        startActivity(intent);
                    }
                } else {
                    // The remaining types fill one shared intent, which is started only when a
                    // target class was set. A link of an unknown type therefore does nothing.
                    if ("dealer_map.topdeals".equals(type)) {
                        intent.setClass(HomeWebViewVedio.this, MapViewActivity.class);
                        intent.putExtra("dealer_id", arg[1]);
                    } else if ("series_detail.topdeals".equals(type)) {
                        // ABUtil chooses between two series screens; the series name is passed
                        // only when a third segment exists.
                        if (ABUtil.isSeriesFlow(HomeWebViewVedio.this)) {
                            intent.setClass(HomeWebViewVedio.this, SeriesMainActivity.class);
                        } else {
                            intent.setClass(HomeWebViewVedio.this, SeriesActivity.class);
                        }

                        intent.putExtra("series_id", arg[1]);

                        if (2 < arg.length) {
                            intent.putExtra("series_name", arg[2]);
                        }
                    } else if ("model_detail.topdeals".equals(type)) {
                        intent.setClass(HomeWebViewVedio.this, CarModelInfoActivity.class);
                        intent.putExtra("model_id", arg[1]);
                    } else if ("sales_person.topdeals".equals(type)) {
                        intent.setClass(HomeWebViewVedio.this, SalerHomeActivity.class);
                        intent.putExtra("sales_id", arg[1]);
                    } else if ("dealer_detail.topdeals".equals(type)) {
                        intent.setClass(HomeWebViewVedio.this, DealerMainActivity.class);
                        DealerInfoBean bean = new DealerInfoBean();
                        // Needs a numeric arg[1] (Integer.valueOf throws otherwise) and a name in
                        // arg[2].
                        bean.setId(Integer.valueOf(arg[1]));
                        bean.setName(arg[2]);
                        intent.putExtra("dealer", bean);
                    } else if ("dealer_list.topdeals".equals(type)) {
                        intent.setClass(HomeWebViewVedio.this, DealerListActivity.class);
                        intent.putExtra("model_id", arg[1]);
                    } else if ("dissucc_detail.topdeals".equals(type)) {
                        intent.setClass(HomeWebViewVedio.this, NewDiscussDetailActivity.class);
                        intent.putExtra("discussion_id", arg[1]);
                    }

                    if (null != intent && null != intent.getComponent()) {
                        startActivity(intent);
                    }
                }

            } else if (_url != null && !_url.contains("tel:") && !_url.contains("tel:mailto:")) {
                if (Util.isSosoAppUrl(_url)) {
                    setUserAgent(view.getSettings());
                    view.loadUrl(_url, getHeaders());
                } else {
                    view.getSettings().setUserAgentString(baseUserAgentString);
                    view.loadUrl(_url);
                }
            }

            isLoadFinish = false;

            // Returning true stops the WebView from loading the URL itself; the only navigation is
            // the explicit loadUrl calls above.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            isReceivedError = true;

            // The broken page is replaced by about:blank under the failure overlay. A tap clears
            // the error flag and reloads the failing URL, so onPageFinished can then remove the
            // overlay and clear history, dropping about:blank from the back stack.
            view.loadUrl("about:blank");

            addFailedView(HomeWebViewVedio.this).setOnClickListener(new View.OnClickListener() {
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

            // Paired with the dismissLoadingView call in onProgressChanged.
            showLoadingView(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webview.setVisibility(View.VISIBLE);

            //加载成功后移除失败页面
            if (!isReceivedError && null != failedView) {
                delFailedView(HomeWebViewVedio.this, failedView);
                failedView = null;
                view.clearHistory();
            }

            // If either meta tag is missing, querySelector returns null and the script throws
            // before calling showDescription, so the earlier share values remain.
            view.loadUrl("javascript:window.java_obj.showDescription(document.querySelector('meta[name=\"desc\"]').getAttribute('content'),document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
            // Autoplays the page's video elements only when getWifiState returns 3, the same value
            // getHeaders reports as wifi.
            if (3 == Util.getWifiState(HomeWebViewVedio.this))
                webview.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
        }

        @Override
        public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
            // Marks the load as failed so a failure overlay already showing is not removed by a
            // later onPageFinished.
            isReceivedError = true;


            AlertDialog.Builder builder = new AlertDialog.Builder(HomeWebViewVedio.this);
            String message;
            switch (error.getPrimaryError()) {
                case SslError.SSL_NOTYETVALID:
                    message = "The certificate is not yet valid.";
                    break;
                case SslError.SSL_EXPIRED:
                    message = "The certificate has expired.";
                    break;
                case SslError.SSL_IDMISMATCH:
                    message = "The certificate Hostname mismatch.";
                    break;
                case SslError.SSL_UNTRUSTED:
                    message = "The certificate authority is not trusted.";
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
            // Both buttons call handler.cancel(), so the load stops whichever one is chosen.
            builder.setPositiveButton("继续",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.setNegativeButton("取消",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // Each download URL goes to an ACTION_VIEW intent for another app to handle; the
            // WebView downloads nothing itself.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    /**
     * The agent is rebuilt from baseUserAgentString so signatures never pile up. On failure the
     * error is written to the FileUtil log and the previous agent stays.
     */
    private void setUserAgent(WebSettings webSettings) {
        try {
            webSettings.setUserAgentString(baseUserAgentString + addUserAgentContent());
        } catch (Exception e) {
            e.printStackTrace();
            FileUtil.saveLog("wap页登录错误:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Builds "uid|token|seconds" and encrypts it with DESUtil under a fixed key, giving
     * "tk-expert/<version>(<cipher>)". For example, uid "7", token "t" and 5000 ms give the
     * plaintext "7|t|5". The seconds field means each call can produce a new value; getHeaders
     * sends the same string as apptoken.
     */
    private String addUserAgentContent() throws Exception {
        String uid = ((GlobalVariable) getApplication()).getUid();
        String version = ((GlobalVariable) getApplication()).getVersion();
        String token = ((GlobalVariable) getApplication()).getToken();

        String encryptString = uid + '|' + token + '|' + System.currentTimeMillis() / 1000;

        String tmpUA = "tk-expert/" + version + "(" + DESUtil.encryptDES(encryptString, "CHANGEME") + ")";

        return tmpUA;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data means the picker was cancelled, and nothing is sent. A null result from
        // getImg is concatenated as the text 'null' in the script call.
        if ((requestCode == FILECHOOSER_RESULTCODE) && (data != null)) {
            Uri result = data.getData();

            path = Util.getPhotoPath(this, result);
            webview.loadUrl("javascript:tkTopdeals.getBase64Img('" + getImg(path) + "')");
        } else if (LOGIN_REQUEST_CODE == requestCode) {
            // The page reloads only if the login left the user non-anonymous, with an agent
            // re-signed from the new uid and token.
            if (!((GlobalVariable) getApplication()).isAnony()) {
                setUserAgent(webview.getSettings());
                webview.loadUrl(webview.getUrl(), getHeaders());
            }
        }
    }

    private View addFailedView(Activity activity) {
        if (null == failedView) {
            // The overlay goes into the first child of the content root at full size, covering the
            // layout.
            ViewGroup vg = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));

            failedView = getLayoutInflater().inflate(R.layout.network_failed_view, null);

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            vg.addView(failedView, params);
        }

        return failedView;
    }

    private void delFailedView(Activity activity, View failedView) {
        ViewGroup vg = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        vg.removeView(failedView);
    }

    private Map<String, String> getHeaders() {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        // The network header is "wifi" only when getWifiState returns 3. If building the signature
        // throws, the apptoken header is left out and the load still proceeds.
        if (3 == Util.getWifiState(this)) {
            extraHeaders.put("network", "wifi");
        } else {
            extraHeaders.put("network", "other");
        }


        try {
            extraHeaders.put("apptoken", addUserAgentContent());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return extraHeaders;
    }

    /**
     * Returns 1 when the user is already logged in. It returns 0 after starting LoginActivity; the
     * page then learns the result only through the reload in onActivityResult.
     */
    @JavascriptInterface
    public int checkAnonyAndLogin() {
        int i = 1;

        if (((GlobalVariable) getApplication()).isAnony()) {
            Intent it = new Intent(HomeWebViewVedio.this, LoginActivity.class);
            startActivityForResult(it, LOGIN_REQUEST_CODE);

            i = 0;
        }

        return i;
    }

    /**
     * Exposed as androidLogin; does the same login check without returning a value to the page.
     */
    public final class InJavaScriptLogin {
        @JavascriptInterface
        public void checkAnonyAndLogin() {
            if (((GlobalVariable) getApplication()).isAnony()) {
                Intent it = new Intent(HomeWebViewVedio.this, LoginActivity.class);
                startActivityForResult(it, LOGIN_REQUEST_CODE);
            }
        }
    }

    //获取视频
    public void getVedio(String newID) {
        // A fallback for a queue that is still missing; onCreate normally creates it first.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        String url = ((GlobalVariable) getApplication()).getVedioInfor();
        HashMap<String, String> params = new HashMap<>();
        params.put("new_id", newID);
        GsonRequest<VedioInforBean> gsonRequest = new GsonRequest<VedioInforBean>(this,
                Request.Method.POST, // POST
                url,
                VedioInforBean.class, new Response.Listener<VedioInforBean>() {
            @Override
            public void onResponse(VedioInforBean baseBean) {
                vedioInforBean = baseBean;
                if (vedioInforBean != null) {
                    // An empty video list hides the player. Otherwise each entry becomes a Clarity
                    // from its desc, type and copies, and index 0 is preselected; the list is
                    // cleared first so a repeated response does not add duplicates.
                    if (vedioInforBean.getData().getVideo().size() == 0) {
                        niceVideoPlayer.setVisibility(View.GONE);
                    } else {
                        niceVideoPlayer.setVisibility(View.VISIBLE);
                        if (clarities.size() > 0) {//清除上次的清晰度列表
                            clarities.clear();
                        }
                        for (int i = 0;i< vedioInforBean.getData().getVideo().size();i++){
                            Clarity clarity = new Clarity(vedioInforBean.getData().getVideo().get(i).getDesc(),vedioInforBean.getData().getVideo().get(i).getType(),vedioInforBean.getData().getVideo().get(i).getCopies());
                            clarities.add(clarity);
                        }
                        controller.setClarity(clarities, 0);
                        // The poster image loads into the controller's image view before the
                        // controller is attached to the player.
                        Glide.with(getBaseContext())
                                .load(vedioInforBean.getData().getPic())
                                .crossFade()
                                .into(controller.imageView());
                        niceVideoPlayer.setController(controller);
                        //判断网络状况
                        ConnectivityManager connectivityManager = (ConnectivityManager) getBaseContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                        // Wifi is judged here from the active network type; having no active
                        // network counts as not wifi and shows the play overlay.
                        if (activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                            rl_no_wifi.setVisibility(View.GONE);
                            niceVideoPlayer.start();
                        } else {
                            rl_no_wifi.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }, new GsonErrorListener(this) {
            // Failures are ignored, so the player keeps its layout-default visibility and never
            // starts.
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
            }
        }, params);
        mQueue.add(gsonRequest);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Release happens on stop as well as in onPause, so the player is freed on either path.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();

    }

    //开始播放时上报统计事件
    private class HomeWebViewVideoController extends TxVideoPlayerController {

        private Context mContext;

        public HomeWebViewVideoController(Context context) {
            super(context);
            mContext = context;
        }

        /**
         * super runs first so the base controller keeps updating its UI. The play event is then
         * recorded each time the player reports STATE_PLAYING.
         */
        @Override
        protected void onPlayStateChanged(int playState) {

            super.onPlayStateChanged(playState);
            if (NiceVideoPlayer.STATE_PLAYING == playState) {
                ((GlobalVariable) mContext.getApplicationContext()).umengEvent(mContext, "NEWS_DETAIL_PLAY");
            }
        }

    }
}
