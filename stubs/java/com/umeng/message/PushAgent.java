// Stand-in for the Umeng push SDK (not served here): keeps what the app registers (message handler,
// registration id) and hands a message delivered to it (deliverCustomMessage) to the app's handler.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

public class PushAgent {
    private static final Map<Context, PushAgent> sAgents = new WeakHashMap<Context, PushAgent>();

    private final WeakReference<Context> mContext;
    private UmengMessageHandler mMessageHandler;
    // Blank until register() succeeds, as with the real SDK.
    private String mRegistrationId = "";

    private PushAgent(Context context) {
        mContext = new WeakReference<Context>(context);
    }

    // One agent per application; a new application (a new test) gets a fresh one, and an earlier one keeps its own.
    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext();
        PushAgent agent = sAgents.get(app);
        if (agent == null) {
            agent = new PushAgent(app);
            sAgents.put(app, agent);
        }
        return agent;
    }

    // Registers this device: a local device token stands in for the one the push server would issue.
    public void register(IUmengRegisterCallback callback) {
        if (mRegistrationId.length() == 0) {
            mRegistrationId = UUID.randomUUID().toString().replace("-", "");
        }
        callback.onSuccess(mRegistrationId);
    }

    public String getRegistrationId() {
        return mRegistrationId;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        mMessageHandler = handler;
    }

    // The real SDK reports app starts to its statistics; nothing to do here.
    public void onAppStart() {
    }

    // What the push channel does when a custom message arrives: it goes to the registered handler.
    public void deliverCustomMessage(UMessage message) {
        if (mMessageHandler != null) {
            mMessageHandler.dealWithCustomMessage(mContext.get(), message);
        }
    }
}
