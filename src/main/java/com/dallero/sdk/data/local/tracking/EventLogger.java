/*
 * Turns each playback event into a flat JSON body and posts it to the "events" path through
 * AdHelper. The body holds the event name, the ad id and up to three named integers, and the
 * public methods differ only in which keys they fill.
 */
package com.dallero.sdk.data.local.tracking;

import com.dallero.sdk.core.AdHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports playback events of a video ad (POST &lt;server&gt;events).
 */
public class EventLogger {

    /** The video height the player loads. */
    public void logQuality(long adId, int quality) {
        log("quality", adId, "quality", quality, null, 0, null, 0);
    }

    /** The ad failed at the given stage with the given code. */
    public void logFailure(long adId, int stage, int code) {
        log("failure", adId, "stage", stage, "code", code, null, 0);
    }

    /**
     * The video reached its end: the player's state, the count, and whether a video ad had been
     * watched to its end on this device before (1) or not (0).
     */
    public void logCompletion(long adId, int state, int count, int watchedBefore) {
        log("completion", adId, "state", state, "count", count, "watchedBefore", watchedBefore);
    }

    /**
     * A null key leaves its pair out, so logQuality sends one extra field and logFailure two. For
     * example, logFailure(7, 2, 5) posts {"event":"failure","adId":7,"stage":2,"code":5}.
     */
    private void log(String event, long adId, String k1, int v1, String k2, int v2, String k3, int v3) {
        JSONObject body = new JSONObject();
        try {
            body.put("event", event);
            body.put("adId", adId);
            body.put(k1, v1);
            if (k2 != null) body.put(k2, v2);
            if (k3 != null) body.put(k3, v3);
        } catch (JSONException e) {
            // A JSON failure becomes an unchecked exception, so no partial body is posted.
            throw new IllegalStateException(e);
        }
        AdHelper.post("events", body);
    }
}
