/*
 * One shared instance posts view and click reports through AdHelper. It also hands out the single
 * AdDataSource and EventLogger it owns, so every caller works on the same pair. The static body
 * helper builds the one-key JSON objects that the reports start from.
 */
package com.dallero.sdk.data.local.tracking;

import android.content.Context;

import com.dallero.sdk.core.AdHelper;
import com.dallero.sdk.data.local.tracking.storage.AdDataSource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports views and clicks (POST &lt;server&gt;view, &lt;server&gt;click); its event logger
 * reports playback events.
 */
public class Tracker {
    private static Tracker instance;

    private final AdDataSource dataSource = new AdDataSource();
    private final EventLogger eventLogger = new EventLogger();

    private Tracker() {
    }

    /**
     * Synchronized so that two threads asking at once still get the same instance.
     */
    public static synchronized Tracker getInstance(Context context) {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    /** Reports that an ad of the unit is on screen. */
    public void track(String unitId) {
        AdHelper.post("view", body("unitId", unitId));
    }

    /** Reports a tap on an ad: on the ad itself, or on a video's end card. */
    public void trackClick(String adId, String unitId, boolean onAd) {
        JSONObject body = body("adId", adId);
        try {
            body.put("unitId", unitId);
            // The flag is the inverse of onAd, so a tap on a video's end card (onAd false) posts
            // endCard true.
            body.put("endCard", !onAd);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AdHelper.post("click", body);
    }

    public AdDataSource getDataSource() {
        return dataSource;
    }

    public EventLogger getEventLogger() {
        return eventLogger;
    }

    /**
     * Package-private so other tracking code can build bodies the same way. A JSONException
     * becomes an unchecked exception.
     */
    static JSONObject body(String key, Object value) {
        JSONObject body = new JSONObject();
        try {
            body.put(key, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return body;
    }
}
