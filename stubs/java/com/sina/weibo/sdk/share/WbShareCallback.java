// Stand-in for the Weibo SDK 4.x share result callback (not served with this API).
package com.sina.weibo.sdk.share;

public interface WbShareCallback {
    void onWbShareSuccess();

    void onWbShareCancel();

    void onWbShareFail();
}
