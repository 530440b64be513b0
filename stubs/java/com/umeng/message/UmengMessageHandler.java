// Stand-in for the Umeng push SDK's message handler (not served here): the app overrides
// dealWithCustomMessage; PushAgent.deliverCustomMessage calls it.
package com.umeng.message;

import android.content.Context;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
    }
}
