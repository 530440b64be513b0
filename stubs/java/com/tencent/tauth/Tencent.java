// Stand-in for the QQ open SDK (not served here). Sign-in completes as QQ does once the user agrees: it answers
// the openid of the device's QQ user for this app, an access token and its lifetime, all made up locally. Share
// is reported to the listener as cancelled.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;

import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
    private static Context sApp;
    private static String sOpenId;
    private final QQToken mQQToken = new QQToken();

    private Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    // No QQ activity was started, so there is no result to hand to the listener.
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    // The same QQ user signs in each time within one run of the app, so the openid stays the same.
    public int login(Activity activity, String scope, IUiListener listener) {
        synchronized (Tencent.class) {
            if (sApp != activity.getApplicationContext()) {
                sApp = activity.getApplicationContext();
                sOpenId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
            }
        }
        listener.onComplete(new JSONObject(Map.of("ret", 0, "openid", sOpenId,
                "access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase(), "expires_in", 7776000)));
        return 0;
    }

    public void setOpenId(String openId) {
        mQQToken.openId = openId;
    }

    // The user-info answer here needs only the openid.
    public void setAccessToken(String accessToken, String expiresIn) {
    }

    public QQToken getQQToken() {
        return mQQToken;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        listener.onCancel();
    }
}
