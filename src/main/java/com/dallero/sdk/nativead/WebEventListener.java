package com.dallero.sdk.nativead;

/**
 * Hears DalleroWebViewClient: a page finished loading, or the page follows a link.
 */
public interface WebEventListener {
    void onPageLoaded();

    void onUrlLoading(String url);
}
