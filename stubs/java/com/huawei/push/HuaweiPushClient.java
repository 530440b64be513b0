// Stand-in for the Huawei push client (HMS push, not served here): a connection made from an activity holds a
// local token and hands a tapped notification's message (openNotification) to the connected app's listener, with
// the application as the context, as the client does.
package com.huawei.push;

import android.app.Activity;
import android.content.Context;

import java.util.UUID;

public class HuaweiPushClient {
    public interface OnNotificationOpenedListener {
        void onNotificationOpened(Context context, String message);
    }

    private static HuaweiPushClient sConnected;

    private final Context app;
    private final OnNotificationOpenedListener listener;
    // A local token stands in for the one the push server would issue.
    private final String token = UUID.randomUUID().toString().replace("-", "");

    private HuaweiPushClient(Context app, OnNotificationOpenedListener listener) {
        this.app = app;
        this.listener = listener;
    }

    public static synchronized HuaweiPushClient connect(Activity activity, OnNotificationOpenedListener listener) {
        sConnected = new HuaweiPushClient(activity.getApplicationContext(), listener);
        return sConnected;
    }

    public void disconnect() {
        synchronized (HuaweiPushClient.class) {
            if (sConnected == this) {
                sConnected = null;
            }
        }
    }

    public String getToken() {
        return token;
    }

    // A tap on a notification carrying the message (a JSON array). Nothing arrives for an app that is not connected.
    public static void openNotification(Context context, String message) {
        HuaweiPushClient client;
        synchronized (HuaweiPushClient.class) {
            client = sConnected;
        }
        if (client != null && client.app == context.getApplicationContext()) {
            client.listener.onNotificationOpened(client.app, message);
        }
    }
}
