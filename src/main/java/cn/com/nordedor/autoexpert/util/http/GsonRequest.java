/*
 * Volley request that parses an HTTP 200 body with Gson into mClass and, on delivery, checks
 * BaseJsonBean.isResult to pick either the success listener or the GsonErrorListener. Each request
 * sends a versioned accept header, an app id and a user agent. Its form parameters are enlarged
 * with the login token, device details and push tokens. Server error code 2012 is treated as a
 * single-sign-on logout: the SSO marker error is forwarded and a dialog leads back home. Other
 * business failures forward the server errmsg or a fallback text. Requests have a 60-second
 * timeout and are never retried.
 */
package cn.com.nordedor.autoexpert.util.http;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.nordedor.autoexpert.HomeActivity;
import cn.com.nordedor.autoexpert.R;
import cn.com.nordedor.autoexpert.SosocarApplication;
import cn.com.nordedor.autoexpert.beans.BaseJsonBean;
import cn.com.nordedor.autoexpert.exception.FileUtil;
import cn.com.nordedor.autoexpert.keymanager.PartnerManager;
import cn.com.nordedor.autoexpert.sharedpreferences.SharedPreferencesManager;
import cn.com.nordedor.autoexpert.util.MessageDialog;
import cn.com.nordedor.autoexpert.util.Util;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import com.google.gson.Gson;
import com.umeng.message.PushAgent;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class GsonRequest<T> extends Request<T> {

    private Response.Listener<T> mSuccessListener = null;
    private GsonErrorListener mGsonErrorListener = null;
    private Gson mGson = null;
    private Class<T> mClass = null;
    private MessageDialog messageDialog = null;
    // 弹出登陆界面错误码
    private static final int TOKENFAILURE = 2011;
    //单点登陆
    private static final int SSO = 2012;
    private Context mContext = null;

    /**
     * single sign on
     */
    public static final String SSOMARK = "SSO";

    /**
     * Static, so one single-sign-on dialog at a time covers every GsonRequest; it is reset only by
     * the dialog's OK button.
     */
    private static boolean isShowingAlert = false;

    // 请求参数
    private Map<String, String> mParams = null;

    public GsonRequest(Context c,
                       int method,
                       String url,
                       Class<T> clazz,
                       Response.Listener<T> listener,
                       GsonErrorListener errorListener,
                       Map<String, String> mParams2) {
        // Volley itself calls errorListener for transport and parse failures; deliverResponse
        // calls the same listener for business failures.
        super(method, url, errorListener);
        FileUtil.saveLog("HTTPURL=" + url);
        mClass = clazz;
        mSuccessListener = listener;
        mGsonErrorListener = errorListener;
        messageDialog = new MessageDialog(c);
        mContext = c;
        // The caller's map is stored without copying, so the entries added in getParams also
        // appear in the map the caller passed in.
        this.mParams = mParams2;

        mGson = new Gson();
        // A 60000 ms timeout with 0 retries and a backoff multiplier of 1.0, so a slow request
        // fails after one attempt.
        setRetryPolicy(new DefaultRetryPolicy(60000, 0,
                1.0F));
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A fresh map is built on every call.
        Map<String, String> headers = new HashMap<String, String>();
        // For an app version of 3.2 this reads "application/vnd.nordedor.v3.2+json".
        headers.put("accept", "application/vnd.nordedor.v" + Util.getVersion(mContext) + "+json");
        headers.put("appid",
                "nordedor.expert");
        // The user agent string is taken from Util.getUserAgentString.
        headers.put("User-Agent", Util.getUserAgentString(mContext));
        return headers;
    }

    /**
     * Returns a Map of POST parameters to be used for this request, or null if
     * a simple GET should be used.
     *
     * @throws AuthFailureError
     */
    @Override
    protected Map<String, String> getParams() throws AuthFailureError {

        // A request built with null params still sends the token and device fields added below.
        if (mParams == null) {
            mParams = new HashMap<String, String>();
        }
        // access_token:
        mParams.put("access_token", SharedPreferencesManager.getInstance().getToken(mContext));
        mParams.put("device", "android");


        // The push tokens are collected into one map, which is sent as a single JSON-string
        // parameter.
        HashMap<String, String> device_token = new HashMap<>();

        String umeng_push_token;
        // A blank registration ID becomes "", so a null value never reaches the JSON.
        if (StringUtils.isBlank(PushAgent.getInstance(mContext.getApplicationContext()).getRegistrationId())) {
            umeng_push_token = "";
        } else {
            umeng_push_token = PushAgent.getInstance(mContext.getApplicationContext()).getRegistrationId();
        }

        String mi_push_token;
        if (StringUtils.isBlank(MiPushClient.getRegId(mContext))) {
            mi_push_token = "";
        } else {
            mi_push_token = MiPushClient.getRegId(mContext);
        }

        String huawei_push_token;
        if (StringUtils.isBlank(PartnerManager.getInstance().getmHuaweiPushToken())) {
            huawei_push_token = "";
        } else {
            huawei_push_token = PartnerManager.getInstance().getmHuaweiPushToken();
        }

        // All three token keys are always present, with "" when a token is missing, so the server
        // sees a fixed set of fields.
        if (StringUtils.isNotBlank(umeng_push_token)) {
            device_token.put("umeng_push_token", umeng_push_token);
        } else {
            device_token.put("umeng_push_token", "");
        }

        if (StringUtils.isNotBlank(mi_push_token)) {
            device_token.put("mi_push_token", mi_push_token);
        } else {
            device_token.put("mi_push_token", "");
        }

        if (StringUtils.isNotBlank(huawei_push_token)) {
            device_token.put("hms_push_token", huawei_push_token);
        } else {
            device_token.put("hms_push_token", "");
        }

        // Inside device_token, osm holds only the brand, while the top-level osm below holds brand
        // and model, for example "Xiaomi MI 8".
        device_token.put("osm", Build.BRAND);

        if (!device_token.isEmpty()) {
            mParams.put("device_token", hashMapToJson(device_token));
        } else {
            mParams.put("device_token", "");
        }

        mParams.put("deviceId", Util.getUuidFun(mContext));
        mParams.put("osv", android.os.Build.VERSION.RELEASE);
        // The char ' ' joins brand and model with a space.
        mParams.put("osm", Build.BRAND + ' ' + Build.MODEL);
        // The screen size is sent as width x height, for example "1080x1920".
        mParams.put("dpi", ((SosocarApplication) mContext.getApplicationContext()).getScreenWidth()
                   + "x"
                   + ((SosocarApplication) mContext.getApplicationContext()).getScreenHeight());
        mParams.put("channel", ((SosocarApplication) mContext.getApplicationContext())
                .getUmengChannel());
        // 日志中不记录access_token
        Map<String, String> loggedParams = new HashMap<String, String>(mParams);
        // The token is removed only from a copy, so the request still sends it.
        loggedParams.remove("access_token");
        FileUtil.saveLog(loggedParams.toString());
        return mParams;
    }

    @Override
    protected void deliverResponse(T response) {
        // A finishing Activity drops the response silently, and neither listener is called.
        boolean isOpening = true;
        if (mContext instanceof Activity) {
            if (!((Activity) mContext).isFinishing()) {
                isOpening = true;
            } else {
                isOpening = false;
            }
        }
        if (isOpening) {
            // T must be a BaseJsonBean subtype, or this cast throws.
            BaseJsonBean b = (BaseJsonBean) response;
            if (b.isResult()) {
                mSuccessListener.onResponse(response);
            } else {

                // For single sign-on the marker error goes first (the error listener skips its own
                // dialog for it), then notifications are cancelled and the server's errmsg is
                // shown here.
                if (SSO == b.getErrcode()) {
                    mGsonErrorListener.onErrorResponse(new GsonParseError(
                            SSOMARK));
                    ((SosocarApplication) mContext.getApplicationContext()).getNm().cancelAll();
                    showAlertDialog(b.getErrmsg());
                } else {
                    // A blank errmsg is replaced by a fixed fallback message so the listener
                    // always gets some text.
                    if (StringUtils.isNotBlank(b.getErrmsg())) {
                        mGsonErrorListener.onErrorResponse(new GsonParseError(
                                b.getErrmsg()));

                    } else {
                        mGsonErrorListener.onErrorResponse(new GsonParseError(
                                "请求数据异常!"));

                    }

                }

            }

        }

    }

    /**
     * 解析网络数据，转换为想要的类型
     *
     * @param response
     */
    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        // Runs on Volley's worker thread before delivery.
        FileUtil.saveLog("StatusCode=" + response.statusCode);
        // Only 200 is parsed; any other status, 204 included, takes the error path.
        if (response.statusCode == 200) {
            try {
                // The body is decoded with the charset named in the response headers.
                String jsonStr = new String(response.data,
                        HttpHeaderParser.parseCharset(response.headers));
                FileUtil.saveLog(jsonStr);
                // The parsed object is cached using the response's cache headers.
                return Response.success(
                        mGson.fromJson(jsonStr, mClass),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                messageDialog.showDialogMessage(1);
                return Response.error(new GsonParseError(e));
            } catch (Exception e) {
                e.printStackTrace();
                messageDialog.showDialogMessage(1);
                return Response.error(new GsonParseError(e));
            }
        } else {
            FileUtil.saveLog("result=" + response.data.toString());
            messageDialog.showDialogMessage(1);
            Response.error(new GsonParseError(response));
        }

        // A non-200 response returns here, so its delivered error wraps the raw response.
        return Response.error(new GsonParseError(response));
    }

    /**
     * 单点登录提示框
     *
     * @param msg
     */
    private void showAlertDialog(String msg) {
        // The dialog needs all four: HomeActivity running, no dialog already open, a non-anonymous
        // user, and this context in front. Otherwise nothing is shown, though the SSO error has
        // already been forwarded.
        if (Util.isActivityRun(mContext, HomeActivity.class.getName()) && !isShowingAlert
                && !SharedPreferencesManager.getInstance().isAnony(mContext) && Util.isTopActivity(mContext)) {
            isShowingAlert = true;
            new AlertDialog.Builder(mContext).setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok_exit,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    FileUtil.saveLog("GsonRequest|单点登录Dialog确认键被点击");
                                    // Reset before dismissing so a later SSO failure can prompt
                                    // again.
                                    isShowingAlert = false;

                                    dialog.dismiss();
                                    ((SosocarApplication) mContext
                                            .getApplicationContext())
                                            .clearGlobalVariable();

                                    // Sends a local broadcast so that order screens refresh after
                                    // the global data has been cleared.
                                    Intent intent = new Intent("refresh_bargain_order_status");
                                    LocalBroadcastManager.getInstance(
                                            mContext).sendBroadcast(
                                            intent);


                                    SosocarApplication ctx = (SosocarApplication) mContext.getApplicationContext();
                                    // This second broadcast goes through the application's own
                                    // getLbm instead of LocalBroadcastManager.getInstance.
                                    Intent in = new Intent("broadcast_subscribe_list_change_boradcast");
                                    ((SosocarApplication) mContext.getApplicationContext()).getLbm().sendBroadcast(in);
                                    Intent intnet = new Intent(mContext,
                                            HomeActivity.class);
                                    intnet.putExtra("logout", true);
                                    // CLEAR_TOP returns to an existing HomeActivity, and the
                                    // logout extra tells it the session ended; unlike the 401
                                    // path, no login screen is opened.
                                    intnet.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    mContext.startActivity(intnet);
                                }
                            }).show();
        }
    }

    /**
     * Gson turns the map into a JSON object string, for example
     * {"umeng_push_token":"","osm":"Xiaomi"}; the key order follows the HashMap.
     */
    private String hashMapToJson(Map _map) {
        return new Gson().toJson(_map);
    }
}
