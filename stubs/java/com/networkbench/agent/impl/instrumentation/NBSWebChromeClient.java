// Stand-in for the Tingyun APM agent's WebView hook (not served): no monitoring, so nothing is injected.
package com.networkbench.agent.impl.instrumentation;

import android.webkit.WebView;

public class NBSWebChromeClient {
    public static void initJSMonitor(WebView webView, int newProgress) {
    }
}
