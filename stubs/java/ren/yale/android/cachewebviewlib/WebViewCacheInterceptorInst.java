package ren.yale.android.cachewebviewlib;

import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * Stand-in for CacheWebView's WebViewCacheInterceptorInst: the app-wide interceptor. Until init(Builder) has run,
 * loadUrl and clearCache do nothing and interceptRequest answers null, as with the library.
 */
public class WebViewCacheInterceptorInst {

    private static final WebViewCacheInterceptorInst INSTANCE = new WebViewCacheInterceptorInst();
    private WebViewCacheInterceptor interceptor;

    public static WebViewCacheInterceptorInst getInstance() {
        return INSTANCE;
    }

    public void init(WebViewCacheInterceptor.Builder builder) {
        if (builder != null) interceptor = new WebViewCacheInterceptor(builder);
    }

    public void loadUrl(WebView webView, String url) {
        if (interceptor != null && webView != null) interceptor.loadUrl(webView, url);
    }

    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        return interceptor == null ? null : interceptor.interceptRequest(request);
    }

    public void clearCache() {
        if (interceptor != null) interceptor.clearCache();
    }
}
