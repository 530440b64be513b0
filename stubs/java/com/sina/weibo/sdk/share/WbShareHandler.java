// Stand-in for the Weibo SDK 4.x share handler (not served with this API): the Weibo app is not
// installed, so nothing is sent and any result is a cancel.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    public WbShareHandler(Activity activity) {
    }

    public boolean registerApp() {
        return false;
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        callback.onWbShareCancel();
    }

    public void shareMessage(WeiboMultiMessage message, boolean onlyClient) {
    }
}
