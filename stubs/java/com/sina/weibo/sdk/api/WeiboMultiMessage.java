// Stand-in for the Weibo SDK 4.x share message (not served with this API).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public WebpageObject mediaObject;
}
