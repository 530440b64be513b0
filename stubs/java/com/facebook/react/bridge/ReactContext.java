// Stand-in for React Native's context (needs native code, can't run on a JVM): with no JS running,
// calls to a JS module go nowhere.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ReactContext extends ContextWrapper {
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());

    public ReactContext(Context base) {
        super(base);
    }

    @SuppressWarnings("unchecked")
    public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
        return (T) Proxy.newProxyInstance(jsInterface.getClassLoader(), new Class<?>[]{jsInterface},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return null;
                    }
                });
    }

    public void runOnUiQueueThread(Runnable runnable) {
        mUiHandler.post(runnable);
    }
}
