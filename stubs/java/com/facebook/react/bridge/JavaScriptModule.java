// Stand-in for React Native's JS module marker (needs native code, can't run on a JVM).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
