/*
 * Shows a bottom-anchored grid of share targets and sends one URL, text, title and picture to
 * WeChat (chat, timeline or mini program card), QQ, a Weibo activity, the clipboard or the system
 * chooser. The caller picks targets with a bit mask in the constructor, then calls setShareContent
 * (and setWxMiniApp if needed) before the user taps. onCreate turns the mask into visibilityList,
 * which both ShareAdapter and onShareItemClick index by grid position, so the list order is the
 * on-screen order. setShareContent asks the application's image loader for the picture under
 * SHARE_PIC_KEY, and getSharePic and getSharePicUri later look for a cached file named from that
 * same key and URL, falling back to a bundled icon or plain text. Content fields and SDK handles
 * are cleared when the window detaches.
 */
package cn.com.nordedor.autoexpert.widget.share;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.keymanager.PartnerKeys;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.AsyncImageLoader;
import cn.com.nordedor.autoexpert.util.BitmapUtil;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import cn.com.nordedor.autoexpert.wxapi.WXHelper;

import com.tencent.connect.share.QQShare;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class ShareDialog extends Dialog implements IWXAPIEventHandler {
    /**
     * Tag for share pictures: passed to the image loader, and joined with "|" and the picture URL
     * to name the cached file that getSharePic and getSharePicUri look up.
     */
    public static final String SHARE_PIC_KEY = "sharepic";

    /**
     * One bit per target; callers OR them into the constructor's mask and initVisibilityList tests
     * each bit. For example VISIBILITY_QQ | VISIBILITY_MORE = 4 | 64 = 68 gives a grid of two
     * cells, QQ then more.
     */
    public static final int VISIBILITY_WEICHAT_FRIEND = 0x00000001;
    public static final int VISIBILITY_WEICHAT = 0x00000001 << 1;
    public static final int VISIBILITY_QQ = 0x00000001 << 2;
    public static final int VISIBILITY_WEIBO = 0x00000001 << 3;
    public static final int VISIBILITY_COPY_LINK = 0x00000001 << 4;
    public static final int VISIBILITY_SNAPSHOT = 0x00000001 << 5;
    public static final int VISIBILITY_MORE = 0x00000001 << 6;
    /**
     * All seven bits, 0x7F = 127; used as the mask when the one-argument constructor is called.
     */
    public static final int VISIBILITY_ALL = VISIBILITY_WEICHAT_FRIEND | VISIBILITY_WEICHAT | VISIBILITY_QQ
            | VISIBILITY_WEIBO | VISIBILITY_COPY_LINK | VISIBILITY_SNAPSHOT | VISIBILITY_MORE;

    private Context mContext;

    private ShareAdapter adapter;
    private GridView shareGV;

    /**
     * Bit values of the shown targets, position-aligned with the grid cells; it is rebuilt by
     * initVisibilityList.
     */
    private ArrayList<Integer> visibilityList;

    private String shareUrl = null;
    private String sharePicUrl = null;
    private String shareText = null;
    /**
     * Used by every target that sends a title unless setShareContent receives a non-blank title.
     */
    private String shareTitle = "来自嗖嗖买车的分享";
    /**
     * Client name placed in the "starting client" message that a share method shows when isSharing
     * is already set.
     */
    private String tips = null;
    private String newsId;
    /**
     * Busy guard read by the WeChat, QQ and Weibo share methods; set before a launch, cleared
     * after it and also by the QQ listener callbacks.
     */
    private boolean isSharing = false;

    /**
     * Minimum value of getWXAppSupportAPI that initShareWeChat requires before a timeline share is
     * sent.
     */
    private static final int WEICHAT_FRIEND_TIMELINE_SUPPORTED_VERSION = 0x21020001;

    /**
     * Created and registered anew on every WeChat share; nulled on detach.
     */
    private IWXAPI mWxApi = null;
    /**
     * Created lazily on the first QQ share, reused afterwards and nulled on detach.
     */
    private Tencent mTencent = null;

    private MessageDialog messageDialog = null;

    /**
     * Set only by the two-argument constructor and read in onCreate, so it fixes which cells the
     * grid shows.
     */
    private int shareVisibility = VISIBILITY_ALL;

    /**
     * When non-blank, chat (non-timeline) WeChat shares are sent as a mini program card instead of
     * a webpage.
     */
    private String mWxMiniAppPath;
    /**
     * Chooses the mini program in sendReq; any value other than WX_MINI_APP_WHICK_QUOTE takes the
     * default branch.
     */
    private int mWxMiniAppWhich = WX_MINI_APP_WHICK_SOSO;
    public static final int WX_MINI_APP_WHICK_SOSO = 0;
    public static final int WX_MINI_APP_WHICK_QUOTE = 1;

    /**
     * Uses VISIBILITY_ALL, so every target the rules in initVisibilityList allow is shown.
     */
    public ShareDialog(Context context) {
        super(context, R.style.shareDialog);
        mContext = context;
        messageDialog = new MessageDialog(mContext);
    }

    public ShareDialog(Context context, int visibility) {
        super(context, R.style.shareDialog);
        mContext = context;
        shareVisibility = visibility;
        messageDialog = new MessageDialog(mContext);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list must be built before initView, because the adapter reads visibilityList as soon
        // as the grid lays out.
        setContentView(R.layout.share_dialog_5d1_layout);

        initVisibilityList();
        initView();

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();

        window.setGravity(Gravity.BOTTOM);
        // Makes the dialog span the full screen width; the application context must be a
        // SosocarApplication or this cast throws ClassCastException.
        lp.width = ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth();

        window.setAttributes(lp);
    }

    /**
     * Clears any previous list so a second onCreate does not duplicate cells; the order of the
     * checks below is the grid order, and a bit missing from shareVisibility leaves its target
     * out.
     */
    private void initVisibilityList() {
        if (visibilityList == null) {
            visibilityList = new ArrayList<Integer>();
        } else {
            visibilityList.clear();
        }

        if (VISIBILITY_WEICHAT_FRIEND == (shareVisibility & VISIBILITY_WEICHAT_FRIEND)) {
            visibilityList.add(VISIBILITY_WEICHAT_FRIEND);
        }
        if (VISIBILITY_WEICHAT == (shareVisibility & VISIBILITY_WEICHAT)) {
            visibilityList.add(VISIBILITY_WEICHAT);
        }
        if (VISIBILITY_QQ == (shareVisibility & VISIBILITY_QQ)) {
            visibilityList.add(VISIBILITY_QQ);
        }
        // Weibo needs both its bit and a true isHomeAgreementDialogShowed; shareForWeibo checks
        // the same preference again at tap time.
        if (VISIBILITY_WEIBO == (shareVisibility & VISIBILITY_WEIBO) && SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(mContext)) {
            visibilityList.add(VISIBILITY_WEIBO);
        }
        if (VISIBILITY_COPY_LINK == (shareVisibility & VISIBILITY_COPY_LINK)) {
            visibilityList.add(VISIBILITY_COPY_LINK);
        }
        if (VISIBILITY_SNAPSHOT == (shareVisibility & VISIBILITY_SNAPSHOT)) {
            // snapshot sharing is not offered in the list
        }
        if (VISIBILITY_MORE == (shareVisibility & VISIBILITY_MORE)) {
            visibilityList.add(VISIBILITY_MORE);
        }
    }

    private void initView() {
        shareGV = (GridView) findViewById(R.id.shareGV);

        // A fresh adapter is bound each time, reading the current visibilityList.
        if (adapter != null) {
            adapter = null;
        }
        adapter = new ShareAdapter();

        shareGV.setAdapter(adapter);
        shareGV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onShareItemClick(position);
            }

        });
    }

    /**
     * Maps the tapped cell to its bit through visibilityList and runs that target; the dialog is
     * dismissed after every tap, while any result text appears in the separate messageDialog.
     */
    private void onShareItemClick(int position) {
        switch (visibilityList.get(position)) {
            case VISIBILITY_WEICHAT_FRIEND:
                shareForWX_Friend();
                break;
            case VISIBILITY_WEICHAT:
                shareForWX();
                break;
            case VISIBILITY_QQ:
                shareForQQ();
                break;
            case VISIBILITY_WEIBO:
                shareForWeibo();
                break;
            case VISIBILITY_COPY_LINK:
                copyUrl();
                break;
            case VISIBILITY_MORE:
                shareForIntent();
                break;
        }
        dismiss();
    }

    /**
     * Must be called before the user taps, or the targets send null fields; the title is left as
     * it was. A non-blank picture URL starts loadSharePic at once, so the cached file has time to
     * appear before a share reads it.
     */
    public void setShareContent(String url, String picUrl, String text) {
        shareUrl = url;
        sharePicUrl = picUrl;
        shareText = text;

        if (StringUtils.isNotBlank(sharePicUrl)) {
            loadSharePic(sharePicUrl);
        }
    }

    /**
     * A blank title keeps the current one, either the default or one set by an earlier call.
     */
    public void setShareContent(String url, String picUrl, String text, String title) {
        shareUrl = url;
        sharePicUrl = picUrl;
        shareText = text;
        if (StringUtils.isNotBlank(title)) {
            shareTitle = title;
        }

        if (StringUtils.isNotBlank(sharePicUrl)) {
            loadSharePic(sharePicUrl);
        }
    }

    /**
     * A non-blank news_id makes each share method except copyUrl call Util.httpNewsShare after
     * launching.
     */
    public void setShareContent(String url, String picUrl, String text, String title, String news_id) {
        shareUrl = url;
        sharePicUrl = picUrl;
        shareText = text;
        if (StringUtils.isNotBlank(title)) {
            shareTitle = title;
        }

        if (StringUtils.isNotBlank(sharePicUrl)) {
            loadSharePic(sharePicUrl);
        }

        newsId = news_id;
    }

    /**
     * A non-blank path switches chat shares to a mini program card; see sendReq.
     */
    public void setWxMiniApp(String wxPath, int wxWhich) {
        mWxMiniAppPath = wxPath;
        mWxMiniAppWhich = wxWhich;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Title, newsId and mini program settings are not cleared, so they carry over if this
        // instance is shown again, while URL, picture and text must be set again.
        shareUrl = null;
        sharePicUrl = null;
        shareText = null;

        mTencent = null;
        mWxApi = null;
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * Turns the WeChat result code into a message: OK is success, user cancel is cancel, auth
     * denied is error, and any other code is unknown.
     */
    @Override
    public void onResp(BaseResp resp) {
        String result;

        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = mContext.getString(R.string.share_success);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = mContext.getString(R.string.share_cancel);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = mContext.getString(R.string.share_error);
                break;
            default:
                result = mContext.getString(R.string.share_unknow);
                break;
        }

        messageDialog.showDialogMessage(result);
    }

    /**
     * Builds one WeChat request. isFriends (timeline) always sends a webpage with the given scene;
     * otherwise a non-blank mini program path sends a mini program card to the chat scene, and
     * without it a webpage with the given scene. Each branch applies the same description and
     * thumbnail rules.
     */
    private void sendReq(String url, Bitmap bitmap, String descrip, int flag, boolean isFriends) {
        if (isFriends) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = url;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = shareTitle;
            if (null == descrip) {
                descrip = "";
            }
            // A null description becomes empty, and one longer than 128 characters is cut: a
            // 200-character text keeps its first 128.
            msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;

            if (null != bitmap) {
                // Pictures over 40000 pixels are compressed to 200 by 200: 300x300 = 90000 is
                // compressed, while 200x200 = 40000 is sent unchanged; a null bitmap uses the
                // bundled icon.
                msg.setThumbImage((bitmap.getWidth() * bitmap.getHeight()) > 40000 ? BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap);
            } else {
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
                msg.setThumbImage(bmp);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // Tag is the type plus the current time in milliseconds, giving each request its own
            // transaction id.
            req.transaction = buildTransaction("webpage");
            req.message = msg;
            req.scene = flag;

            mWxApi.sendReq(req);
        } else {
            if (StringUtils.isNotBlank(mWxMiniAppPath)) {
                WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
                miniProgramObj.webpageUrl = url;
                // release version of the mini program
                miniProgramObj.miniprogramType = 0;
                switch (mWxMiniAppWhich) {
                    case WX_MINI_APP_WHICK_SOSO:
                    default:
                        miniProgramObj.userName = "YOUR_SOSO_MINI_PROGRAM_ID";
                        if (StringUtils.isNotBlank(mWxMiniAppPath)) {
                            miniProgramObj.path = mWxMiniAppPath;
                        } else {
                            miniProgramObj.path = WXHelper.WX_LAUNCH_MINIPROGRAM_SOSO_PATH_DEF;
                        }
                        break;
                    case WX_MINI_APP_WHICK_QUOTE:
                        miniProgramObj.userName = "YOUR_QUOTE_MINI_PROGRAM_ID";
                        if (StringUtils.isNotBlank(mWxMiniAppPath)) {
                            miniProgramObj.path = mWxMiniAppPath;
                        } else {
                            miniProgramObj.path = WXHelper.WX_LAUNCH_MINIPROGRAM_QUOTE_PATH_DEF;
                        }
                        break;
                }
                WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
                msg.title = shareTitle;
                if (null == descrip) {
                    descrip = "";
                }
                msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;

                if (null != bitmap) {
                    msg.setThumbImage((bitmap.getWidth() * bitmap.getHeight()) > 40000 ? BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap);
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
                    msg.setThumbImage(bmp);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("miniProgram");
                req.message = msg;
                // Mini program cards always go to the chat scene; the flag argument is not used
                // here.
                req.scene = SendMessageToWX.Req.WXSceneSession;

                mWxApi.sendReq(req);
            } else {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = shareTitle;
                if (null == descrip) {
                    descrip = "";
                }
                msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;

                if (null != bitmap) {
                    msg.setThumbImage((bitmap.getWidth() * bitmap.getHeight()) > 40000 ? BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap);
                } else {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
                    msg.setThumbImage(bmp);
                }

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = flag;

                mWxApi.sendReq(req);
            }
        }
    }

    /**
     * Creates and registers the WeChat API on each call, then checks that WeChat is installed and,
     * for the timeline scene only, that its reported API level reaches
     * WEICHAT_FRIEND_TIMELINE_SUPPORTED_VERSION; otherwise a message is shown and nothing is sent.
     */
    private void initShareWeChat(int flag, boolean isFriend) {
        // 通过WXAPIFactory工厂，获取IWXApi的示例
        mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WECHAT_APP_ID", false);
        // 将应用的appId注册到微信
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");

        if (mWxApi.isWXAppInstalled()) {
            if (flag == SendMessageToWX.Req.WXSceneTimeline) {
                if (mWxApi.getWXAppSupportAPI() < WEICHAT_FRIEND_TIMELINE_SUPPORTED_VERSION) {
                    messageDialog.showDialogMessage("微信版本过低，不能分享到朋友圈");
                } else {
                    // The thumbnail comes from getSharePic, which uses the cached picture or the
                    // bundled icon.
                    sendReq(shareUrl, getSharePic(sharePicUrl), shareText, flag, isFriend);
                }
            } else {
                sendReq(shareUrl, getSharePic(sharePicUrl), shareText, flag, isFriend);
            }
        } else {
            messageDialog.showDialogMessage("未安装微信客户端，请下载安装");
        }
    }

    /**
     * Shares to QQ as a default-type message; the two branches differ only in the image URL, which
     * falls back to the partner default image when no picture URL is set. mContext must be an
     * Activity, as the cast below requires.
     */
    private void initShareQQ() {
        if (mTencent == null) {
            mTencent = Tencent.createInstance(PartnerKeys.TENCENT_KEY, mContext.getApplicationContext());
        }

        Bundle bundle = new Bundle();
        if (StringUtils.isBlank(sharePicUrl)) {
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareText);
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, mContext.getString(R.string.app_name));
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, PartnerKeys.TENCENT_SHARE_DEFAUL_IMG);
        } else {
            bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, shareTitle);
            bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
            bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, shareText);
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, mContext.getString(R.string.app_name));
            bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, sharePicUrl);
        }

        // Each listener callback clears isSharing and shows the outcome, since QQ reports the
        // result after this method has returned.
        mTencent.shareToQQ((Activity) mContext, bundle, new IUiListener() {
            String result = null;

            @Override
            public void onError(UiError arg0) {
                isSharing = false;
                result = mContext.getString(R.string.share_error);
                messageDialog.showDialogMessage(result);
            }

            @Override
            public void onCancel() {
                isSharing = false;
                result = mContext.getString(R.string.share_cancel);
                messageDialog.showDialogMessage(result);
            }

            @Override
            public void onComplete(Object arg0) {
                isSharing = false;
                result = mContext.getString(R.string.share_success);
                messageDialog.showDialogMessage(result);
            }

        });
    }

    /**
     * Returns the bundled icon when storage read permission is missing, the URL is blank or no
     * cached file exists; otherwise decodes the file at the app cache image path plus
     * Util.convertUrlToFileName("sharepic|" + url).
     */
    private Bitmap getSharePic(String bitmapUrl) {
        Bitmap bitmap = null;

        if (PackageManager.PERMISSION_GRANTED !=
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
        } else {
            if (StringUtils.isNotBlank(bitmapUrl)) {
                String pic = ((SosocarApplication) mContext.getApplicationContext()).getAppDefaultCacheImagePath()
                        + Util.convertUrlToFileName(SHARE_PIC_KEY + "|" + bitmapUrl);
                if (Util.isFileExists(pic)) {
                    bitmap = BitmapFactory.decodeFile(pic);
                } else {
                    bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
                }
            } else {
                bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_buy_share);
            }
        }

        return bitmap;
    }

    /**
     * Returns null unless read permission is granted and the cached file exists, in which case
     * Util.getUriForFile wraps it; shareForIntent then falls back to a text share.
     */
    private Uri getSharePicUri(String bitmapUrl) {
        Uri picUri = null;

        if (PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            String pic = ((SosocarApplication) mContext.getApplicationContext()).getAppDefaultCacheImagePath()
                    + Util.convertUrlToFileName(SHARE_PIC_KEY + "|" + bitmapUrl);
            if (Util.isFileExists(pic)) {
                picUri = Util.getUriForFile(mContext, new File(pic));
            }
        }

        return picUri;
    }

    private String buildTransaction(final String type) {
        // A null type yields the time alone, for example just the millisecond count as a string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * Serves the grid from visibilityList, with a count of 0 while the list is null.
     */
    public class ShareAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return visibilityList != null ? visibilityList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return visibilityList != null ? visibilityList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each cell is inflated fresh from the item layout, then given an icon and label by
            // its bit value below.
            View shareItemView = LayoutInflater.from(mContext).inflate(R.layout.share_dialog_5d1_item_layout, null);
            View iconV = shareItemView.findViewById(R.id.icon);
            TextView nameTV = (TextView) shareItemView.findViewById(R.id.name);

            switch (visibilityList.get(position)) {
                case VISIBILITY_WEICHAT_FRIEND:
                    iconV.setBackgroundResource(R.drawable.ic_share_weichat_friend);
                    nameTV.setText("微信朋友圈");
                    break;
                case VISIBILITY_WEICHAT:
                    iconV.setBackgroundResource(R.drawable.ic_share_weichat);
                    nameTV.setText("微信好友");
                    break;
                case VISIBILITY_QQ:
                    iconV.setBackgroundResource(R.drawable.ic_share_qq);
                    nameTV.setText("QQ好友");
                    break;
                case VISIBILITY_WEIBO:
                    iconV.setBackgroundResource(R.drawable.ic_share_weibo);
                    nameTV.setText("新浪微博");
                    break;
                case VISIBILITY_COPY_LINK:
                    iconV.setBackgroundResource(R.drawable.ic_share_copy_link);
                    nameTV.setText("复制链接");
                    break;
                case VISIBILITY_SNAPSHOT:
                    iconV.setBackgroundResource(R.drawable.ic_share_snapshot);
                    nameTV.setText("文章快照");
                    break;
                case VISIBILITY_MORE:
                    iconV.setBackgroundResource(R.drawable.ic_share_more);
                    nameTV.setText("更多");
                    break;
            }

            return shareItemView;
        }
    }

    /**
     * Shares to a WeChat chat, where a mini program card is possible. The news share report runs
     * whenever newsId is non-blank, even when WeChat was missing and nothing was sent.
     */
    public void shareForWX() {
        if (isSharing) {
            messageDialog.showDialogMessage("正在启动" + tips + "客户端");
        } else {
            isSharing = true;
            tips = "微信";
            initShareWeChat(SendMessageToWX.Req.WXSceneSession, false);
            isSharing = false;
            if (StringUtils.isNotBlank(newsId)) {
                Util.httpNewsShare(newsId, mContext);
            }
        }
    }

    public void shareForQQ() {
        if (isSharing) {
            messageDialog.showDialogMessage("正在启动" + tips + "客户端");
        } else {
            // isSharing is reset right after initShareQQ returns, before QQ answers; the listener
            // clears it again.
            isSharing = true;
            tips = "QQ";
            initShareQQ();
            isSharing = false;
            if (StringUtils.isNotBlank(newsId)) {
                Util.httpNewsShare(newsId, mContext);
            }
        }
    }

    /**
     * Shares to the WeChat timeline; isFriends true makes sendReq always send a webpage, never a
     * mini program card.
     */
    public void shareForWX_Friend() {
        if (isSharing) {
            messageDialog.showDialogMessage("正在启动" + tips + "客户端");
        } else {
            isSharing = true;
            tips = "微信";
            initShareWeChat(SendMessageToWX.Req.WXSceneTimeline, true);
            isSharing = false;
            if (StringUtils.isNotBlank(newsId)) {
                Util.httpNewsShare(newsId, mContext);
            }
        }
    }

    public void shareForWeibo() {
        // When the preference is false, the tap does nothing and shows no message, apart from the
        // dismiss in onShareItemClick.
        if (SharedPreferencesManager.getInstance().isHomeAgreementDialogShowed(mContext)) {
            if (isSharing) {
                messageDialog.showDialogMessage("正在启动" + tips + "客户端");
            } else {
                isSharing = true;
                tips = "微博";

                // Hands title, text, URL and picture URL to WeiboShareActivity, which performs the
                // actual share.
                Intent shareweiboIntent = new Intent(mContext, WeiboShareActivity.class);
                shareweiboIntent.putExtra(WeiboShareActivity.INTENT_SHARE_TITLE, shareTitle);
                shareweiboIntent.putExtra(WeiboShareActivity.INTENT_SHARE_TEXT, shareText);
                shareweiboIntent.putExtra(WeiboShareActivity.INTENT_SHARE_URL, shareUrl);
                shareweiboIntent.putExtra(WeiboShareActivity.INTENT_SHARE_PIC_URL, sharePicUrl);
                mContext.startActivity(shareweiboIntent);

                isSharing = false;
                if (StringUtils.isNotBlank(newsId)) {
                    Util.httpNewsShare(newsId, mContext);
                }
            }
        }
    }

    /**
     * Copies only the URL; no news share report is made for this target.
     */
    public void copyUrl() {
        Util.copyTextToClipboard(mContext, shareUrl);
    }

    /**
     * Sends through the system chooser with no isSharing guard. NEW_TASK lets it start from a
     * non-activity context.
     */
    public void shareForIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (StringUtils.isNotBlank(shareTitle)) {
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle);
            shareIntent.putExtra(Intent.EXTRA_TITLE, shareTitle);
        }
        if (StringUtils.isNotBlank(shareText)) {
            // The URL is added only together with non-blank text, as text, newline, URL; with
            // blank text the chooser gets no URL at all.
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareText + "\n" + shareUrl);
        }
        if (StringUtils.isNotBlank(sharePicUrl)) {
            Uri picUri = getSharePicUri(sharePicUrl);
            if (null != picUri) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
                shareIntent.setType("image/*");
            } else {
                shareIntent.setType("text/plain");
            }
        } else {
            shareIntent.setType("text/plain");
        }
        try {
            mContext.startActivity(Intent.createChooser(shareIntent, "分享至"));
        } catch (ActivityNotFoundException e) {
            messageDialog.showDialogMessage("没有找到可以分享的应用");
        }
        if (StringUtils.isNotBlank(newsId)) {
            Util.httpNewsShare(newsId, mContext);
        }
    }

    /**
     * Requests the picture only when WRITE_EXTERNAL_STORAGE is granted, passing SHARE_PIC_KEY as
     * the cache tag. The callback keeps nothing, so later shares read only the cached file.
     */
    private void loadSharePic(String url) {
        if (PackageManager.PERMISSION_GRANTED ==
                ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            ((SosocarApplication) mContext.getApplicationContext()).getAsyncImageLoader().
                    loadDrawable(url, SHARE_PIC_KEY, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public void imageLoaded(Drawable imageDrawable) {
                        }
                    });
        }
    }
}
