// Stand-in for the QQ open SDK's user-info request (not served here): it answers the signed-in user's nickname,
// made up from the session's openid.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
    private final QQToken mToken;

    public UserInfo(Context context, QQToken token) {
        mToken = token;
    }

    public void getUserInfo(IUiListener listener) {
        listener.onComplete(new JSONObject(Map.of("ret", 0, "nickname", "QQ用户" + mToken.openId.substring(0, 4))));
    }
}
