// Stand-in for React Native's host lifecycle state (needs native code, can't run on a JVM).
package com.facebook.react.common;

public enum LifecycleState {
    RESUMED
}
