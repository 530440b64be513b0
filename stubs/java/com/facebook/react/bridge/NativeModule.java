// Stand-in for React Native's native module interface (needs native code, can't run on a JVM).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
