// Stand-in for AndroidVideoCache (not served): no local caching proxy runs, so a video's proxy URL
// is the URL itself.
package com.danikula.videocache;

import android.content.Context;

import java.io.File;

public class HttpProxyCacheServer {
    private HttpProxyCacheServer() {
    }

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder cacheDirectory(File cacheRoot) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
