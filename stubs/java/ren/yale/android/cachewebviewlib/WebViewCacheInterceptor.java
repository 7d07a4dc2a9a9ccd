package ren.yale.android.cachewebviewlib;

import android.content.Context;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

/**
 * Stand-in for CacheWebView's WebViewCacheInterceptor: keeps no cache of its own, hands each URL to the WebView
 * and lets the WebView answer every request itself.
 */
public class WebViewCacheInterceptor {

    /** Settings of the interceptor; its callers give only the Context. */
    public static class Builder {
        final Context context;

        public Builder(Context context) {
            this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    private final Context context;
    private WeakReference<WebView> lastWebView = new WeakReference<>(null);

    WebViewCacheInterceptor(Builder builder) {
        context = builder.context;
    }

    void loadUrl(WebView webView, String url) {
        lastWebView = new WeakReference<>(webView);
        webView.loadUrl(url);
    }

    WebResourceResponse interceptRequest(WebResourceRequest request) {
        return null;
    }

    /** Clears the app's WebView cache (one cache for all its WebViews), through a WebView made for it if none is open. */
    void clearCache() {
        WebView webView = lastWebView.get();
        if (webView != null) {
            webView.clearCache(true);
            return;
        }
        webView = new WebView(context);
        webView.clearCache(true);
        webView.destroy();
    }
}
