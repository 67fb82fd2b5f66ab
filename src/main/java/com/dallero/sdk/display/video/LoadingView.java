/*
 * Shows a full-screen WebView on a black background and loads a page into it. A locally cached
 * copy is used when FileCache has one; otherwise the page comes from the network URL. The
 * constructor stores the context and URL, creates and configures the WebView, attaches it, then
 * loads the content. Loading also installs a WebViewClient that keeps navigation inside the view
 * and cancels on SSL errors.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.dallero.sdk.core.DebugLog;
import com.dallero.sdk.data.FileCache;

import java.io.File;

public class LoadingView extends RelativeLayout {
    private WebView webView;
    private Context context;
    private String url;

    /**
     * The URL is required in every constructor because loading starts immediately during
     * construction.
     */
    public LoadingView(Context context, String url) {
        this(context, null,url);
    }

    public LoadingView(Context context, AttributeSet attrs, String url) {
        this(context, attrs, 0, url);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, String url) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        this.url=url;

        createWebView();
        setupExtras();
        addWebView();
        loadContent();
    }

    private void createWebView() {
        webView = new WebView(context);
        configureSettings();
        // This black background sits behind the WebView and shows while it is still empty.
        setBackgroundColor(Color.parseColor("#000000"));
    }

    /**
     * Enables JavaScript, DOM storage, file and content access, plugins and script-opened windows
     * on this WebView's settings.
     */
    void configureSettings() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }

    private void addWebView() {
        // The WebView fills this layout in both directions.
        LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(webView, rlp);
    }

    private void loadContent() {
        // A null result means no cached copy exists, and the page comes from the original URL.
        // Otherwise the cached file's absolute path is turned into a file URL.
        File cacheFile= FileCache.get(context,url);
        if (cacheFile==null) {
            webView.loadUrl(url);
        }else{
            webView.loadUrl("file:///"+cacheFile.getAbsolutePath());
            DebugLog.log("file:///"+cacheFile.getAbsolutePath());
        }
        setWebClient();
    }

    private void setWebClient() {
        WebViewClient webClient= new WebViewClient(){
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }
            @Override
            public void onPageFinished(WebView view, String url) {
            }
            // Returning false lets the WebView load every navigation itself instead of handing
            // links to another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling stops a load that hits a certificate error, so such pages never
                // display.
                handler.cancel();
            }
        };

        webView.setWebViewClient(webClient);
    }

    private void setupExtras() {
    }
}
