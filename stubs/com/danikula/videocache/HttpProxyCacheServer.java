package com.danikula.videocache;

import android.content.Context;

/**
 * Stand-in for the danikula video cache proxy: nothing is cached, the URL is handed back
 * unchanged.
 */
public class HttpProxyCacheServer {

    public String getProxyUrl(String url) {
        return url;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public Builder maxCacheSize(long maxSize) {
            return this;
        }

        public HttpProxyCacheServer build() {
            return new HttpProxyCacheServer();
        }
    }
}
