// Stand-in for the Weibo SDK 4.x installed-app info (not served with this API).
package com.sina.weibo.sdk.auth;

public class WbAppInfo {
    public boolean isLegal() {
        return false;
    }
}
