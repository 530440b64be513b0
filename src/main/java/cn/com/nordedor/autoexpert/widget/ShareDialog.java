/*
 * Presents a bottom share sheet whose WeChat chat, WeChat Moments and QQ entries are shown or
 * hidden by a bitmask. Callers store URL, picture, text and optional title with setShareContent
 * before a share starts. WeChat shares build a web page message sent through IWXAPI, and responses
 * come back through onResp. QQ shares build a Bundle for Tencent.shareToQQ, and responses arrive
 * in an IUiListener. Both result paths show a MessageDialog and dismiss. The shareFor methods
 * start the same flows without a tap, and detaching clears the content and SDK handles.
 */
package cn.com.nordedor.autoexpert.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.keymanager.PartnerKeys;
import cn.com.nordedor.autoexpert.util.BitmapUtil;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.commons.lang.StringUtils;

/**
 * 分享选择窗口类
 *
 */
public class ShareDialog extends Dialog implements IWXAPIEventHandler {

	/**
	 * Bits combine with OR: WEICHAT is 0x01, QQ is 0x02, WEICHAT_FRIEND is 0x04, so ALL (0x07) has
	 * all three set; 0x05 would show both WeChat entries and hide QQ.
	 */
	public static final int VISIBILITY_QQ = 0x02;
	public static final int VISIBILITY_WEICHAT = 0x01;
	public static final int VISIBILITY_WEICHAT_FRIEND = 0x01 << 2;
	public static final int VISIBILITY_ALL = 0x07;

	private Context mContext;
	private String shareUrl = null;
	private String sharePicUrl = null;
	private String shareText = null;
	private String shareTitle = "来自嗖嗖买车的分享";

	private LinearLayout weichat_LL;
	private LinearLayout qq_LL;
	private LinearLayout weichat_friend_LL;

	private TextView weichatTV;
	private TextView qqTV;
	private TextView weichat_friend_TV;

	private String tips = null;
	/**
	 * While true, a new request only shows a "starting client" message naming the channel held in
	 * tips.
	 */
	private boolean isSharing = false;

	// 微信分享信息
	private IWXAPI mWxApi = null;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

	// QQ分享信息
	private Tencent mTencent = null;

	private MessageDialog messageDialog = null;

	/**
	 * The one-argument constructor leaves this at ALL, so every entry is shown.
	 */
	private int shareVisibility = VISIBILITY_ALL;

	public ShareDialog(Context context) {
		super(context, R.style.shareDialog);
		mContext = context;
		messageDialog = new MessageDialog(mContext);
	}

	/**
	 * 通过这种方式设置支持的分享渠道
	 *
	 * @param context
	 * @param shareVisibility 目前有3个可选
	 *                        VISIBILITY_WEICHAT:微信
	 *                        VISIBILITY_WEICHAT_FRIEND:微信朋友圈
	 *                        VISIBILITY_QQ:QQ
	 */
	public ShareDialog(Context context, int shareVisibility) {
		super(context, R.style.shareDialog);
		mContext = context;
		this.shareVisibility = shareVisibility;
		messageDialog = new MessageDialog(mContext);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_dialog_layout);

		weichat_LL = (LinearLayout) findViewById(R.id.weichat_LL);
		// Each entry is tested on its own bit; for shareVisibility 0x02, only QQ stays visible.
		if (VISIBILITY_WEICHAT == (shareVisibility & VISIBILITY_WEICHAT)) {
			weichat_LL.setVisibility(View.VISIBLE);
		} else {
			weichat_LL.setVisibility(View.GONE);
		}
		qq_LL = (LinearLayout) findViewById(R.id.qq_LL);
		if (VISIBILITY_QQ == (shareVisibility & VISIBILITY_QQ)) {
			qq_LL.setVisibility(View.VISIBLE);
		} else {
			qq_LL.setVisibility(View.GONE);
		}
		weichat_friend_LL = (LinearLayout) findViewById(R.id.weichat_friend_LL);
		if (VISIBILITY_WEICHAT_FRIEND == (shareVisibility & VISIBILITY_WEICHAT_FRIEND)) {
			weichat_friend_LL.setVisibility(View.VISIBLE);
		} else {
			weichat_friend_LL.setVisibility(View.GONE);
		}

