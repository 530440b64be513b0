// Stand-in for the Weibo SDK 4.x utilities (not served with this API): a fresh id per message.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {
    public static String generateGUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
