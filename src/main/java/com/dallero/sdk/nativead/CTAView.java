/*
 * The fragment reads its tokens, action and link from its arguments in onCreate. It builds the
 * views and an AdActionRequest in onViewCreated, then starts both the page load and the request in
 * onActivityCreated. The request's callbacks store their outcome in resultHolder. Each link the
 * page navigates to passes through onUrlLoading, which waits on that holder. It then either runs
 * an adservice action in-app or opens action_raw externally, and closes the host activity.
 */
package com.dallero.sdk.nativead;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.dallero.sdk.nativead.core.action.ActionBuilder;
import com.dallero.sdk.nativead.core.action.ActionHandler;
import com.dallero.sdk.nativead.core.action.AdAction;
import com.dallero.sdk.nativead.AdHolder;
import com.dallero.sdk.nativead.util.ResultCallback;
import com.dallero.sdk.nativead.util.ValueState;

/**
 * Full-screen page shown by DalleroActivity; it loads web_link and, in parallel, requests the
 * action result used when a link is tapped.
 */
public class CTAView extends Fragment implements AdActionRequest.Callback, WebEventListener {
    private AdActionRequest actionRequest;

    private ImageView close;
    private WebView webView;

    /**
     * Empty until onCreate copies them from the arguments; a key missing from the Bundle yields
     * null there.
     */
    private String publicToken = "";
    private String privateToken = "";
    private String action_raw = "";
    private String web_link = "";
    /**
     * Starts as NOT_DEFINED and is filled by onActionReceived or onActionFailed; onUrlLoading
     * waits on it.
     */
    private AdHolder<ActionResult> resultHolder;

    /**
     * Packs the four strings into the fragment arguments, which Android keeps when it recreates
     * the fragment. The keys match the ones onCreate reads.
     */
    public static CTAView newInstance(String publicToken, String privateToken, String action, String web) {
        CTAView fragment = new CTAView();
        Bundle args = new Bundle();
        args.putString("public_token", publicToken);
        args.putString("private_token", privateToken);
        args.putString("action_raw", action);
        args.putString("web_link", web);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            publicToken = getArguments().getString("public_token");
            privateToken = getArguments().getString("private_token");
            action_raw = getArguments().getString("action_raw");
            web_link = getArguments().getString("web_link");
        }

        // Created before any view exists, so the request callbacks and link taps always find a
        // holder.
        resultHolder = new AdHolder<>(new ActionResult(), ValueState.NOT_DEFINED);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        LayoutInflater themed = LayoutInflater.from(getActivity());
        return themed.inflate(R.layout.dallero_cta_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = view.findViewById(R.id.dallero_cta_view);
        close = view.findViewById(R.id.dallero_cta_close);
        // Stays hidden until onPageLoaded, so the close button appears only after the page has
        // loaded.
        close.setVisibility(View.INVISIBLE);

        // Built here but run only in onActivityCreated, after the page load has started.
        actionRequest = new AdActionRequest(getActivity(), publicToken, privateToken);

        setupFocus();
        configureWebSettings();
        setupWebViewClient();

        close.setOnClickListener(new CloseClickListener());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadUrl(web_link);

        // The page and the action request load in parallel. A link tapped before the request
        // finishes waits in onUrlLoading for up to 1200 ms.
        actionRequest.execute(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupFocus() {
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Asks for focus again on each press and release so fields in the page can take keyboard
        // input. Returning false leaves the event to the WebView's own handling.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!view.hasFocus()) {
                            view.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
    }

    private void setupWebViewClient() {
        if (webView == null)
            return;

        DalleroWebViewClient webViewClient = new DalleroWebViewClient();
        webViewClient.setListener(this);
        webView.setWebViewClient(webViewClient);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void configureWebSettings() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Uses hardware layers above KitKat. On KitKat and below it uses software layers, and
        // below Jelly Bean MR2 it also sets high render priority, where that setting still has
        // effect.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            }
        }

        settings.setLightTouchEnabled(true);
        // Serves cached copies first and goes to the network only on a cache miss. App cache files
        // go in the private ADWATCH directory when an activity is attached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        if (getActivity() != null) {
            settings.setAppCachePath(getActivity().getDir("ADWATCH", Context.MODE_PRIVATE).getAbsolutePath());
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(true);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
    }

    public void loadUrl(String url) {
        // An empty url is skipped and the WebView stays blank.
        if (!url.equals("")) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onPageLoaded() {
        close.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUrlLoading(final String url) {

        // The page closes the screen by navigating to an intent:finish url. It is routed through
        // the close button so it follows the same finish path.
        if (url.startsWith("intent:finish")) {
            close.performClick();
            return;
        }

        // A null result and a result with an empty link take the same path. For example, an
        // adservice url with a result link builds an AdAction and hands it to ActionHandler. Any
        // other url, or a missing link, opens action_raw externally and finishes.
        resultHolder.await(1200, new ResultCallback<ActionResult>() {
            @Override
            public void onResult(ActionResult result) {
                if (result == null) {
                    openExternalAndFinish();
                } else if (result.getLink() == null || result.getLink().isEmpty()) {
                    openExternalAndFinish();
                } else {
                    if (url.startsWith("adservice")) {
                        AdAction action = new ActionBuilder(url).build();
                        ActionHandler actionHandler = new ActionHandler();
                        actionHandler.setAction(action);
                        actionHandler.handle(getActivity(), result, false);
                        // getActivity can be null if the fragment detached during the wait; then
                        // the finish is skipped.
                        if (action.shouldFinish() && getActivity() != null) {
                            getActivity().finish();
                        }
                    } else {
                        openExternalAndFinish();
                    }
                }

            }
        });
    }

    /**
     * Closes this screen after handing action_raw to an external ACTION_VIEW handler, if an app
     * handles it.
     */
    private void openExternalAndFinish() {
        // Only action_raw is opened here, never the url that was tapped.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action_raw));

        // If the fragment is detached, nothing opens and nothing finishes.
        if (getActivity() != null) {
            try {
                getActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app opens action_raw; the screen closes all the same.
            }
            getActivity().finish();
        }
    }

    @Override
    public void onActionReceived(ActionResult result) {
        // An empty link is stored as null, so onUrlLoading's null branch covers both failures and
        // empty results.
        if (result.getLink() == null || "".equals(result.getLink())) {
            resultHolder.set(null);
        } else {
            resultHolder.set(result);
        }
    }

    @Override
    public void onActionFailed() {
        resultHolder.set(null);
    }

    /**
     * Finishes the host activity. The intent:finish url in onUrlLoading reaches here too, through
     * performClick.
     */
    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (getActivity() == null)
                return;

            getActivity().finish();
        }
    }
}
