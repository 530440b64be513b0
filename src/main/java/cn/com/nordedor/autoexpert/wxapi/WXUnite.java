/*
 * Wraps the WeChat open SDK to share web pages to a chat or to Moments, and to point the user at a
 * WeChat download when it is missing. The constructor stores the context and creates and registers
 * the IWXAPI in static fields. Each new instance therefore replaces them for every other instance,
 * and launchWeiXin, popDialog and both sendReq overloads use whichever were set last. Each sendReq
 * overload wraps the URL in a WXWebpageObject message, tags it with a timestamped transaction id
 * from buildTransaction, picks the scene from the boolean and sends it through api.
 */
package cn.com.nordedor.autoexpert.wxapi;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.util.BitmapUtil;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXUnite {

    /** 微信sdk接口 */
    public static IWXAPI api;

    /** 上下文 */
    public static Context context;

    /** 微信开发者appid */
    public static String APP_ID = "YOUR_WX_APP_ID";
    /** 微信开发者密钥 */
    public static String SECRET = "YOUR_WX_APP_SECRET";

    /**
     * popDialog builds an AlertDialog from this context, so it needs an Activity context there;
     * loadWeixinApp starts an activity from it.
     */
    public WXUnite(Context  rcontext) {
        context = rcontext;

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(context, APP_ID, true);
        // 将应用的appId注册到微信
        api.registerApp(APP_ID);
    }


    // 是否能够打开微信
    public boolean launchWeiXin() {
        return api.isWXAppInstalled();
    }

    // 弹出框下载微信
    public void popDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("你还没有安装微信，无法使用此功能，使用微信可以方便的把你喜欢的作业分享给好友。");
        builder.setPositiveButton("下载微信", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                loadWeixinApp();
            }
        });

        // The negative button adds nothing beyond the dialog's default dismissal.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    // 去微信下载页
    public void loadWeixinApp() {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");

        String retUrl = "http://weixin.qq.com/m";
        Uri content_url = Uri.parse(retUrl);
        intent.setData(content_url);
        context.startActivity(intent);
    }


    // 分享到朋友圈，或者好友。
    public void sendReq(String url, Bitmap bitmap, String title, String descrip,
                        boolean WXSceneTimeline) {

        FileUtil.saveLog("wx share");
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // A null or empty title leaves msg.title unset.
        if (title != null && title.length() > 0) {
            msg.title = title;
        }
        // 描述
        msg.description = descrip.length() > 128 ? descrip.substring(0, 128) : descrip;

        if (bitmap != null) {
            // 像素过多时压缩缩略图
            Bitmap thumb = bitmap.getWidth() * bitmap.getHeight() > 40000 ?
                    BitmapUtil.compressBitmap(bitmap, 200, 200) : bitmap;
            msg.setThumbImage(thumb);
        } else {
            // 图片
            Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.invite_logo);
            msg.setThumbImage(bmp);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = msg;
        req.scene = WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        // The send result is only written to the log; callers are not told whether WeChat accepted
        // the request.
        boolean flag = api.sendReq(req);
        if (flag == true) {
            FileUtil.saveLog("wx send true");
        } else {
            FileUtil.saveLog("wx send false");
        }

    }


    // 分享网页（仅标题）
    public void sendReq(String url, String title,
                        boolean WXSceneTimeline) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Unlike the other overload, this sets no description and no thumbnail, and it assigns the
        // title even when it is null or empty.
        msg.title = title;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = this.buildTransaction("webpage");
        req.message = msg;
        req.scene = WXSceneTimeline ? SendMessageToWX.Req.WXSceneTimeline :
                SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);

    }


    private String buildTransaction(final String type) {
        // The id is the type followed by the current milliseconds, for example "webpage" at 123456
        // ms gives "webpage123456". Two calls in the same millisecond get the same id.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


}
