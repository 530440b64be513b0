// Stand-in for the Xiaomi push SDK (not served here): keeps the registered app's id and delivers a message
// (deliver) as the SDK does, by a broadcast (RECEIVE_MESSAGE) to the PushMessageReceiver the app registers at run time.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";
    static final String EXTRA_CLICKED = "mipush_clicked";

    private static Context sRegisteredApp;
    private static String sRegId;

    // A local id stands in for the one the push server would issue.
    public static synchronized void registerPush(Context context, String appId, String appKey) {
        Context app = context.getApplicationContext();
        if (sRegisteredApp != app) {
            sRegisteredApp = app;
            sRegId = UUID.randomUUID().toString().replace("-", "");
        }
    }

    // Null until this application has registered.
    public static synchronized String getRegId(Context context) {
        return sRegisteredApp == context.getApplicationContext() ? sRegId : null;
    }

    // A pass-through message (clicked false) or a tap on a notification (clicked true) reaching the
    // registered app. Nothing arrives for an app that has not registered.
    public static void deliver(Context context, MiPushMessage message, boolean clicked) {
        if (getRegId(context) != null) {
            Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
            intent.setPackage(context.getPackageName());
            intent.putExtra(EXTRA_MESSAGE, message);
            intent.putExtra(EXTRA_CLICKED, clicked);
            context.sendBroadcast(intent);
        }
    }
}
