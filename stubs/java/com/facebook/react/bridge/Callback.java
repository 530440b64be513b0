// Stand-in for React Native's JS callback (needs native code, can't run on a JVM).
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
