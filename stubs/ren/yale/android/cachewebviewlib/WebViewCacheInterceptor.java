/*
 * Collects, through chained setters that each return the same Builder, the settings that
 * WebViewCacheInterceptorInst.init and its request handling read; the Builder keeps only the
 * application context.
 */
package ren.yale.android.cachewebviewlib;

import android.content.Context;

import java.io.File;

/**
 * Replacement for CacheWebView's interceptor settings (no registry here serves the library): what
 * WebViewCacheInterceptorInst.init takes.
 */
public class WebViewCacheInterceptor {

    public static class Builder {
        final Context context;
        File cachePath;
        long cacheSize;
        long connectTimeoutSecond;
        long readTimeoutSecond;
        CacheType cacheType;
        String assetsDir;
        boolean assetsSuffixMod;

        public Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder setCachePath(File cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheSize(long cacheSize) {
            this.cacheSize = cacheSize;
            return this;
        }

        public Builder setConnectTimeoutSecond(long connectTimeoutSecond) {
            this.connectTimeoutSecond = connectTimeoutSecond;
            return this;
        }

        public Builder setReadTimeoutSecond(long readTimeoutSecond) {
            this.readTimeoutSecond = readTimeoutSecond;
            return this;
        }

        public Builder setCacheType(CacheType cacheType) {
            this.cacheType = cacheType;
            return this;
        }

        public Builder setAssetsDir(String assetsDir) {
            this.assetsDir = assetsDir;
            return this;
        }

        public Builder isAssetsSuffixMod(boolean assetsSuffixMod) {
            this.assetsSuffixMod = assetsSuffixMod;
            return this;
        }
    }
}
