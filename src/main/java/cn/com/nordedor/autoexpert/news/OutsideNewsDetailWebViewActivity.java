package cn.com.nordedor.autoexpert.news;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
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
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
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
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OutsideNewsDetailWebViewActivity extends BaseFragmentActivity {

    /**
     * Request code for the comment screen. onActivityResult ignores RESULT_OK and keeps the
     * returned intent only when that screen is cancelled.
     */
    public static final int SEND_COMMENT_REQUEST_CODE = 102;

    private View forwardView;
    private View backView;
    private View operateLayout;
    private View commentCntView;
    private TextView commentCntTV;
    private View bottom_layout;
    private View commentTv;
    private View share;

    private String url;
    private String newsId;
    /**
     * Tag attached to every Volley request started here, so onDestroy can cancel them. It is built
     * in onCreate from the class name plus the current time, which gives each instance its own
     * tag.
     */
    private String sVolleyTag = "";
    /**
     * Title from the intent. When it is non-null, onReceivedTitle leaves the action bar title and
     * share content alone.
     */
    private String title = null;
    /**
     * Set true when a page title arrives and false after every overridden navigation.
     */
    private boolean isLoadFinish = false;
    private VideoInforBean videoInforBean;
    private static final String LOGTAG = "InformationDetailWebViewActivity:";
    /**
     * The web view.
     */
    private WebView mWebView = null;

    /**
     * The share fields below are seeded from intent extras. showDescription and onReceivedTitle
     * can overwrite them while pages load, and shareFun and the wap_share link read them.
     */
    private String shareTitle = null;
    private String shareUrl = null;
    private String shareContent = null;
    private String minaPath = null;
    private int shareType = -1;
    private String shareImageUrl = null;
    /**
     * Request code for the image chooser started by showPicker, matched again in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 101;
    /**
     * File path of the most recently picked image, resolved from the returned Uri in
     * onActivityResult.
     */
    private String path = null;
    /**
     * The WebView's default user agent, captured before any change. setUserAgent always builds
     * from this copy, so repeated calls replace the app suffix instead of appending another one.
     */
    private String baseUserAgentString = null;
    /**
     * Network-failure overlay; null while none is shown. addFailedView creates at most one, and
     * delFailedView resets this to null.
     */
    private View failedView = null;
    /**
     * Set by onReceivedError and onReceivedSslError, and cleared when the failure overlay is
     * tapped. onPageFinished removes the overlay only while this is false.
     */
    private boolean isReceivedError = false;
    private boolean share_flg = false;
    /**
     * Request code for LoginActivity. Its result reloads the current page with the new
     * credentials.
     */
    private static final int LOGIN_REQUEST_CODE = 10000;
    /**
     * Becomes true only through mPermissionGrant for request code 3. Phone links dial only when it
     * is true and otherwise just request the permission, so the first tap on such a link only asks
     * and the user has to tap again.
     */
    private boolean mPermissionCallPhone = false;
    /**
     * Callback passed to PermissionUtils both when requesting a permission and when forwarding the
     * result.
     */
    private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
        @Override
        public void onPermissionGranted(int requestCode) {
            switch (requestCode) {
                // 3: call phone permission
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
     * Comment count from the server response, shown by setBadgeCommentCnt.
     */
    private int commentCnt = 0;
    /**
     * Data returned by a cancelled comment screen.
     */
    private Intent cmtIntent = null;
    private float dy = 0.0F;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Combines the class name and the current time, so an older instance's onDestroy cannot
        // cancel this one's requests.
        sVolleyTag = this.getClass().getName() + Util.getCurTimeLong();
        setSlidingMenu(0);
        newsId = getIntent().getStringExtra("newID");
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("shareTitle");
        shareUrl = getIntent().getStringExtra("shareUrl");
        shareContent = getIntent().getStringExtra("content");
        shareImageUrl = getIntent().getStringExtra("img_url");
        shareType = getIntent().getIntExtra("share_type", -1);
        minaPath = getIntent().getStringExtra("mina_path");
        share_flg = getIntent().getBooleanExtra("share_flg", false);
        // Sets a single space first so the action bar does not show the activity's default label;
        // the title extra replaces it when present.
        setTitle(" ");
        if (title != null) {
            setTitle(title);
        }
        // Must come before initView, which looks up every view by id in this layout.
        setContentView(R.layout.outside_news_detail_layout);

        initView();
        // Analytics event recorded through PartnerManager each time a detail page opens.
        PartnerManager.getInstance().umengEvent(this, "NEWS_DETAIL_OPEN");
    }

    private void initView() {
        mWebView = (WebView) findViewById(R.id.web_view);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        // Every navigation the page starts goes through WeiboWebViewClient, which decides whether
        // to load it, route it or hand it off.
        mWebView.setWebViewClient(new WeiboWebViewClient());
        // Exposes the activity itself to page script as "androidJs", so each of its
        // @JavascriptInterface methods (showPicker, showActionbar, disableWebCache,
        // checkAnonyAndLogin) can be called from JavaScript.
        mWebView.addJavascriptInterface(this, "androidJs");
        // "java_obj" receives the meta-tag values that onPageFinished injects; "androidLogin" lets
        // the page ask for a login.
        mWebView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        mWebView.addJavascriptInterface(new InJavaScriptLogin(), "androidLogin");
        mWebView.setDownloadListener(new WebViewDownLoadListener());

        WebSettings ws = mWebView.getSettings();
        ws.setPluginState(WebSettings.PluginState.ON);
        // Allows the WebView to read local files.
        ws.setAllowFileAccess(true);
        ws.setAllowFileAccess(true);
        ws.setJavaScriptEnabled(true);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setCacheMode(WebSettings.LOAD_DEFAULT);
        // On API 21 and above, an HTTPS page may load some HTTP resources under the compatibility
        // rules instead of having them all blocked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {// API 21+: compatibility mode for mixed content
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Captured before setUserAgent runs, so the default string is kept as the base for every
        // later change.
        baseUserAgentString = ws.getUserAgentString();
        setUserAgent(ws, this.url);
        // Starts at 100 percent scale; with wide viewport and overview mode set above, pages fit
        // their width.
        mWebView.setInitialScale(100);

        mWebView.setWebChromeClient(new WeiboWebChromeClient());
        operateLayout = findViewById(R.id.operate_layout);
        commentCntView = findViewById(R.id.comment_cnt);
        // Opens the comment list for this news id, marked as third-party content.
        commentCntView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickCommentCntFun();
            }
        });
        commentCntTV = (TextView) findViewById(R.id.comment_cnt_tv);
        bottom_layout = findViewById(R.id.bottom_layout);
        // The empty listener makes the bar clickable, so touches on it stop there.
        bottom_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // click nothing
            }
        });
        share = findViewById(R.id.information_share);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFun();
            }
        });
        backView = findViewById(R.id.back_btn);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Steps back only inside WebView history. On the first page it does nothing,
                // unlike the system back key, which then closes the activity.
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                }
            }
        });
        forwardView = findViewById(R.id.forward_btn);
        forwardView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mWebView != null && mWebView.canGoForward()) {
                    mWebView.goForward();
                }
            }
        });

        // The comment count is fetched only for a non-blank news id. bottom_layout is made visible
        // only in that request's response handler.
        if (StringUtils.isNotBlank(newsId)) {
            getDataFromServer();
        }
        // The first load already carries the network and apptoken headers when Util.isSosoAppUrl
        // accepts the URL.
        mWebView.loadUrl(url, getHeaders(url));

        // Kept hidden until onPageFinished makes it visible, so a half-loaded page is not shown.
        mWebView.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes the image file at path, converts it to bytes with BitmapUtil.getBitmapData and
     * returns them as Base64 text. It returns null for a blank path, for empty or null byte data,
     * and for any exception.
     */
    private String getImg(String path) {
        Bitmap b = null;
        try {
            if (!StringUtils.isNotBlank(path)) {
                return null;
            }
            b = BitmapFactory.decodeFile(path);
            byte[] content = BitmapUtil.getBitmapData(b);
            if (null == content || 0 == content.length) {
                return null;
            }
            return Base64.encodeToString(content, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block runs on every exit, including the early returns, and frees the
            // decoded bitmap once its bytes are taken. The null check covers a file that could not
            // be decoded.
            if (null != b && !b.isRecycled()) {
                b.recycle();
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
        // pauseTimers applies to every WebView in the process, which is why onResume calls
        // resumeTimers again.
        mWebView.pauseTimers();
        mWebView.onPause();
        // When the activity is closing, a blank page stops the current page, and swapping in an
        // empty FrameLayout detaches the WebView before onDestroy destroys it.
        if (isFinishing()) {
            mWebView.loadUrl("about:blank");
            setContentView(new FrameLayout(this));
        }
        PartnerManager.getInstance().umengOnPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mWebView.onResume();
        mWebView.resumeTimers();
        PartnerManager.getInstance().umengOnResume(this);
    }

    @Override
    public void onBackPressed() {
        // The system back key walks the WebView history first and leaves the activity only from
        // the first page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onDestroy() {
        // Clients are cleared and JavaScript is turned off before destroy, so no callback or
        // bridge call reaches this activity afterwards. Requests still pending under sVolleyTag
        // are then dropped.
        mWebView.removeAllViews();
        mWebView.setWebChromeClient(null);
        mWebView.setWebViewClient(null);
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.destroy();
        VolleyRequestQueueManager.getInstance().cancelAllRequest(sVolleyTag);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A picked image is returned to page script as tkTopdeals.getBase64Img('<base64>'). When
        // getImg returns null, string concatenation passes the text 'null', so the page gets
        // getBase64Img('null').
        if (requestCode == FILECHOOSER_RESULTCODE && null != data) {
            Uri result = data.getData();
            path = Util.getPhotoPath(this, result);
            mWebView.loadUrl("javascript:tkTopdeals.getBase64Img('"
                    + getImg(path) + "')");
        } else if (LOGIN_REQUEST_CODE == requestCode) {
            // Reloads only after a real login. The user agent and headers are rebuilt first, so
            // the reloaded request carries the new uid and token.
            if (!SharedPreferencesManager.getInstance().isAnony(this)) {
                setUserAgent(mWebView.getSettings(), mWebView.getUrl());
                mWebView.loadUrl(mWebView.getUrl(),
                        getHeaders(mWebView.getUrl()));
            }
        } else if (SEND_COMMENT_REQUEST_CODE == requestCode) {
            // A sent comment needs no action here; a cancelled one keeps its data in cmtIntent.
            if (Activity.RESULT_OK == resultCode) {
                return;
            }
            if (Activity.RESULT_CANCELED == resultCode) {
                cmtIntent = data;
            }
        }
    }

    private void setUserAgent(WebSettings webSettings, String url) {
        // Only URLs that Util.isSosoAppUrl accepts get the token suffix; any other URL gets the
        // plain base string, so the suffix does not stay on for other sites. If building the
        // suffix throws, the user agent keeps its previous value and the error is logged.
        if (Util.isSosoAppUrl(url)) {
            try {
                String userAgent = baseUserAgentString + addUserAgentContent();
                webSettings.setUserAgentString(userAgent);
            } catch (Exception e) {
                e.printStackTrace();
                FileUtil.saveLog("wap页登录错误:" + e.getStackTrace().toString());
            }
        } else {
            webSettings.setUserAgentString(baseUserAgentString);
        }
    }

    /**
     * Returns "tk-expert/<version>(<encrypted>)", where the encrypted part comes from
     * DESUtil.encryptDES over "uid|token|seconds". For example, uid "42", token "t1" and 1234567
     * ms give "42|t1|1234" before encryption. Because the seconds change, each call gives a new
     * value, so headers and user agent are rebuilt on every load.
     */
    private String addUserAgentContent() throws Exception {
        String uid = SharedPreferencesManager.getInstance().getUid(this);
        String version = Util.getVersion(this.getApplicationContext());
        String token = SharedPreferencesManager.getInstance().getToken(this);
        String newContent = uid + "|" + token + "|"
                + System.currentTimeMillis() / 1000;
        String apitoken = "tk-expert/"
                + version
                + "("
                + DESUtil.encryptDES(newContent,
                "CHANGEME") + ")";
        return apitoken;
    }

    /**
     * Adds the network-failure layout, filling its parent, to the first child of the activity's
     * content frame. An existing failedView is returned as-is, so repeated errors do not stack
     * overlays. The caller attaches the retry listener to the returned view.
     */
    private View addFailedView(Activity parent) {
        if (failedView == null) {
            ViewGroup v = (ViewGroup) parent
                    .findViewById(android.R.id.content);
            ViewGroup vg = (ViewGroup) v.getChildAt(0);
            failedView = getLayoutInflater().inflate(
                    R.layout.network_failed_view, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            vg.addView(failedView, params);

        }
        return failedView;
    }
    /**
     * Same as the Activity variant, but adds the overlay directly to the given parent.
     */
    private View addFailedView(ViewGroup parent) {
        if (failedView == null) {
            failedView = getLayoutInflater().inflate(
                    R.layout.network_failed_view, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            parent.addView(failedView, params);

        }
        return failedView;
    }

    /**
     * Removes the overlay from the same container that addFailedView(Activity) used, the first
     * child of the content frame. It then clears failedView so the next error inflates a new
     * overlay.
     */
    private void delFailedView(Activity parent, View v) {
        ViewGroup vg = (ViewGroup) parent.findViewById(android.R.id.content);
        vg = (ViewGroup) vg.getChildAt(0);
        vg.removeView(v);
        failedView = null;
    }

    /**
     * Counterpart of addFailedView(ViewGroup). The parent must be the one the overlay was added
     * to.
     */
    private void delFailedView(ViewGroup parent, View v) {
        parent.removeView(v);
        failedView = null;
    }

    /**
     * Returns an empty map for URLs outside the app's domain. For app URLs it adds "network"
     * ("wifi" or "other") and "apptoken", which is the same string appended to the user agent. If
     * building the token throws, only the network header is sent.
     */
    private Map<String, String> getHeaders(String url) {
        Map<String, String> extraHeaders = new HashMap<String, String>();
        if (Util.isSosoAppUrl(url)) {

            // 3: connected over Wi-Fi
            if (3 == Util.getWifiState(this.getApplicationContext())) {
                extraHeaders.put("network", "wifi");
            } else {
                extraHeaders.put("network", "other");
            }

            try {
                extraHeaders.put("apptoken", addUserAgentContent());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return extraHeaders;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Hands the result to PermissionUtils, which calls mPermissionGrant on success and so sets
        // mPermissionCallPhone.
        PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
    }

    private void checkNeedPermission() {
        // Asks for the phone permission only while it has not been granted in this instance.
        if (!mPermissionCallPhone) {
            PermissionUtils.requestPermission(this, 3, mPermissionGrant);
        }
    }

    /**
     * 提供java js的接口
     */
    public final class InJavaScriptLocalObj {

        /**
         * Called by the script that onPageFinished injects for app URLs, and runs on the WebView's
         * bridge thread rather than the main thread. A blank argument leaves the current value in
         * place, so intent-supplied share fields survive pages that lack a meta tag.
         */
        @JavascriptInterface
        public void showDescription(String sTitle, String sDesc, String sPic) {
            if (StringUtils.isNotBlank(sTitle)) {
                OutsideNewsDetailWebViewActivity.this.shareTitle = sTitle;
            }

            if (StringUtils.isNotBlank(sDesc)) {
                OutsideNewsDetailWebViewActivity.this.shareContent = sDesc;
            }

            if (StringUtils.isNotBlank(sPic)) {
                OutsideNewsDetailWebViewActivity.this.shareImageUrl = sPic;
            }
        }
    }

    /**
     * 提供java js 的 登录界面接口
     */
    public final class InJavaScriptLogin {

        @JavascriptInterface
        public void checkAnonyAndLogin() {
            // Does nothing for a logged-in user. Otherwise it opens LoginActivity, and
            // onActivityResult reloads the page after a successful login.
            if (SharedPreferencesManager.getInstance().isAnony(
                    OutsideNewsDetailWebViewActivity.this)) {
                Intent it = new Intent(OutsideNewsDetailWebViewActivity.this,
                        LoginActivity.class);
                OutsideNewsDetailWebViewActivity.this.startActivityForResult(it,
                        LOGIN_REQUEST_CODE);
            }
        }

    }

    private void shareFun() {
        ShareDialog shareDialog = new ShareDialog(this);
        // With back history, meaning the user has moved past the first page, it shares the current
        // page's original URL and title. Otherwise it shares the intent or meta fields, using the
        // page title for a blank shareTitle and the start url for a blank shareUrl, and adds the
        // mini-program path only in this case.
        if (mWebView != null && mWebView.canGoBack()) {
            shareDialog.setShareContent(mWebView.getOriginalUrl(),
                    shareImageUrl, shareContent, mWebView.getTitle(), newsId);
        } else {
            if (StringUtils.isBlank(shareTitle)) {
                shareTitle = mWebView.getTitle();
            }
            if (StringUtils.isBlank(shareUrl)) {
                shareDialog.setShareContent(url, shareImageUrl, shareContent,
                        shareTitle, newsId);
            } else {
                shareDialog.setShareContent(shareUrl, shareImageUrl,
                        shareContent, shareTitle, newsId);
            }
            shareDialog.setWxMiniApp(minaPath, 0);
        }
        shareDialog.show();

        PartnerManager.getInstance().umengEvent(this, "NEWS_DETAIL_SHARE");
    }

    private void clickCommentCntFun() {
        // Passes the news id and isthird=true, matching the is_third flag in getDataFromServer.
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("newID", newsId);
        intent.putExtra("isthird", true);
        startActivity(intent);
    }

    public void setBadgeCommentCnt() {
        // A positive count is shown on the badge; zero or negative sets the text to "0" and hides
        // the badge.
        if (0 < commentCnt) {
            commentCntTV.setText("" + commentCnt);
            commentCntTV.setVisibility(View.VISIBLE);
        } else {
            commentCntTV.setText("0");
            commentCntTV.setVisibility(View.GONE);
        }
    }

    /**
     * Posts news_id and is_third to the comment-list endpoint; the local url shadows the field. On
     * a response, the badge is updated when data is present, and the bottom bar is shown even when
     * data is null. An error is only logged, so the bar keeps its layout visibility.
     */
    private void getDataFromServer() {
        String url = ApiEndpoints.NEWS_COMMENT_LIST_URL;
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("news_id", newsId);
        params.put("is_third", "true");
        // method 1: POST
        GsonRequest<InformationCommentsBean> gsonRequest = new GsonRequest<InformationCommentsBean>(this,
                Request.Method.POST, url, InformationCommentsBean.class,
                new Response.Listener<InformationCommentsBean>() {
                    @Override
                    public void onResponse(InformationCommentsBean baseBean) {
                        if (baseBean != null && baseBean.getData() != null && baseBean.getData() != null) {
                            commentCnt = baseBean.getData().getCommentCnt();
                            setBadgeCommentCnt();
                        }
                        bottom_layout.setVisibility(View.VISIBLE);
                    }
                }, new GsonErrorListener(this) {

            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
            }

        }, params);
        // Tagged with sVolleyTag so that onDestroy can cancel it.
        VolleyRequestQueueManager.getInstance().addRequest(this, gsonRequest, sVolleyTag);
    }

    /**
     * 访问相册的js接口
     */
    @JavascriptInterface
    public void showPicker() {
        // Opens the system chooser for openable images. The result comes back as
        // FILECHOOSER_RESULTCODE, and onActivityResult passes the image to the page.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(
                Intent.createChooser(i, "选择图片"),
                FILECHOOSER_RESULTCODE);
    }

    /**
     * 控制头部的显示与隐藏
     */
    @JavascriptInterface
    public void showActionbar(int isShow) {
        // 1 shows the action bar and leaves fullscreen; any other value hides it and enters
        // fullscreen. This is a bridge method off the main thread, so the change is posted with
        // runOnUiThread, and the isShowing check runs before posting. Animation is turned off
        // first so the bar changes at once.
        if (1 == isShow) {
            if (!getActionBar().isShowing()) {
                new Thread() {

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
     * 页面缓存的接口
     */
    @JavascriptInterface
    public void disableWebCache(int flag) {

        // 1 turns off the cache for later loads, and any other value restores the default. WebView
        // settings must be changed on the main thread, so the change is posted with runOnUiThread.
        if (1 == flag) {
            new Thread() {

                public void run() {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        }
                    });
                }
            }.start();
        } else {

            new Thread() {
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
     * 检测用户是否登录的js接口
     */
    @JavascriptInterface
    public int checkAnonyAndLogin() {
        // Returns 0 and starts login when the user is anonymous, and 1 when logged in. The page
        // gets 0 right away while login runs; after login, onActivityResult reloads the page.
        if (SharedPreferencesManager.getInstance().isAnony(this)) {
            Intent it = new Intent(this, LoginActivity.class);
            this.startActivityForResult(it, LOGIN_REQUEST_CODE);
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * The three JavaScript dialog overrides keep the default WebView handling; onProgressChanged
     * and onReceivedTitle add behaviour.
     */
    private class WeiboWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The monitoring hook receives each progress step before the default handling runs.
            NBSWebChromeClient.initJSMonitor(view, newProgress);
            super.onProgressChanged(view, newProgress);
            // The loading view closes once progress passes 95, so from 96 to 100; this can happen
            // before onPageFinished.
            if (95 < newProgress) {
                dismissLoadingView();
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String sTitle) {
            // Applies only when the intent gave no title. The first non-blank page title fills an
            // empty shareContent. The action bar shows the title, except that "about:blank",
            // loaded by the error path and by onPause, shows a space instead.
            if (StringUtils.isBlank(title) && StringUtils.isNotBlank(sTitle)) {
                if (StringUtils.isBlank(shareContent)) {
                    shareContent = sTitle;
                }
                if (!StringUtils.equalsIgnoreCase("about:blank", sTitle)) {
                    getActionBar().setTitle(sTitle);
                } else {
                    getActionBar().setTitle(" ");
                }
            }
            isLoadFinish = true;
            super.onReceivedTitle(view, sTitle);
        }

    }

    private class WebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                    long contentLength) {
            // A download is not fetched in the app; its URL is handed to whatever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    private class WeiboWebViewClient extends WebViewClient {

        /**
         * wxPayRedirectUrl holds redirect_url from the last payment-check URL. When an app URL
         * later equals it, isNeedClearHistory is set, and doUpdateVisitedHistory then clears the
         * history so back does not return to the payment pages.
         */
        String wxPayRedirectUrl = null;
        boolean isNeedClearHistory = false;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String requestUrl) {
            if (requestUrl.startsWith("tk-topdeals://")) {
                try {
                    requestUrl = URLDecoder.decode(requestUrl, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Branches that set a component on this intent have it started at the end of the
                // block; branches that act directly leave the component null.
                Intent intent = new Intent();
                String tmp = requestUrl.substring("tk-topdeals://".length());
                String[] arg = tmp.split("/");
                String type = arg[0];
                if ("bargain.topdeals".equals(type)) {
                } else if ("news.recommands".equals(type)) {
                    String tempURl = requestUrl.substring("tk-topdeals://".length());
                    String urls[] = tempURl.split("&");
                    String videoUrl = urls[1].substring(4);
                    Intent intent1 = new Intent(OutsideNewsDetailWebViewActivity.this,
                            OutsideNewsDetailWebViewActivity.class);
                    intent1.putExtra("title", "资讯详情");
                    intent1.putExtra("newID", arg[1]);
                    intent1.putExtra("url", videoUrl);
                    intent1.putExtra("share_flg", true);
                    intent1.putExtra("share_type", 127);
                    startActivity(intent1);
                } else if ("wap_share.topdeals".equals(type)) {
                    // arg[1] chooses the share target: "qq", "weixin", "weixin-py" or "sina" share
                    // directly, and anything else shows the full dialog. The content comes from
                    // the current share fields, with shareUrl falling back to the start url.
                    String type1 = arg[1];
                    ShareDialog shareDialog = new ShareDialog(OutsideNewsDetailWebViewActivity.this);
                    if (StringUtils.isBlank(shareUrl)) {
                        shareDialog.setShareContent(url, shareImageUrl,
                                shareContent,
                                shareTitle, newsId);
                    } else {
                        shareDialog.setShareContent(shareUrl, shareImageUrl,
                                shareContent,
                                shareTitle, newsId);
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

                    PartnerManager.getInstance().umengEvent(
                            OutsideNewsDetailWebViewActivity.this,
                            "NEWS_DETAIL_SHARE");
                } else if ("wap-share.topdeals".equals(type)) {
                    Uri uri = Uri.parse(requestUrl);
                    if (null != uri) {
                        String type1 = arg[1];
                        String title = uri.getQueryParameter("title");
                        String content = uri.getQueryParameter("content");
                        String url = uri.getQueryParameter("url");
                        String pic = uri.getQueryParameter("pic");
                        String app = uri.getQueryParameter("app");
                        ShareDialog shareDialog = new ShareDialog(OutsideNewsDetailWebViewActivity.this);
                        if (StringUtils.isNotBlank(app)) {
                            shareDialog.setShareContent(url + "&app=" + app, pic,
                                    content,
                                    title, newsId);
                        } else {
                            shareDialog.setShareContent(url, pic,
                                    content,
                                    title, newsId);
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

                        PartnerManager
                                .getInstance()
                                .umengEvent(
                                        OutsideNewsDetailWebViewActivity.this,
                                        "NEWS_DETAIL_SHARE");
                    }
                } else if ("tel.topdeals".equals(type)) {
                    // arg[1] is the number. ACTION_CALL dials directly only when the current page
                    // is an app URL; other pages get ACTION_DIAL, which only opens the dialer.
                    // Without the permission the tap only requests it.
                    if (mPermissionCallPhone) {
                        Intent callPhone = new Intent(
                                Util.isSosoAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                                Uri.parse("tel:" + arg[1]));
                        OutsideNewsDetailWebViewActivity.this
                                .startActivity(callPhone);
                    } else {
                        checkNeedPermission();
                    }
                } else if ("promotion_phone.topdeals"
                        .equalsIgnoreCase(type)) {
                    // Matched case-insensitively, and acts only after Util.checkAnony passes for
                    // this activity's intent.
                    if (Util.checkAnony(
                            OutsideNewsDetailWebViewActivity.this,
                            getIntent())) {
                        if (mPermissionCallPhone) {
                            Intent callPhone = new Intent(
                                    Util.isSosoAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                                    Uri.parse("tel:" + arg[1]));
                            OutsideNewsDetailWebViewActivity.this
                                    .startActivity(callPhone);
                        } else {
                            checkNeedPermission();
                        }
                    }
                } else if ("dealer_map.topdeals".equals(type)) {
                    intent.setClass(OutsideNewsDetailWebViewActivity.this,
                            MapViewActivity.class);
                    intent.putExtra("dealer_id", arg[1]);

                } else if ("series_detail.topdeals".equals(type)) {
                    // An A/B flag chooses between the two series screens. series_name and index
                    // are added only when arg is long enough; for example
                    // ["series_detail.topdeals","12","N","2"] gives id "12", name "N" and index 2,
                    // and an index that cannot be parsed becomes 0.
                    if(ABUtil.isSeriesFlow(OutsideNewsDetailWebViewActivity.this)){
                        intent.setClass(OutsideNewsDetailWebViewActivity.this, SeriesMainActivity.class);
                    }else {
                        intent.setClass(OutsideNewsDetailWebViewActivity.this, SeriesActivity.class);
                    }
                    intent.putExtra("series_id", arg[1]);
                    if (2 < arg.length) {
                        intent.putExtra("series_name", arg[2]);
                    }
                    if (3 < arg.length) {
                        intent.putExtra("index", Util.convertToInt(arg[3], 0));
                    }
                } else if ("model_detail.topdeals".equals(type)) {
                    intent.setClass(OutsideNewsDetailWebViewActivity.this,
                            CarModelInfoActivity.class);
                    intent.putExtra("model_id", arg[1]);
                } else if ("sales_person.topdeals".equals(type)) {
                    intent.setClass(OutsideNewsDetailWebViewActivity.this,
                            SalerHomeActivity.class);
                    intent.putExtra("sales_id", arg[1]);
                } else if ("dealer_detail.topdeals".equals(type)) {

                } else if ("dealer_list.topdeals".equals(type)) {
                    intent.setClass(OutsideNewsDetailWebViewActivity.this,
                            DealerListActivity.class);
                    intent.putExtra("series_id", arg[1]);
                } else if ("dissucc_detail.topdeals".equals(type)) {
                    intent.setClass(OutsideNewsDetailWebViewActivity.this,
                            NewDiscussDetailActivity.class);
                    intent.putExtra("discussion_id", arg[1]);
                }
                // The intent is never null here, so the component check alone decides whether
                // anything starts.
                if (intent != null && intent.getComponent() != null) {
                    startActivity(intent);
                }
            } else if (requestUrl.contains("weixin://")) {
                Uri uri = Uri.parse(requestUrl);
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent1);
                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(
                            OutsideNewsDetailWebViewActivity.this);
                    builder.setMessage("未检测到微信客户端，请安装后重试。")
                            .setPositiveButton("知道了", null).show();
                }
                return true;
            } else if (requestUrl.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")) {
                Map<String, String> extraHeaders = new HashMap<>();
                Uri uri = Uri.parse(requestUrl);
                String redirectUrl = uri.getQueryParameter("redirect_url");
                wxPayRedirectUrl = redirectUrl;
                if (StringUtils.isNotBlank(redirectUrl) ) {
                    extraHeaders.put("Referer" ,Uri.parse(redirectUrl).getScheme() + "://" + Uri.parse(redirectUrl).getHost());
                } else {
                    extraHeaders.put("Referer","http://referer-host.example");
                }
                view.loadUrl(requestUrl, extraHeaders);
            } else if (requestUrl.startsWith("alipays:") || requestUrl.startsWith("alipay")) {
                // The payment scheme opens in an external app. If that fails, a dialog offers to
                // open the download page in a browser.
                try {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse(requestUrl)));
                } catch (Exception e) {
                    new AlertDialog.Builder(OutsideNewsDetailWebViewActivity.this)
                            .setMessage("未检测到支付宝客户端，请安装后重试。")
                            .setPositiveButton("立即安装", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Uri alipayUrl = Uri.parse("https://d.alipay.com");
                                    OutsideNewsDetailWebViewActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, alipayUrl));
                                }
                            }).setNegativeButton("取消", null).show();
                }
                return true;
            } else if (requestUrl != null && (!requestUrl.contains("tel:")
                    && !requestUrl.contains("mailto:"))) {
                if (Util.isSosoAppUrl(requestUrl)) {
                    if(StringUtils.equals(wxPayRedirectUrl,requestUrl)){
                        isNeedClearHistory = true;
                        wxPayRedirectUrl = null;
                    }
                    setUserAgent(view.getSettings(), requestUrl);
                    view.loadUrl(requestUrl,
                            getHeaders(requestUrl));
                } else if (requestUrl.startsWith("http:")
                        || requestUrl.startsWith("https:")) {
                    setUserAgent(view.getSettings(), requestUrl);
                    view.loadUrl(requestUrl);
                } else {
                    try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(requestUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    FileUtil.saveLog(LOGTAG + e.getStackTrace().toString());
                }
                }
            } else {
                if (requestUrl != null && requestUrl.startsWith("tel:")) {
                    if (mPermissionCallPhone) {
                        Intent callPhone = new Intent(Util.isSosoAppUrl(view.getUrl()) ? Intent.ACTION_CALL : Intent.ACTION_DIAL,
                                Uri.parse(StringUtils.replace(requestUrl, "/", "")));
                        OutsideNewsDetailWebViewActivity.this
                                .startActivity(callPhone);
                    } else {
                        checkNeedPermission();
                    }
                }
            }
            // Reached by every branch without an early return, so shouldOverrideUrlLoading always
            // returns true and the WebView never loads a URL by itself.
            isLoadFinish = false;
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag keeps the overlay in place through the blank page's onPageFinished. Tapping
            // the overlay clears the flag and reloads the failing URL, and that page's
            // onPageFinished then removes the overlay.
            isReceivedError = true;
            view.loadUrl("about:blank");
            addFailedView(OutsideNewsDetailWebViewActivity.this).setOnClickListener(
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
            // onProgressChanged dismisses this loading view once progress passes 95.
            showLoadingView(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Makes visible the WebView that initView hid.
            mWebView.setVisibility(View.VISIBLE);
            // The overlay is removed only after a page finishes without error. The history is
            // cleared so the blank and failed pages are not in the back stack.
            if (!isReceivedError && failedView != null) {
                delFailedView(OutsideNewsDetailWebViewActivity.this, failedView);
                view.clearHistory();
            }
            // For app URLs, page script reads the title, desc and pic meta tags and passes them to
            // showDescription. If any of the three tags is missing, querySelector returns null and
            // the script throws before the call, so the share fields stay unchanged.
            if (Util.isSosoAppUrl(url)) {
                view.loadUrl("javascript:window.java_obj.showDescription("
                        + "document.querySelector('meta[name=\"title\"]').getAttribute('content')"
                        + ","
                        + "document.querySelector('meta[name=\"desc\"]').getAttribute('content')"
                        + ","
                        + "document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
            }
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler,
                                       SslError error) {
            // Counts as an error, so onPageFinished keeps any failure overlay in place. The
            // message depends on the primary error; for example, SSL_EXPIRED gives "The
            // certificate has expired. Do you want to continue anyway?".
            isReceivedError = true;
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    OutsideNewsDetailWebViewActivity.this);
            String message = "SSL Certificate error.";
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
            // The load waits for a response on handler until a dialog button is tapped, and each
            // button calls handler.cancel().
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // Clears only after super has recorded the entry, so the redirect target stays as the
            // current page while older entries, including the payment pages, are dropped. The flag
            // is reset so this happens once per payment.
            if(isNeedClearHistory) {
                isNeedClearHistory = false;
                view.clearHistory();
            }
        }

    }
}
