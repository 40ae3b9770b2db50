package ren.yale.android.cachewebviewlib;

import android.webkit.MimeTypeMap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Replacement for CacheWebView's shared interceptor (no registry here serves the library): answers a WebView's GET for
 * an http(s) file, but for pages, from the app's assets under the assets dir, else through OkHttp and its disk Cache.
 * It answers null for what it doesn't take or can't fetch, so the WebView loads that itself.
 */
public class WebViewCacheInterceptorInst {
    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();

    private WebViewCacheInterceptor.Builder builder;
    private OkHttpClient client;
    private final List<String> assets = new ArrayList<>();

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        this.builder = builder;
        OkHttpClient.Builder client = new OkHttpClient.Builder()
                .cache(new Cache(builder.cachePath, builder.cacheSize))
                .connectTimeout(builder.connectTimeoutSecond, TimeUnit.SECONDS)
                .readTimeout(builder.readTimeoutSecond, TimeUnit.SECONDS);
        if (builder.cacheType == CacheType.FORCE) {
            client.addNetworkInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request()).newBuilder()
                            .removeHeader("Pragma")
                            .header("Cache-Control", "max-age=" + Integer.MAX_VALUE)
                            .build();
                }
            });
        }
        this.client = client.build();
    }

    public void initAssetsData() {
        assets.clear();
        listAssets(builder.assetsDir);
    }

    private void listAssets(String dir) {
        try {
            for (String name : builder.context.getAssets().list(dir)) {
                String path = dir + "/" + name;
                if (builder.context.getAssets().list(path).length > 0) {
                    listAssets(path);
                } else {
                    assets.add(path);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * This stub only loads the URL, while the library also records the page's origin, referer and
     * the WebView's user agent for later requests.
     */
    public void loadUrl(WebView webView, String url) {
        webView.loadUrl(url);
    }

    /**
     * This stub reads only the method and URL, while the library also forwards the request headers
     * when it fetches.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return "GET".equalsIgnoreCase(request.getMethod()) ? interceptRequest(request.getUrl().toString()) : null;
    }

    public WebResourceResponse interceptRequest(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return null;
        }
        String path = httpUrl.encodedPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
        if (extension.isEmpty() || extension.equals("html") || extension.equals("htm")) {
            return null;
        }
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        for (String asset : assets) {
            String assetPath = asset.substring(builder.assetsDir.length());
            if (builder.assetsSuffixMod ? path.endsWith(assetPath) : path.equals(assetPath)) {
                try {
                    return new WebResourceResponse(mime, null, builder.context.getAssets().open(asset));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            Response response = client.newCall(new Request.Builder().url(httpUrl).build()).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            MediaType type = response.body().contentType();
            return new WebResourceResponse(type == null ? mime : type.type() + "/" + type.subtype(),
                    type == null || type.charset() == null ? null : type.charset().name(), response.body().byteStream());
        } catch (IOException e) {
            return null;
        }
    }
}
