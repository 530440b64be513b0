// Stand-in for the Weibo SDK 4.x web-page part of a share (not served with this API).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public String defaultText;

    // The thumbnail would only be sent to the Weibo app, which is absent.
    public void setThumbImage(Bitmap bitmap) {
    }
}