		weichatTV = (TextView) findViewById(R.id.weichatTV);
		weichatTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "微信";
					// Dismisses right after handing off to WeChat; the QQ tap below leaves
					// dismissal to its listener callbacks.
					initShareWeChat(SendMessageToWX.Req.WXSceneSession);
					isSharing = false;
					dismiss();
				}
			}
		});
		qqTV = (TextView) findViewById(R.id.qqTV);
		qqTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "QQ";
					// No dismiss here; onError, onCancel and onComplete in initShareQQ each
					// dismiss the dialog.
					initShareQQ();
					isSharing = false;
				}
			}
		});

		weichat_friend_TV = (TextView) findViewById(R.id.weichat_friend_TV);
		weichat_friend_TV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSharing) {
					messageDialog.showDialogMessage("正在启动" + tips + "客户端");
				} else {
					isSharing = true;
					tips = "微信";
					initShareWeChat(SendMessageToWX.Req.WXSceneTimeline);
					isSharing = false;
					dismiss();
				}
			}
		});

		/* 构造dialog的标准属性，显示在底部，水平铺满 */
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.BOTTOM);
		// Together with bottom gravity, the application-reported screen width makes the sheet span
		// the screen.
		lp.width = ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth();
		window.setAttributes(lp);
	}

	public void setShareContent(String url, String picUrl, String text) {
		this.shareUrl = url;
		this.sharePicUrl = picUrl;
		this.shareText = text;
	}

	/**
	 * 设置分享内容，这里增加了分享的标题
	 *
	 * @param url
	 * @param picUrl
	 * @param text
	 * @param title
	 */
	public void setShareContent(String url, String picUrl, String text, String title) {
		// The three-argument overload leaves shareTitle unchanged, keeping the default or an
		// earlier title.
		this.shareUrl = url;
		this.sharePicUrl = picUrl;
		this.shareText = text;
		this.shareTitle = title;
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Content is cleared on detach, so it must be set again before a reshown dialog shares;
		// the Tencent instance is then recreated lazily.
		this.shareUrl = null;
		this.sharePicUrl = null;
		this.shareText = null;
		mTencent = null;
		mWxApi = null;
	}

	@Override
	public void onReq(BaseReq arg0) {
	}

	@Override
	public void onResp(BaseResp resp) {
		String result;
		// ERR_AUTH_DENIED maps to the error text, ERR_USER_CANCEL to cancel, ERR_OK to success,
		// and any other code to the unknown text.
		switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				result = mContext.getString(R.string.share_error);
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				result = mContext.getString(R.string.share_cancel);
				break;
			case BaseResp.ErrCode.ERR_OK:
				result = mContext.getString(R.string.share_success);
				break;
			default:
				result = mContext.getString(R.string.share_unknow);
				break;
		}
		messageDialog.showDialogMessage(result);
		dismiss();
	}

	private void sendReq(String url, Bitmap bitmap, String descrip, int flag) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = shareTitle;
		// A null description becomes empty, then anything over 128 characters is cut; a
		// 300-character text keeps its first 128.
		if (descrip == null) {
			descrip = "";
		}
		msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;
		// The pixel count is compared with 40,000: a 300x150 image (45,000) is compressed toward
		// 200x200, while 200x200 is used as is.
		if (bitmap != null) {
			// 缩略图过大时先压缩
			msg.setThumbImage(bitmap.getWidth() * bitmap.getHeight() > 200 * 200 ? BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap);
		} else {
			// getSharePic already falls back to this drawable, so this branch covers a null result
			// from decoding.
			Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
			msg.setThumbImage(bmp);
		}
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Gives each request a transaction such as "webpage" followed by the current milliseconds.
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = flag;
		mWxApi.sendReq(req);
	}

	/**
	 * 分享到微信
	 */
	private void initShareWeChat(int flag) {
		// A new IWXAPI is created and registered on every WeChat share, replacing the previous
		// one.
		mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
		mWxApi.registerApp("YOUR_WECHAT_APP_ID");
		if (mWxApi.isWXAppInstalled()) {

			// Moments also needs getWXAppSupportAPI to reach TIMELINE_SUPPORTED_VERSION; below it,
			// only a message is shown and nothing is sent.
			if (flag == SendMessageToWX.Req.WXSceneTimeline) {
				if (mWxApi.getWXAppSupportAPI() < TIMELINE_SUPPORTED_VERSION) {
					messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
					return;
				}
			}
			sendReq(shareUrl, getSharePic(sharePicUrl), shareText, flag);
		} else {
			messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
		}
	}

	/**
	 * 分享到QQ
	 */
	private void initShareQQ() {
		// One Tencent instance is reused across QQ shares until onDetachedFromWindow clears it.
		if (mTencent == null) {
			mTencent = Tencent.createInstance(PartnerKeys.TENCENT_KEY, mContext.getApplicationContext());
		}
		final Bundle bundle = new Bundle();
		bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
		bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
		bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
		bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareText);
		bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, mContext.getString(R.string.app_name));
		// An empty picture URL falls back to the partner default image; a whitespace-only URL is
		// passed through as is.
		if (StringUtils.isEmpty(sharePicUrl)) {
			bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, PartnerKeys.TENCENT_SHARE_DEFAUL_IMG);
		} else {
			bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePicUrl);
		}
		// The cast requires the context to be an Activity; other contexts throw ClassCastException
		// here.
		mTencent.shareToQQ((Activity) mContext, bundle, new IUiListener() {
			String result = null;

			@Override
			public void onError(UiError arg0) {
				isSharing = false;
				result = mContext.getString(R.string.share_error);
				messageDialog.showDialogMessage(result);
				dismiss();
			}

			@Override
			public void onCancel() {
				isSharing = false;
				result = mContext.getString(R.string.share_cancel);
				messageDialog.showDialogMessage(result);
				dismiss();
			}

			@Override
			public void onComplete(Object arg0) {
				isSharing = false;
				result = mContext.getString(R.string.share_success);
				messageDialog.showDialogMessage(result);
				dismiss();
			}
		});
	}

	/**
	 * Looks for a cached file whose name comes from the URL under the app image cache path; a
	 * blank URL or missing file falls back to the bundled drawable.
	 */
	private Bitmap getSharePic(String bitmapUrl) {
		Bitmap bitmap = null;

		if (StringUtils.isNotBlank(bitmapUrl)) {
			String path = ((SosocarApplication) mContext.getApplicationContext()).getAppDefaultCacheImagePath() + Util.convertUrlToFileName(bitmapUrl);
			if (Util.isFileExists(path)) {
				bitmap = BitmapFactory.decodeFile(path);
			} else {
				bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
			}
		} else {
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
		}
		return bitmap;
	}

	private String buildTransaction(final String type) {
		// A null type yields only the milliseconds; otherwise the type is prefixed.
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Same guard and WeChat chat flow as the tap, but no dismiss; it touches no views, so it does
	 * not depend on onCreate having run.
	 */
	public void shareForWX() {
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "微信";
			initShareWeChat(SendMessageToWX.Req.WXSceneSession);
			isSharing = false;
		}
	}

	/**
	 * Same as the QQ tap; the listener callbacks dismiss the dialog afterwards.
	 */
	public void shareForQQ() {
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "QQ";
			initShareQQ();
			isSharing = false;
		}
	}

	/**
	 * Moments variant; the version check in initShareWeChat may stop it before anything is sent.
	 */
	public void shareForWX_Friend() {
		if (isSharing) {
			messageDialog.showDialogMessage("正在启动" + tips + "客户端");
		} else {
			isSharing = true;
			tips = "微信";
			initShareWeChat(SendMessageToWX.Req.WXSceneTimeline);
			isSharing = false;
		}
	}
}
