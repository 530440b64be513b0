// Stand-in for React Native's map passed to JS (needs native code, can't run on a JVM).
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);
}
