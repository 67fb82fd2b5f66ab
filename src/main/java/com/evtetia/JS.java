package com.evtetia;

import android.content.Context;
import android.webkit.JavascriptInterface;

/**
 * Added to the ad pages as "Android": the page's calls to the SDK. The methods are public, as the
 * web view calls them by reflection.
 */
public class JS {
    private final LocalAdListener listener;

    JS(Context context, LocalAdListener listener, String type) {
        this.listener = listener;
    }

    /** The ad with this id was clicked; click is a JSON array of click URIs to use, or "". */
    @JavascriptInterface
    public void click(String id, String click) {
        listener.onClick(id, click);
    }

    @JavascriptInterface
    public void close() {
        listener.onClose();
    }

    @JavascriptInterface
    public void mute(boolean mute) {
        listener.mute(mute);
    }

    /** An ActivityInfo.SCREEN_ORIENTATION_* value. */
    @JavascriptInterface
    public void orientation(int orientation) {
        listener.setOrientation(orientation);
    }

    /** The video was watched; time is how long. */
    @JavascriptInterface
    public void watched(String status, String time) {
        listener.onVideoViewPass(status, time);
    }

    /** The page's answer to back_press(): "1" to leave the video, "0" to stay. */
    @JavascriptInterface
    public void backResult(String result) {
        listener.onBackPressedResult(result);
    }
}
