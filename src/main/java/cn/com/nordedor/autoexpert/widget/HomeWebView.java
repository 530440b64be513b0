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
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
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
import android.widget.FrameLayout;

import cn.com.nordedor.autoexpert.BaseFragmentActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.beans.DealerInfoBean;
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
import cn.com.nordedor.autoexpert.news.InformationDetailWebViewActivity;
import cn.com.nordedor.autoexpert.news.OutsideNewsDetailWebViewActivity;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.BitmapUtil;
import cn.com.nordedor.autoexpert.util.DESUtil;
import cn.com.nordedor.autoexpert.util.PermissionUtils;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.util.ab.ABUtil;
import cn.com.nordedor.autoexpert.widget.share.ShareDialog;

import com.networkbench.agent.impl.instrumentation.NBSWebChromeClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Full-screen web page activity; most state is written by WebView callbacks and JavaScript bridge
 * calls and then read by the options menu and the share handling.
 */
public class HomeWebView extends BaseFragmentActivity {
	private final static int FILECHOOSER_RESULTCODE = 101; // 表单的结果回调
	/**
	 * Shared layout params that make the full-screen video container, and the view inside it, fill
	 * the whole window.
	 */
	protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	/**
	 * Set together with customView and fullscreenContainer in showCustomView and cleared in
	 * hideCustomView; a non-null customView means a video is currently shown full-screen.
	 */
	private WebChromeClient.CustomViewCallback customViewCallback;
	private FrameLayout fullscreenContainer;
	private View customView;
	String url;
	String title = null;
	/**
	 * Cleared on every intercepted navigation and set again when a page title arrives.
	 */
	boolean isLoadFinish = false;
	WebView webview = null;
	private MenuItem shareBtn=null;
	private String shareTitle=null;
	private String shareUrl=null;
	private String shareContent=null;
	/**
	 * True when the page URL carries hideNav=1, in which case the action bar is hidden from the
	 * start.
	 */
	private boolean isHideNav = false;
	private int shareType=127;
	private DealerInfoBean dealerInfoBean = null;
	private String shareImageUrl=null;
	/**
	 * Decides whether the share menu item is inflated; it is reset on every page start and set
	 * only when the page's meta title is non-blank.
	 */
	private boolean share_flg = false;
	private int action = 0;
	private String path = null;
	private static final int LOGIN_REQUEST_CODE = 0x2710;	// 登录界面RequestCode
	private String baseUserAgentString =null;
	private View failedView = null;
	/**
	 * Keeps the error overlay on screen while the blank page that replaced a failed load finishes
	 * loading; it is cleared only by the overlay's retry tap.
	 */
	private boolean isReceivedError = false;
	private boolean showReturnBtnFlg = true;
	private boolean showPassFlg = false;
	private MenuItem passBtn = null;
	/**
	 * Becomes true only through the permission callback below; phone links check it before placing
	 * a call.
	 */
	private boolean mPermissionCallPhone = false;
	private PermissionUtils.PermissionGrant mPermissionGrant = new PermissionUtils.PermissionGrant() {
		@Override
		public void onPermissionGranted(int requestCode) {
			// Only request code 3, the one passed by checkNeedPermission, marks the phone
			// permission as granted.
			switch (requestCode) {
				case 3:
					mPermissionCallPhone = true;
					break;
			}
		}
		
		@Override
		public void onUserRefUsed() {}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Every value read below comes from the launching Intent; url must be present, because it
		// is parsed immediately for the hideNav query parameter.
		setSlidingMenu(0);
		dealerInfoBean = (DealerInfoBean)getIntent().getSerializableExtra("dealer");
		url = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		this.shareUrl = getIntent().getStringExtra("shareUrl");
		this.shareType = getIntent().getIntExtra("share_type",127);
		// For example, a URL ending in ?hideNav=1 hides the action bar, while hideNav=0 or no
		// parameter leaves it shown.
		isHideNav = StringUtils.equals("1",Uri.parse(url).getQueryParameter("hideNav"));
		if (this.isHideNav) {
			getActionBar().hide();
		}
		this.showReturnBtnFlg = getIntent().getBooleanExtra("is_show_return", true);
		this.showPassFlg = getIntent().getBooleanExtra("is_show_pass", false);
		action = getIntent().getIntExtra("action", 0);

		// A blank title is set first so the activity label does not flash; a title extra replaces
		// it, or the fixed vote caption when isFriensVote is true.
		setTitle(" ");
		if(title!=null){
			if(!getIntent().getBooleanExtra("isFriensVote", false)){
				setTitle(title);
			}else{
				setTitle("好友投票");
			}
		}
		setContentView(R.layout.home_webview);
		getActionBar().setDisplayHomeAsUpEnabled(showReturnBtnFlg);
		webview = (WebView) this.findViewById(R.id.web_view);
		webview.setVerticalScrollBarEnabled(false);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setWebViewClient(new WeiboWebViewClient());
		// Three bridges are exposed: the activity itself as androidJs (picker, action bar, back,
		// cache), java_obj for the share metadata callbacks, and androidLogin for the login check.
		webview.addJavascriptInterface(this, "androidJs");
		webview.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
		webview.addJavascriptInterface(new InJavaScriptLogin(), "androidLogin");
		webview.setDownloadListener(new WebViewDownLoadListener());
		
		WebSettings ws = webview.getSettings();
		ws.setPluginState(WebSettings.PluginState.ON);
		ws.setAllowFileAccess(true);
		ws.setAllowFileAccess(true);
		ws.setJavaScriptEnabled(true);
		
		ws.setBuiltInZoomControls(false);
		ws.setSupportZoom(true);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setDomStorageEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_DEFAULT);
		// Mixed-content mode only exists from Lollipop onward, hence the guard above KITKAT_WATCH.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			ws.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// The default user agent is captured once, so setUserAgent can append app data to it for
		// each URL without suffixes piling up across navigations.
		baseUserAgentString = ws.getUserAgentString();
		setUserAgent(ws,url);
		webview.setInitialScale(100);
		webview.setWebChromeClient(new WeiboWebChromeClient());
		// The first load goes through getHeaders so app pages receive the network and apptoken
		// headers from the very first request.
		webview.loadUrl(url,getHeaders(url));
		// The WebView stays hidden until onPageFinished makes it visible.
		webview.setVisibility(View.INVISIBLE);
	}
	/**
	 * 网页中的文件上传
	 */
	
	@JavascriptInterface
	public void showPicker(){
		// The chosen image comes back in onActivityResult under FILECHOOSER_RESULTCODE, which
		// sends it to the page as Base64.
		Intent i = new Intent(Intent.ACTION_GET_CONTENT);
		i.addCategory(Intent.CATEGORY_OPENABLE);
		i.setType("image/*");
		startActivityForResult(Intent.createChooser(i, "选择图片"), FILECHOOSER_RESULTCODE);
	}
	
	/**
	 * 网页中的Actionbar显示与隐藏
	 */
	@JavascriptInterface
	public void showActionbar(int show){
		// 1 shows the action bar and leaves full-screen mode; any other value hides it and enters
		// full-screen, and nothing happens if the bar is already in the requested state.
		if(1==show){
			if(!getActionBar().isShowing()){
				// Bridge methods are called off the UI thread, so the action bar and window
				// changes are posted back with runOnUiThread.
				new Thread(){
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
		}else{
			if(getActionBar().isShowing()){
				new Thread(){
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Util.disableABCShowHideAnimation(getActionBar());
								getActionBar().hide();
								getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
							}
						});
						
					}
				}.start();
			}
		}
	}
	/**
	 * 网页中返回键
	 */
	@JavascriptInterface
	public void goBackJs(){
		// The page's back request is posted to the UI thread; it steps back in the WebView history
		// when possible and otherwise closes the activity, the same as onBackPressed.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(webview!=null&&webview.canGoBack()){
					webview.goBack();
				}else{
					finish();
				}
			}
		});
	}
	
	/**
	 * 禁用掉WebView的缓存
	 */
	@JavascriptInterface
	public void disableWebCache(int disable){
		// 1 turns the cache off with LOAD_NO_CACHE; any other value restores LOAD_DEFAULT, applied
		// on the UI thread.
		if(1==disable){
			new Thread(){
				public void run() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
						}
					});
				}
			}.start();
		}else{
			new Thread(){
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
	 * Decodes the image file, converts it to bytes with BitmapUtil and returns them as Base64
	 * text; the result is null for a blank path, empty byte data or any exception.
	 */
	private String getImg(String path) {
		String str = null;
		Bitmap bitmap = null;

		try {
			if (StringUtils.isNotBlank(path)) {
				bitmap= BitmapFactory.decodeFile(path);
				byte[] content = BitmapUtil.getBitmapData(bitmap);
				if((null == content || 0 == content.length)){
					return null;
				}else{
					str = Base64.encodeToString(content, Base64.DEFAULT);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The decoded bitmap is recycled in every outcome, since only its encoded bytes are
			// needed once this method returns.
			if(null!=bitmap && !bitmap.isRecycled()){
				bitmap.recycle();
			}
		}
		return str;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch on every invalidateOptionsMenu, so items appear only
		// while the current page qualifies.
		menu.clear();
		// Share and skip items are offered only when the page's original URL passes
		// Util.isSosoAppUrl.
		if (Util.isSosoAppUrl(webview.getOriginalUrl())) {
			if(share_flg){
				getMenuInflater().inflate(R.menu.share_menu, menu);
				menu.findItem(R.id.menu_share).setVisible(true);
			}
			// The skip item gets id 3, which onOptionsItemSelected treats as a request to close
			// the activity.
			if (showPassFlg) {
				passBtn = menu.add(1,3,0,"跳过");
				passBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (3 == item.getItemId()) {
			finish();
			return true;
		}
		// The share dialog uses the shareUrl extra when one was given, otherwise the page's
		// original URL, together with the title, text and image gathered from the page meta tags.
		if(R.id.menu_share == item.getItemId()) {
			if (share_flg) {
				if (webview != null && Util.isSosoAppUrl(webview.getOriginalUrl())) {
					ShareDialog shareDialog = new ShareDialog(HomeWebView.this, shareType);
					if (StringUtils.isBlank(shareUrl)) {
						shareDialog.setShareContent(webview.getOriginalUrl(), shareImageUrl, shareContent, shareTitle);
					} else {
						shareDialog.setShareContent(shareUrl, shareImageUrl, shareContent, shareTitle);
					}
					shareDialog.show();
				}
			}
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Timers are paused along with the WebView, and they are resumed in onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		webview.pauseTimers();
		webview.onPause();
		// When the activity is finishing, the page is replaced with about:blank and the content
		// view with an empty layout, which stops the page and detaches the WebView before
		// onDestroy destroys it.
		if(isFinishing()){
			webview.loadUrl("about:blank");
			setContentView(new FrameLayout(this));
		}
		//友盟统计
		PartnerManager.getInstance().umengOnPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		webview.onResume();
		webview.resumeTimers();
		//友盟统计
		PartnerManager.getInstance().umengOnResume(this);
	}

	/**
	 * Back walks the WebView history first and leaves the activity only when there is nothing to
	 * go back to.
	 */
	@Override
	public void onBackPressed() {
		if(webview!=null&&webview.canGoBack()){
			webview.goBack();
		}else{
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		// The clients are removed and JavaScript is turned off before destroy(), so no late
		// callback reaches this activity while it is being torn down.
		webview.removeAllViews();
		webview.setWebChromeClient(null);
		webview.setWebViewClient(null);
		webview.getSettings().setJavaScriptEnabled(false);
		webview.destroy();

		super.onDestroy();
	}

	@Override
	public void finish() {


		super.finish();
	}
	
	private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
		// if a view already exists then immediately terminate the new one
		if (customView != null) {
			// A second request while a video is already full-screen is refused by reporting it
			// hidden straight away, which keeps the single customView slot consistent.
			callback.onCustomViewHidden();
			return;
		}
		// The sensor decides orientation during playback; hideCustomView later forces portrait.
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
	  	}
		// Injected script calls play() on every video element in the page.
		webview.loadUrl("javascript:(function() { var videos = document.getElementsByTagName('video'); for(var i=0;i<videos.length;i++){videos[i].play();}})()");
		// The video view is wrapped in a black FullscreenHolder and added straight to the window's
		// decor view, so it covers the action bar and the WebView.
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		fullscreenContainer = new FullscreenHolder(this);
		fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
		decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
		customView = view;
		// 设置成全屏显示
		setStatusBarVisibility(false);
		customViewCallback = callback;
	}
	
	/**
	 * Reverses showCustomView: forces portrait, leaves full-screen, removes the holder from the
	 * decor view, tells WebView the view is hidden and shows the WebView again; it does nothing if
	 * no video is shown.
	 */
	private void hideCustomView() {
		if (customView == null) {
			return;
		}
			
		if(getRequestedOrientation()!= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	  	}
		// 设置为竖屏显示
		setStatusBarVisibility(true);
		FrameLayout decor = (FrameLayout) getWindow().getDecorView();
		decor.removeView(fullscreenContainer);
		fullscreenContainer = null;
		customView = null;
		customViewCallback.onCustomViewHidden();
		webview.setVisibility(View.VISIBLE);
	}
	// 隐藏系统状态栏
	private void setStatusBarVisibility(boolean visible) {
		// The mask is always FLAG_FULLSCREEN, so visible=true passes 0 and clears the flag while
		// visible=false sets it.
		int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
		getWindow().setFlags(flag, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	// 用户自定义view
	static class FullscreenHolder extends FrameLayout {
	
		/**
		 * A black full-screen container that holds the video view.
		 */
		public FullscreenHolder(Context ctx) {
			super(ctx);
			setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
		}
	
		/**
		 * Every touch is consumed, so touches during playback never reach the views underneath.
		 */
		@Override
		public boolean onTouchEvent(MotionEvent evt) {
			return true;
		}
	
	}


	/**
	 * Chrome client that dismisses the loading view near the end of loading, fills in the title
	 * from the page and routes full-screen video to showCustomView and hideCustomView.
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
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}
	
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			NBSWebChromeClient.initJSMonitor(view, newProgress);
			super.onProgressChanged(view, newProgress);
			// Progress 96 to 100 dismisses the loading view, so it closes before onPageFinished
			// arrives; progress 95 or less leaves it showing.
			if(95 < newProgress){
				dismissLoadingView();
			}
		}
	
		@Override
		public void onReceivedTitle(WebView view, String _title) {
			// The page title is used only when no title came with the Intent; it also becomes the
			// share text if none is set, and about:blank shows as an empty title.
			if(StringUtils.isBlank(title) && StringUtils.isNotBlank(_title)){
				if(StringUtils.isBlank(shareContent)){
					shareContent = _title;
				}
				if(!StringUtils.equalsIgnoreCase("about:blank", _title)){
					getActionBar().setTitle(_title);
				}else{
					getActionBar().setTitle(" ");
				}

			}
			isLoadFinish = true;
			super.onReceivedTitle(view, _title);
		}
	
		@Override
		public View getVideoLoadingProgressView() {
			// An empty full-size layout serves as the progress view while a video loads.
			FrameLayout frameLayout = new FrameLayout(HomeWebView.this);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			return frameLayout;
		}
	
		@Override
		public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			HomeWebView.this.showCustomView(view, callback);

		}
	
		/**
		 * The requested orientation is not used; both overloads go to the same showCustomView.
		 */
		@Override
		public void onShowCustomView(View view, int requestedOrientation, WebChromeClient.CustomViewCallback callback) {
			showCustomView(view, callback);

		}

		@Override
		public void onHideCustomView() {
			HomeWebView.this.hideCustomView();
		}
	
	
	}

	/**
	 * Navigation client; shouldOverrideUrlLoading returns true for every URL, so the WebView never
	 * navigates on its own and every load it permits is started here with the right headers and
	 * user agent.
	 */
	private class WeiboWebViewClient extends WebViewClient {
		/**
		 * The redirect_url taken from the last payment check URL; when that URL is loaded later,
		 * the history is cleared once so back does not return into the payment pages.
		 */
		String wxPayRedirectUrl = null;
		/**
		 * Set when the stored redirect URL is loaded and consumed by the next
		 * doUpdateVisitedHistory.
		 */
		boolean isNeedClearHistory = false;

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
				// The bargain.topdeals type falls into no branch, so it is intercepted and nothing
				// happens.
				if (!"bargain.topdeals".equals(type)) {
					if ("news.recommands".equals(type)) {
						String tempURl = _url.substring("tk-topdeals://".length());
						String vedioUrl = tempURl.split("&")[1].substring(4);

						Intent intent1;
						if(Util.isSosoAppUrl(vedioUrl)){
							intent1 = new Intent(HomeWebView.this, InformationDetailWebViewActivity.class);
						}else{
							intent1 = new Intent(HomeWebView.this, OutsideNewsDetailWebViewActivity.class);
						}
						intent1.putExtra("title", "资讯详情");
						intent1.putExtra("newID", arg[1]);
						intent1.putExtra("url", vedioUrl);
						intent1.putExtra("share_flg", true);
						intent1.putExtra("share_type", 127);
						HomeWebView.this.startActivity(intent1);
					} else if ("wap_share.topdeals".equals(type)) {
						// The underscore form shares the stored page data (the shareUrl extra or
						// the activity's url); arg[1] chooses qq, weixin, weixin-py or sina, and
						// any other value opens the share dialog.
						String type1 = arg[1];
						ShareDialog shareDialog = new ShareDialog(HomeWebView.this);
						if(StringUtils.isBlank(shareUrl)) {
							shareDialog.setShareContent(url, shareImageUrl,shareContent,shareTitle);
						}else{
							shareDialog.setShareContent(shareUrl, shareImageUrl,shareContent,shareTitle);
						}
						if ("qq".equals(type1)) {
							shareDialog.shareForQQ();
						} else if("weixin".equals(type1)){
							shareDialog.shareForWX();
						}else if("weixin-py".equals(type1)){
							shareDialog.shareForWX_Friend();
						}else if("sina".equals(type1)){
							shareDialog.shareForWeibo();
						} else {
							shareDialog.show();
						}
					} else if ("wap-share.topdeals".equals(type)) {
						// The hyphen form takes title, content, url and pic from the link's query;
						// a non-blank app parameter is appended to the shared URL as &app=.
						Uri uri = Uri.parse(_url);
						if(uri!=null){
							String type1 = arg[1];
							String title = uri.getQueryParameter("title");
							String content = uri.getQueryParameter("content");
							String url = uri.getQueryParameter("url");
							String pic = uri.getQueryParameter("pic");
							String app = uri.getQueryParameter("app");
							ShareDialog shareDialog = new ShareDialog(HomeWebView.this);
							if(StringUtils.isNotBlank(app)) {
								shareDialog.setShareContent(url + "&app=" + app, pic, content, title);
							}else{
								shareDialog.setShareContent(url, pic, content, title);
							}
							if ("qq".equals(type1)) {
								shareDialog.shareForQQ();
							} else if("weixin".equals(type1)){
								shareDialog.shareForWX();
							}else if("weixin-py".equals(type1)){
								shareDialog.shareForWX_Friend();
							}else if("sina".equals(type1)){
								shareDialog.shareForWeibo();
							} else {
								shareDialog.show();
							}
						}
					} else if ("tel.topdeals".equals(type)) {
						// Without the phone permission the user is asked for it and the call is
						// not placed; after a grant the link has to be tapped again.
						if(mPermissionCallPhone) {
							Intent intent2 = createPhoneIntent(view, Uri.parse("tel:" + arg[1]));
							HomeWebView.this.startActivity(intent2);
						}else{
							checkNeedPermission();
						}
					}else if ("promotion_phone.topdeals".equalsIgnoreCase(type)){
						// Promotion phone links go through Util.checkAnony first and place the
						// call only when it returns true.
						if(Util.checkAnony(HomeWebView.this, HomeWebView.this.getIntent())) {
							if(mPermissionCallPhone) {
								intent = createPhoneIntent(view, Uri.parse("tel:" + arg[1]));
								HomeWebView.this.startActivity(intent);
							}else{
								checkNeedPermission();
							}
						}
					}else {
						// Each known type fills in the target class and its extras; any other type
						// leaves the Intent without a component, so nothing is started.
						if ("dealer_map.topdeals".equals(type)) {
							intent.setClass(HomeWebView.this,MapViewActivity.class);
							intent.putExtra("dealer_id", arg[1]);
						} else if ("series_detail.topdeals".equals(type)) {
							if(ABUtil.isSeriesFlow(HomeWebView.this)){
								intent.setClass(HomeWebView.this, SeriesMainActivity.class);
							}else {
								intent.setClass(HomeWebView.this, SeriesActivity.class);
							}
							intent.putExtra("series_id", arg[1]);
							// Name and index are optional; a non-numeric index becomes 0 through
							// Util.convertToInt.
							if(2 < arg.length) {
								intent.putExtra("series_name", arg[2]);
							}
							if(3 < arg.length){
								intent.putExtra("index", Util.convertToInt(arg[3], 0));
							}
						} else if ("model_detail.topdeals".equals(type)) {
							intent.setClass(HomeWebView.this,CarModelInfoActivity.class);
							intent.putExtra("model_id", arg[1]);
						} else if ("sales_person.topdeals".equals(type)) {
							intent.setClass(HomeWebView.this,SalerHomeActivity.class);
							intent.putExtra("sales_id", arg[1]);
						} else if("dealer_list.topdeals".equals(type)) {
							intent.setClass(HomeWebView.this, DealerListActivity.class);
							intent.putExtra("series_id", arg[1]);
						}else if("dissucc_detail.topdeals".equals(type)){
							intent.setClass(HomeWebView.this, NewDiscussDetailActivity.class);
							intent.putExtra("discussion_id",arg[1]);
						}
						if (null != intent && null != intent.getComponent()) {
							HomeWebView.this.startActivity(intent);
						}
					}

				}
			}else {
				//处理非标准的URL
				if(_url.contains("weixin://")){
					Uri uri = Uri.parse(_url);
					Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					try{
						HomeWebView.this.startActivity(intent);
						return true;
					}catch (Exception e){
						new AlertDialog.Builder(HomeWebView.this)
								.setMessage("未检测到微信客户端，请安装后重试。")
								.setPositiveButton("知道了", null)
								.show();
					}
					return true;
				}

				// 从真的微信支付链接跳到中间页再加载中间页
				if(_url.contains("wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb")){
					Map<String, String> extraHeaders = new HashMap<String, String>();
					String redirectUrl = Uri.parse(_url).getQueryParameter("redirect_url");
					wxPayRedirectUrl = redirectUrl;
					if(StringUtils.isNotBlank(redirectUrl)) {
						extraHeaders.put("Referer", Uri.parse(redirectUrl).getScheme() + "://" + Uri.parse(redirectUrl).getHost());
					}else{
						extraHeaders.put("Referer", "http://referer.example");
					}
					view.loadUrl(_url,extraHeaders);
				}else{
					// Links with the alipay prefixes open the external app; if that fails, a
					// dialog offers to open the install page.
					if(_url.startsWith("alipays:")||_url.startsWith("alipay")){
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(_url)));
						} catch (Exception e) {
							new AlertDialog.Builder(HomeWebView.this)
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
					}else if (_url != null && !_url.contains("tel:") && !_url.contains("mailto:")) {
						if(Util.isSosoAppUrl(_url)) {
							// Reaching the stored payment redirect URL arms the history clear in
							// doUpdateVisitedHistory and forgets the stored URL.
							if(StringUtils.equals(wxPayRedirectUrl, _url)){
								isNeedClearHistory = true;
								wxPayRedirectUrl = null;
							}
							// App URLs are reloaded with the app user agent and headers; other
							// http and https URLs get the plain user agent and no extra headers.
							setUserAgent(view.getSettings(),_url);
							view.loadUrl(_url,getHeaders(_url));
						}else if(_url.startsWith("http:") || _url.startsWith("https:") ) {
							// An http URL containing this marker is not loaded; instead a
							// confirmation dialog is shown, and its button closes the activity.
							if(_url.indexOf("zhongan") != -1) {
								new AlertDialog.Builder(HomeWebView.this)
										.setMessage("信息已提交，稍后会有客服联系您")
										.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int i) {
												HomeWebView.this.finish();
											}
										}).show();
							}else {
								setUserAgent(view.getSettings(),_url);
								view.loadUrl(_url);
							}
						} else {
							// Any other scheme is offered to the system as ACTION_VIEW, and a
							// failure is only logged.
							try{
								Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(_url));
								HomeWebView.this.startActivity(intent);
							}catch (Exception e) {
								FileUtil.saveLog("HomeWebView:" + e.getStackTrace().toString());
							}

						}
					}else if(_url != null && _url.startsWith("tel:")){
						if (mPermissionCallPhone) {
							Intent intent = createPhoneIntent(view, Uri.parse(StringUtils.replace(_url,"/","")));
							HomeWebView.this.startActivity(intent);
						}else{
							checkNeedPermission();
						}
					}
				}
			}

			// Every intercepted URL resets the loaded flag and is reported as handled.
			isLoadFinish = false;
			return true;
		}

		/**
		 * Calls directly with ACTION_CALL when the page showing the link passes Util.isSosoAppUrl,
		 * and otherwise only opens the dialer with the number filled in.
		 */
		private Intent createPhoneIntent(WebView view, Uri telUri) {
			String currentUrl = view.getUrl();
			boolean ownPage = currentUrl != null && Util.isSosoAppUrl(currentUrl);
			return new Intent(ownPage ? Intent.ACTION_CALL : Intent.ACTION_DIAL, telUri);
		}

		/**
		 * A failed load is replaced by about:blank and covered with the failed view; tapping it
		 * clears the error flag and loads the failing URL again.
		 */
		@Override
		public void onReceivedError(final WebView view, int errorCode, String description, final String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			isReceivedError = true;
			// The blank page's own onPageFinished runs while isReceivedError is still true, so the
			// failed view stays on screen.
			view.loadUrl("about:blank");
			addFailedView(HomeWebView.this).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isReceivedError = false;
					view.loadUrl(failingUrl);
				}
			});

		}

		/**
		 * Each page start shows the loading view and clears the share data from the previous page;
		 * the menu is rebuilt so the share item disappears until new metadata arrives.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			HomeWebView.this.showLoadingView(true);
			share_flg = false;
			shareTitle=null;
			shareContent=null;
			shareImageUrl=null;
			HomeWebView.this.invalidateOptionsMenu();
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			webview.setVisibility(View.VISIBLE);

			// After a successful retry the overlay is removed and the history is cleared, so back
			// cannot return to the blank page that replaced the failure.
			if(!isReceivedError && failedView != null){
				delFailedView(HomeWebView.this,failedView);
				failedView = null;
				view.clearHistory();
			}
			// For app pages, injected scripts read the title, desc and pic meta tags and pass them
			// to java_obj; the share item appears only after those callbacks run.
			if (Util.isSosoAppUrl(url)) {
				view.loadUrl("javascript:window.java_obj.getShareContentDataFun(document.querySelector('meta[name=\"title\"]').getAttribute('content'),document.querySelector('meta[name=\"desc\"]').getAttribute('content'));");
				view.loadUrl("javascript:window.java_obj.getSharePicFun(document.querySelector('meta[name=\"pic\"]').getAttribute('content'));");
			}
		}

		/**
		 * Marks the page as failed and shows a dialog naming the primary certificate error; either
		 * button cancels the handler.
		 */
		public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
			isReceivedError = true;
			AlertDialog.Builder builder = new AlertDialog.Builder(HomeWebView.this);

			String message;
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

			message +=" Do you want to continue anyway?";

			builder.setTitle("SSL Certificate Error");
			builder.setMessage(message);
			builder.setPositiveButton("继续", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.cancel();
				}
			});

			final AlertDialog dialog = builder.create();
			dialog.show();
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);
			// The clear runs here, after the redirect page has entered the history, so that page
			// becomes the first entry.
			if(isNeedClearHistory){
				isNeedClearHistory = false;
				view.clearHistory();
			}
		}
		
	}
	
	/**
	 * Receives the meta tag values read by the scripts injected in onPageFinished.
	 */
	public final class InJavaScriptLocalObj {  
		      
	    @JavascriptInterface  
	    public void getShareContentDataFun(String sTitle, String sDesc) {
			// All share fields are cleared first, so a page without a meta title leaves sharing
			// off; the description counts only together with a non-blank title.
			shareTitle=null;
			shareContent=null;
			shareImageUrl=null;
			share_flg = false;
			if(StringUtils.isNotBlank(sTitle)){
				share_flg = true;
				shareTitle=sTitle;
				if(StringUtils.isNotBlank(sDesc)){
					shareContent=sDesc;
				}
			}else{
				share_flg = false;
			}
			// Rebuilding the menu lets onPrepareOptionsMenu add or remove the share item for the
			// new flag.
			invalidateOptionsMenu();
	    }
	    
	    @JavascriptInterface
	    public void getSharePicFun(String sPic) {
	        // A blank picture value keeps the image URL at null, as left by getShareContentDataFun
	        // or onPageStarted.
	        if(StringUtils.isNotBlank(sPic)){
	        	shareImageUrl=sPic;
	        }
	    }
	} 

	/**
	 * Inflates the network failure layout only once and adds it over the first child of the
	 * content view; later calls return the same view.
	 */
	private View addFailedView(Activity activity){
		if(failedView == null) {
			ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
			// The layout's root group, the first child of android.R.id.content, is the parent for
			// the overlay.
			ViewGroup parentVg = (ViewGroup) vg.getChildAt(0);
			failedView = getLayoutInflater().inflate(R.layout.network_failed_view, null);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT
			);
			parentVg.addView(failedView, params);
		}
		return failedView;
	}

	/**
	 * Removes the overlay from the same parent that addFailedView used; the caller then sets the
	 * field to null.
	 */
	private void delFailedView(Activity activity,View failedView){
		ViewGroup vg = (ViewGroup) activity.findViewById(android.R.id.content);
		ViewGroup parentVg = (ViewGroup) vg.getChildAt(0);
		parentVg.removeView(failedView);
	}

	/**
	 * Only app URLs get extra headers; other URLs get an empty map, so the load is a plain
	 * request.
	 */
	private Map<String,String> getHeaders(String url){
		Map<String,String> extraHeaders = new HashMap<String,String>();
		if(Util.isSosoAppUrl(url)){
			// A wifi state value of 3 reports network=wifi, and any other value reports other.
			if(3 == Util.getWifiState(getApplicationContext())){
				extraHeaders.put("network","wifi");
			}else{
				extraHeaders.put("network","other");
			}
			try {
				// If building the token fails, the apptoken header is left out and the load still
				// goes ahead.
				extraHeaders.put("apptoken", addUserAgentContent());
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return extraHeaders;
	}

	/**
	 * The user agent is rebuilt from the saved base string on each call, so moving from an app
	 * page to another site drops the app suffix.
	 */
	private void setUserAgent(WebSettings webSettings,String url){
		if(Util.isSosoAppUrl(url)){
			try {
				webSettings.setUserAgentString(baseUserAgentString + addUserAgentContent());
			}catch (Exception e){
				e.printStackTrace();
				FileUtil.saveLog("wap页登录错误:" + e.getStackTrace().toString());
			}
		} else {
			webSettings.setUserAgentString(baseUserAgentString);
		}
	}

	//User Agent 不能包含中文字符，否则不符合规范
	private String addUserAgentContent() throws Exception{
		// The suffix must stay free of non-ASCII text; uid, token and the current time in seconds
		// are joined with '|' and DES-encrypted, for example milliseconds 12345678 become 12345.
		String uid = SharedPreferencesManager.getInstance().getUid(this);
		String version = Util.getVersion(getApplicationContext());
		String token = SharedPreferencesManager.getInstance().getToken(this);
		String encryptString = uid + "|" + token + "|" + System.currentTimeMillis()/1000;
		// The result has the form tk-expert/<version>(<encrypted text>) and is used both as the
		// user agent suffix and as the apptoken header.
		String result = "tk-expert/" + version + "(" + DESUtil.encryptDES(encryptString, "YOUR_DES_KEY") + ")";
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The picked image is sent to the page's tkTopdeals.getBase64Img; when getImg returns
		// null, the page receives the text null.
		if (requestCode == FILECHOOSER_RESULTCODE && null != data) {
			Uri result = data.getData();
			path = Util.getPhotoPath(this,result);
			webview.loadUrl("javascript:tkTopdeals.getBase64Img('"+getImg(path)+"')");
		}else if (LOGIN_REQUEST_CODE == requestCode){
			if (!SharedPreferencesManager.getInstance().isAnony(this)){
				setUserAgent(webview.getSettings(),webview.getUrl());
				webview.loadUrl(webview.getUrl(),getHeaders(webview.getUrl()));
			}

		}
	}

	/**
	 * Downloads are not handled in the WebView; the URL is handed to the system as ACTION_VIEW.
	 */
	private class WebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
									String contentDisposition, String mimetype,
									long contentLength) {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * Bridge that starts LoginActivity for anonymous users; the reload after login happens in
	 * onActivityResult.
	 */
	public final class InJavaScriptLogin {

		/**
		 * 检测如果匿名则登录
		 */
		@JavascriptInterface
		public void checkAnonyAndLogin(){
			if(SharedPreferencesManager.getInstance().isAnony(HomeWebView.this)){
				Intent it = new Intent(HomeWebView.this, LoginActivity.class);
				startActivityForResult(it, LOGIN_REQUEST_CODE);
			}
		}
	}


	/**
	 * Results go to PermissionUtils, which calls mPermissionGrant, where request code 3 sets
	 * mPermissionCallPhone.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtils.requestPermissionsResult(this, requestCode, permissions, grantResults, mPermissionGrant);
	}

	/**
	 * 检查电话权限
	 */
	private void checkNeedPermission() {
		// Asks for the phone permission with request code 3 only while it has not been granted
		// yet.
		if(!mPermissionCallPhone) {
			PermissionUtils.requestPermission(HomeWebView.this, 3, mPermissionGrant);
		}
	}
}
