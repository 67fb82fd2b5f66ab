/*
 * Builds the action URL from the server base, the encoded public token and the AdManager's query
 * with the private token added. It fetches that URL on a new thread and parses the body as JSON.
 * Exactly one callback method then runs on the main thread: onActionReceived with the result, or
 * onActionFailed.
 */
package com.dallero.sdk.nativead;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.logging.SdkLog;

import org.json.JSONObject;

/**
 * GETs the action of a clicked ad ({"link": ...}) in the background and answers on the main thread.
 */
public class AdActionRequest {
    private final Context context;
    private final String publicToken;
    private final String privateToken;

    public interface Callback {
        void onActionReceived(ActionResult result);

        void onActionFailed();
    }

    public AdActionRequest(Context context, String publicToken, String privateToken) {
        this.context = context;
        this.publicToken = publicToken;
        this.privateToken = privateToken;
    }

    public void execute(final Callback callback) {
        // Uri.encode escapes the token for the path, so a token of "a b" becomes "a%20b". The URL
        // is built on the calling thread before the worker starts.
        final String url = AdManager.serverUrl + "action/" + Uri.encode(publicToken) + "?"
                + AdManager.getInstance(context).query(new Uri.Builder().appendQueryParameter("private_token", privateToken));
        new Thread(new Runnable() {
            @Override
            public void run() {
                ActionResult result = null;
                try {
                    JSONObject json = new JSONObject(new String(AdManager.get(url), "UTF-8"));
                    result = new ActionResult();
                    // A missing "link" key gives "" rather than a failure.
                    result.link = json.optString("link");
                } catch (Exception e) {
                    // Any exception from the fetch, the UTF-8 decode or the JSON parse leaves
                    // result null, which becomes onActionFailed; the exception itself is only
                    // logged.
                    SdkLog.logDebug("Action request failed: " + e);
                }
                // The copy is needed because result is assigned twice and so cannot be captured by
                // the inner runnable.
                final ActionResult answer = result;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (answer == null) {
                            callback.onActionFailed();
                        } else {
                            callback.onActionReceived(answer);
                        }
                    }
                });
            }
        }).start();
    }
}
