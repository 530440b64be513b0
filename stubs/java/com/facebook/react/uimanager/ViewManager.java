// Stand-in for React Native's native view manager (needs native code, can't run on a JVM).
package com.facebook.react.uimanager;

public abstract class ViewManager {
}
