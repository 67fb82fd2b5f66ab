package com.dallero.sdk.nativead.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import com.dallero.sdk.nativead.AspectRatio;
import com.dallero.sdk.nativead.DalleroNativeAd;
import com.dallero.sdk.nativead.LoadErrorStatus;
import com.dallero.sdk.nativead.NativeAdLoadingListener;
import com.dallero.sdk.nativead.logging.SdkLog;
import com.dallero.sdk.nativead.model.AdData;
import com.dallero.sdk.nativead.util.ClientInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The native SDK's one shared state (its settings, image cache and loaded ads) and its requests.
 */
public class AdManager {
    /** The ad server's address: the one server setting of the native SDK. */
    public static String serverUrl = "http://127.0.0.1:8080/native/";

    private static AdManager instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> imageCache = new LruCache<>(32);
    private final HashMap<String, DalleroNativeAd> loadedAds = new HashMap<>();
    private ClientInfo clientInfo;
    private int requestNumber = 1;
    private boolean allowEmptyUnitCode;
    private boolean testMode;

    private AdManager(Context context) {
        this.context = context;
        clientInfo = ClientInfo.create(context);
    }

    /** One instance for the application (a new one when the application is another). */
    public static synchronized AdManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new AdManager(application);
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    public void setRequestNumber(int requestNumber) {
        this.requestNumber = requestNumber;
    }

    public void setAllowEmptyUnitCode(boolean allowEmptyUnitCode) {
        this.allowEmptyUnitCode = allowEmptyUnitCode;
    }

    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public LruCache<String, Bitmap> getImageCache() {
        return imageCache;
    }

    /** The loaded ad with this token, or null. */
    public DalleroNativeAd findAd(String token) {
        return loadedAds.get(token);
    }

    /**
     * GETs the unit's ads in the background and answers on the main thread with at most the
     * request number of ads; a failed request or unreadable answer, or no ad, is a load error.
     */
    public void loadAd(String unitCode, final NativeAdLoadingListener listener) {
        final int count = requestNumber;
        final String url = serverUrl + "ads/" + Uri.encode(unitCode) + "?" + query(new Uri.Builder()
                .appendQueryParameter("count", String.valueOf(count))
                .appendQueryParameter("test", String.valueOf(testMode)));
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DalleroNativeAd> ads = null;
                try {
                    JSONArray array = new JSONObject(new String(get(url), "UTF-8")).getJSONArray("ads");
                    ads = new ArrayList<>();
                    for (int i = 0; i < array.length() && ads.size() < count; i++) {
                        ads.add(toAd(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    SdkLog.logDebug("Loading ads failed: " + e);
                }
                final List<DalleroNativeAd> result = ads;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == null) {
                            listener.onLoadError(LoadErrorStatus.NETWORK_ERROR);
                        } else if (result.isEmpty()) {
                            listener.onLoadError(LoadErrorStatus.NO_AD);
                        } else {
                            for (DalleroNativeAd ad : result) {
                                loadedAds.put(ad.getToken(), ad);
                            }
                            listener.onAdLoaded(result);
                        }
                    }
                });
            }
        }).start();
    }

    private static DalleroNativeAd toAd(JSONObject json) throws Exception {
        DalleroNativeAd ad = new DalleroNativeAd(json.optString("title"), json.optString("description"),
                json.optString("button_text"), json.optString("icon"));
        ad.setMarketIcon(json.optString("market_icon"));
        ad.setToken(json.getString("token"));
        ad.setAdToken(json.optString("ad_token"));
        HashMap<AspectRatio, String> banners = new HashMap<>();
        JSONObject given = json.optJSONObject("banners");
        for (AspectRatio ratio : AspectRatio.values()) {
            if (given != null && given.has(ratio.name())) {
                banners.put(ratio, given.getString(ratio.name()));
            }
        }
        ad.setBanners(banners);
        ad.setAdObject(new AdData(json));
        return ad;
    }

    /** The parameters with this app's client info, as a query string. */
    public String query(Uri.Builder params) {
        return clientInfo.appendTo(params).build().getEncodedQuery();
    }

    /** POSTs a report (the parameters and the client info, form-encoded) in the background. */
    public void post(final String path, Uri.Builder params) {
        final String body = query(params);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + path).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    out.write(body.getBytes("UTF-8"));
                    out.close();
                    SdkLog.logDebug("Report " + path + ": " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    SdkLog.logDebug("Report " + path + " failed: " + e);
                }
            }
        }).start();
    }

    /** GETs a URL, off the main thread; anything but 200 throws. */
    public static byte[] get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
