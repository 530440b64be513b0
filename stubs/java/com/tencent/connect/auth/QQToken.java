// Stand-in for the QQ open SDK's session token (not served here); the app only passes it on. It keeps the openid
// that the user-info request answers for.
package com.tencent.connect.auth;

public class QQToken {
    public String openId;
}
