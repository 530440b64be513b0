// Stand-in for React Native's default back handler (needs native code, can't run on a JVM).
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
