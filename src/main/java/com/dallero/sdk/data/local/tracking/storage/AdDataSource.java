/*
 * Parses the server's ad JSON into an Ad and turns every failure into null rather than an
 * exception.
 */
package com.dallero.sdk.data.local.tracking.storage;

import com.dallero.sdk.data.model.Ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's ad JSON into an {@link Ad}.
 */
public class AdDataSource {

    /** The ad, or null when the JSON is no ad (unreadable, or without an id). */
    public Ad parseAd(String json) {
        try {
            JSONObject data = new JSONObject(json);
            if (!data.has("id")) {
                return null;
            }
            // optString gives "" when there is no reward. A non-numeric id makes getLong throw,
            // which also ends in null.
            return new Ad(data.getLong("id"), data.optString("reward"));
        } catch (JSONException e) {
            return null;
        }
    }
}
