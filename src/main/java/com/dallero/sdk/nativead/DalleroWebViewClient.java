/*
 * Forwards page-finished and link events to an optional WebEventListener, which can be set at any
 * time.
 */
package com.dallero.sdk.nativead;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Tells its listener when a page has loaded, and hands it every link the page follows instead of
 * loading it.
 */
public class DalleroWebViewClient extends WebViewClient {
    private WebEventListener listener;

    public void setListener(WebEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageLoaded();
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (listener != null) {
            listener.onUrlLoading(url);
        }
        // Returning true cancels every navigation, so the web view never leaves its page even when
        // no listener is set.
        return true;
    }
}
