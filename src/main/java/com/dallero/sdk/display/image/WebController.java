/*
 * Builds a frame that holds a full-size web view with a small close label in its top end corner,
 * then loads the ad's page URL. Taps are detected alongside the web view's own touch handling. A
 * single tap reports the click to the processor's tracker and opens the ad's link in another
 * activity. The activity field can be swapped after construction and is read at tap and close
 * time, so the view can be built before the showing activity exists.
 */
package com.dallero.sdk.display.image;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.model.AdObject;

/**
 * Shows an ad's page in a web view, with a close control on top when close is enabled. A tap on
 * the page opens the ad's link and reports the click. It shows an image ad, or a video's end card.
 */
public class WebController {
    private final AdObject ad;
    private final AdProcessor processor;
    private final FrameLayout root;
    private final WebView webView;
    private final TextView closeView;
    private Activity activity;
    private int orientation;
    private boolean active;

    public WebController(Activity activity, int orientation, AdObject ad, AdProcessor processor) {
        this.activity = activity;
        this.orientation = orientation;
        this.ad = ad;
        this.processor = processor;

        root = new FrameLayout(activity);
        webView = new WebView(activity);
        // JavaScript is on so the page's scripts run. The plain WebViewClient keeps navigation
        // inside this web view instead of handing it to another app.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        final GestureDetector taps = new GestureDetector(activity, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                openLink();
                return false;
            }
        });
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                taps.onTouchEvent(event);
                // Returning false leaves the event to the web view, so scrolling and the page's
                // own handling keep working while the detector only watches for a single tap.
                return false;
            }
        });
        root.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        closeView = new TextView(activity);
        closeView.setText("X");
        closeView.setTextColor(Color.WHITE);
        closeView.setBackgroundColor(Color.parseColor("#99000000"));
        closeView.setGravity(Gravity.CENTER);
        closeView.setVisibility(View.GONE);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads WebController.this.activity at click time, so a later setActivity call is
                // honoured.
                WebController.this.activity.onBackPressed();
            }
        });
        // The label is 40 density-independent pixels square, so at a density of 2.0 it is 80
        // pixels.
        int size = (int) (40 * activity.getResources().getDisplayMetrics().density);
        root.addView(closeView, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        webView.loadUrl(ad.getPageUrl());
    }

    private void openLink() {
        String link = ad.getLink();
        // An empty link ends the tap with no click reported and nothing opened. A missing "link"
        // key also yields an empty link.
        if ("".equals(link)) {
            return;
        }
        // active is passed as onAd, so an image ad reports a tap on the ad itself and an end card
        // reports endCard true.
        processor.getTracker().trackClick(ad.getAdId(), ad.getAdUnitId(), active);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public View getView() {
        return root;
    }

    /** Whether this page is the ad on display (an image ad) rather than a video's end card. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Points the controller, made ahead by loadAd, at the activity that shows it. */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /** Shows or hides the close control; the processor's close handler follows it. */
    public void setCloseEnabled(boolean enabled) {
        closeView.setVisibility(enabled ? View.VISIBLE : View.GONE);
        // Changing the visible control and the handler's closability together keeps the two in
        // step.
        processor.getCloseHandler().setClosable(enabled);
    }

    /** The orientation the ad is made for, else the one the controller was given. */
    public int getOrientation() {
        // A nonzero ad orientation, such as 2, is returned as is. An ad orientation of 0 falls
        // back to the value stored at construction or by the last onConfigChanged.
        return ad.getOrientation() != 0 ? ad.getOrientation() : orientation;
    }

    /** Takes the new orientation of the activity and lays the page out again. */
    public void onConfigChanged() {
        // Reads the orientation from whichever activity is current, so getOrientation falls back
        // to the new value.
        orientation = activity.getResources().getConfiguration().orientation;
        root.requestLayout();
    }
}
