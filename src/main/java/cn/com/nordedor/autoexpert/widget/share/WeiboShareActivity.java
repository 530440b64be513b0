/*
 * Shares a title, text, link and thumbnail to Weibo through the Weibo SDK, from an Activity that
 * has no visible content of its own and finishes once the share is settled. onCreate reads the
 * intent extras and starts loading the picture. It then registers a WbShareHandler and calls
 * sendMessage at once. sendMessage builds and sends a WeiboMultiMessage only when the URL is not
 * blank and a valid Weibo app is installed; otherwise it finishes. The Weibo app's reply comes
 * back through onNewIntent, and doResultIntent turns it into one of the three WbShareCallback
 * methods, each of which shows a message and finishes.
 */
package cn.com.nordedor.autoexpert.widget.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;

import com.sina.weibo.sdk.WeiboAppManager;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.WbAppInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;

import org.apache.commons.lang.StringUtils;

public class WeiboShareActivity extends Activity implements WbShareCallback {
    private final static String TAG = WeiboShareActivity.class.getSimpleName();

    /**
     * Extra keys that callers put in the launching Intent; onCreate reads them only once.
     */
    public static String INTENT_SHARE_TITLE = "share_title";
    public static String INTENT_SHARE_TEXT = "share_text";
    public static String INTENT_SHARE_URL = "share_url";
    public static String INTENT_SHARE_PIC_URL = "share_pic_url";

    private MessageDialog messageDialog = null;
    private String mShareUrl = "";
    private String mSharePicUrl = "";
    private String mShareText = "";
    private String mShareTitle = "来自嗖嗖买车的分享";

    private WbShareHandler shareHandler = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty View keeps this activity blank while the Weibo app or the message dialog is on
        // top.
        setContentView(new View(this));

        // A missing title or text keeps its default. A missing URL or picture URL sets the
        // field to null.
        mShareTitle = StringUtils.defaultString(getIntent().getStringExtra(INTENT_SHARE_TITLE), mShareTitle);
        mShareText = StringUtils.defaultString(getIntent().getStringExtra(INTENT_SHARE_TEXT), mShareText);
        mShareUrl = getIntent().getStringExtra(INTENT_SHARE_URL);
        mSharePicUrl = getIntent().getStringExtra(INTENT_SHARE_PIC_URL);
        // Starts loading the picture in the background. getSharePic runs right after in the same
        // onCreate and uses the cached file only if it already exists; otherwise it uses the
        // bundled drawable.
        if (StringUtils.isNotBlank(mSharePicUrl)) {
            loadSharePic(mSharePicUrl);
        }

        // The handler is created and registered before sendMessage, because sendMultiMessage calls
        // shareHandler.shareMessage on it.
        shareHandler = new WbShareHandler(this);
        shareHandler.registerApp();

        // Must be created before sendMessage, since the not-installed branch calls
        // showDialogMessage on it; the share callbacks use it later as well.
        messageDialog = new MessageDialog(this);
        sendMessage(mShareTitle, mShareText, mShareUrl,mSharePicUrl);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (shareHandler != null) {
            // Hands the Weibo app's reply to the SDK, which calls back onWbShareSuccess,
            // onWbShareCancel or onWbShareFail on this activity.
            shareHandler.doResultIntent(intent, this);
        }
    }
    // 发送消息...
    private void sendMessage(String shareTitle, String shareText, String shareUrl, String sharePicUrl) {
        // A null or blank URL finishes without sharing, because the message is built around a
        // webpage link.
        if (StringUtils.isNotBlank(shareUrl)) {
            if (isWbAppInstalled()) {
                sendMultiMessage(shareTitle, shareText, shareUrl, sharePicUrl);
            } else {
                messageDialog.showDialogMessage(getString(R.string.weibosdk_demo_not_support_api_hint));
                finish();
            }
        } else {
            finish();
        }
    }

    private void sendMultiMessage(String shareTitle, String shareText, String shareUrl, String sharePicUrl) {
        // 2. 初始化从第三方到微博的消息请求
        WeiboMultiMessage weiboMessage = getSendMultiMessage(shareTitle, shareText, shareUrl, sharePicUrl);
        // 3. 发送请求消息到微博，唤起微博分享界面
        shareHandler.shareMessage(weiboMessage, true);
    }

    private WeiboMultiMessage getSendMultiMessage(String shareTitle, String shareText, String shareUrl, String sharePicUrl) {
        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        // 设置文本
        TextObject textObject = new TextObject();
        // Example: title "A" and an empty text give "A " with a trailing space.
        textObject.text = shareTitle+" "+shareText;
        weiboMessage.textObject = textObject;

        WebpageObject mediaObject = new WebpageObject();
        // A fresh GUID for each message identifies this webpage object.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = shareTitle;
        mediaObject.description = shareText;
        mediaObject.actionUrl = shareUrl;
        mediaObject.defaultText = shareText;
        mediaObject.setThumbImage(getSharePic(sharePicUrl));
        weiboMessage.mediaObject = mediaObject;

        return weiboMessage;
    }

    private Bitmap getSharePic(String bitmapUrl) {
        Bitmap picBitmap;
        if (StringUtils.isNotBlank(bitmapUrl)) {
            // The file name is Util.convertUrlToFileName of "sharepic|" plus the URL, using the
            // same "sharepic" tag that loadSharePic passes to the image loader.
            String bitmapFilePath = ((SosocarApplication)getApplication()).getAppDefaultCacheImagePath() + Util.convertUrlToFileName("sharepic" + "|" + bitmapUrl);
            if (Util.isFileExists(bitmapFilePath)) {
                picBitmap = BitmapFactory.decodeFile(bitmapFilePath);
            } else {
                picBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_buy_share);
            }
        } else {
            picBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_buy_share);
        }

        return picBitmap;
    }

    private void loadSharePic(String url) {
        ((SosocarApplication)getApplicationContext()).getAsyncImageLoader().loadDrawable(url, "sharepic", new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {

            }
        });
    }

    @Override
    public void onWbShareSuccess() {
        // Each of the three callbacks shows a message and then finishes, so the activity never
        // stays open after a result.
        messageDialog.showDialogMessage(getString(R.string.share_success));
        finish();
    }

    @Override
    public void onWbShareCancel() {
        messageDialog.showDialogMessage(getString(R.string.share_cancel));
        finish();
    }

    @Override
    public void onWbShareFail() {
        messageDialog.showDialogMessage(getString(R.string.share_error));
        finish();
    }

    private boolean isWbAppInstalled() {
        WbAppInfo wbAppInfo = WeiboAppManager.getInstance(this).getWbAppInfo();
        // A null WbAppInfo counts as not installed; an app that is present but not legal is
        // treated the same way.
        return (wbAppInfo != null && wbAppInfo.isLegal());
    }
}
