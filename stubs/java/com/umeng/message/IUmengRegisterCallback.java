// Stand-in for the Umeng push SDK's registration callback (not served here): told the device token.
package com.umeng.message;

public interface IUmengRegisterCallback {
    void onSuccess(String deviceToken);
}
