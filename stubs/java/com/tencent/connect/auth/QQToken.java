// Stand-in for the QQ open SDK's session token (not served here); the app only passes it on.
package com.tencent.connect.auth;

public class QQToken {
}
