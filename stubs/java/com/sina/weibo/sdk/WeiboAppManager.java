// Stand-in for the Weibo SDK 4.x app lookup (not served with this API): the Weibo app is not
// installed, so there is no app info.
package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.WbAppInfo;

public class WeiboAppManager {
    private static final WeiboAppManager sInstance = new WeiboAppManager();

    public static WeiboAppManager getInstance(Context context) {
        return sInstance;
    }

    public WbAppInfo getWbAppInfo() {
        return null;
    }
}
