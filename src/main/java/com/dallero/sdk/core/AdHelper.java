/*
 * Makes the interstitial SDK's HTTP calls against the base address in server. setToken and
 * verifyToken fetch on a new thread and hand their results back through the main looper. closeAd
 * and post send JSON reports without waiting for them. get and read do the blocking fetch that all
 * of these share; they return null on a 404, which callers treat as refused or absent, and throw
 * IOException on other non-2xx codes and on network failures. All state lives in the AdProcessor
 * that is passed in.
 */
package com.dallero.sdk.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dallero.sdk.adview.adutils.VerifyTokenListener;
import com.dallero.sdk.data.FileCache;
import com.dallero.sdk.data.model.AdUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The server calls of the interstitial SDK: init, token check and close report, plus the plain
 * HTTP helper the rest uses. GETs fetch &lt;server&gt;config/&lt;token&gt;,
 * &lt;server&gt;token/&lt;token&gt; and &lt;server&gt;ad/&lt;unitId&gt;; reports are POSTs.
 */
public class AdHelper {
    private static final String TAG = "AdHelper";

    /** The ad server's address, ending in '/'. */
    public static String server = "http://127.0.0.1:8080/dallero/";

    /**
     * Keeps the token and GETs its config on a background thread: the ad units go to the store,
     * the loading page is downloaded once into the file cache, and then the config counts as
     * initialized. Until then, and after a refused config, it is uninitialized.
     */
    public static void setToken(final AdProcessor processor, final String token) {
        processor.getConfig().setToken(token);
        // The flag is cleared before the fetch, so after a second setToken the config reads as
        // uninitialized until its own config arrives.
        processor.getConfig().setInitialized(false);
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    String body = get("config/" + token);
                    // A null body means a 404, so the config stays uninitialized.
                    if (body == null) {
                        Log.w(TAG, "config refused for token " + token);
                        return;
                    }
                    JSONObject config = new JSONObject(body);
                    JSONArray array = config.optJSONArray("units");
                    List<AdUnit> units = new ArrayList<AdUnit>();
                    // A missing "units" array gives an empty list, and that list is still saved.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject unit = array.getJSONObject(i);
                        // A unit without "id" throws JSONException, which is caught below and
                        // leaves the config uninitialized; "rewarded" defaults to false.
                        units.add(new AdUnit(unit.getString("id"), unit.optBoolean("rewarded")));
                    }
                    processor.getStore().getAdUnitRepository().saveUnits(units);
                    String loading = config.optString("loading");
                    processor.getAdConfig().setLoadingPageUrl(loading);
                    // optString gives "" when "loading" is absent, so nothing is downloaded then,
                    // nor when a copy is already cached; the blocking download runs on this
                    // background thread.
                    if (!"".equals(loading) && FileCache.get(processor.getContext(), loading) == null) {
                        FileCache.save(processor.getContext(), loading);
                    }
                    // The flag is set only after the units and the loading page are stored, so
                    // isInitialized true means both are in place.
                    onMain(new Runnable() {
                        @Override
                        public void run() {
                            processor.getConfig().setInitialized(true);
                        }
                    });
                } catch (IOException e) {
                    // On any failure the config stays uninitialized and the error is only logged.
                    Log.w(TAG, "config failed: " + e);
                } catch (JSONException e) {
                    Log.w(TAG, "config unreadable: " + e);
                }
            }
        });
    }

    /** GETs the token's state; the listener hears it, or the error, on the main thread. */
    public static void verifyToken(AdProcessor processor, final String token, final VerifyTokenListener listener) {
        background(new Runnable() {
            @Override
            public void run() {
                VerifyTokenListener.TokenResult result;
                try {
                    // The state must match an enum name exactly: "active" gives active, while an
                    // unknown name throws IllegalArgumentException and a body without "state"
                    // throws JSONException, and both map to invalidToken.
                    String body = get("token/" + token);
                    result = body == null ? VerifyTokenListener.TokenResult.invalidToken
                            : VerifyTokenListener.TokenResult.valueOf(new JSONObject(body).getString("state"));
                } catch (IOException e) {
                    result = VerifyTokenListener.TokenResult.networkError;
                } catch (JSONException e) {
                    result = VerifyTokenListener.TokenResult.invalidToken;
                } catch (IllegalArgumentException e) {
                    result = VerifyTokenListener.TokenResult.invalidToken;
                }
                // The result is copied into a final local so that the main-thread runnable can
                // capture it.
                final VerifyTokenListener.TokenResult answer = result;
                onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onTokenVerified(answer);
                    }
                });
            }
        });
    }

    /** Reports the close of an ad with the length of its display session, and ends the session. */
    public static void closeAd(AdProcessor processor, long id) {
        JSONObject body = new JSONObject();
        try {
            // Name and length are read into the body before reset() below clears them.
            body.put("token", processor.getConfig().getToken());
            body.put("adId", id);
            body.put("session", processor.getSession().getName());
            body.put("length", processor.getSession().getLength());
        } catch (JSONException e) {
            // put fails only for a null name or a non-finite number, and neither occurs here, so
            // the checked exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        // The session is reset before sending, so the next report measures from a new start.
        processor.getSession().reset();
        post("close", body);
    }

    /** GETs server + path: the body, or null when the server has no such thing (404). */
    public static String get(String path) throws IOException {
        byte[] body = read(server + path);
        return body == null ? null : new String(body, "UTF-8");
    }

    /** GETs a full URL: its bytes, or null on 404; other failures throw. */
    public static byte[] read(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Connecting and reading are each limited to 10 seconds; hitting a limit throws
        // IOException.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            // getResponseCode sends the request and waits for the status.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_NOT_FOUND) {
                return null;
            }
            // Integer division keeps only the status class: 204 gives 2 and passes, while 302
            // gives 3 and 500 gives 5, and both throw.
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            // The connection is disconnected on every path, including a 404 or a thrown error.
            connection.disconnect();
        }
    }

    /** POSTs the JSON body to server + path on a background thread; a failure is only logged. */
    public static void post(final String path, final JSONObject body) {
        background(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // Output must be enabled before getOutputStream is called, or the body cannot
                    // be written.
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.toString().getBytes("UTF-8"));
                    out.close();
                    // Reading the status waits for the server's answer, so the request completes;
                    // the answer itself is ignored.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (IOException e) {
                    // Only IOException is caught; nothing is retried.
                    Log.w(TAG, "report " + path + " failed: " + e);
                }
            }
        });
    }

    static void background(Runnable work) {
        // Each call starts its own new thread, so reports and fetches have no order among
        // themselves.
        new Thread(work).start();
    }

    static void onMain(Runnable work) {
        // The work runs on the main thread after the tasks already queued there.
        new Handler(Looper.getMainLooper()).post(work);
    }
}
