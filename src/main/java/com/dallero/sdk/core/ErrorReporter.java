/*
 * Logs an exception with its stack trace under the tag Dallero. It then sends where, method and
 * the exception's text as JSON to errors through AdHelper.post, which runs on its own thread and
 * only logs a failed send.
 */
package com.dallero.sdk.core;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs an error of the SDK and reports it to the server (POST &lt;server&gt;errors).
 */
public class ErrorReporter {

    public void report(Exception error, String where, String method) {
        Log.e("Dallero", where + "." + method + ": " + error, error);
        JSONObject body = new JSONObject();
        try {
            body.put("where", where);
            body.put("method", method);
            body.put("error", String.valueOf(error));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        AdHelper.post("errors", body);
    }
}
