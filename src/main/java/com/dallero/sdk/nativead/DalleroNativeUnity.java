/*
 * Bridges the native ad SDK to a Unity game: Unity calls these static methods, and results go back
 * through UnityPlayer.UnitySendMessage. initialize must run first, because load and click return
 * early while dallero is null. load stores the target game object and callback method names in
 * static fields and requests ads. On success it serializes the first ad into the shared adData
 * JSON before setUnityOnAdLoaded sends it, and failures go through setUnityOnAdError. Because
 * these names are static, a later load or click replaces the target for callbacks still pending.
 */
package com.dallero.sdk.nativead;

import android.util.Log;

import com.dallero.sdk.nativead.internal.AdClickHandler;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DalleroNativeUnity extends UnityPlayerActivity {

    /**
     * Set by initialize; load and click do nothing while it is null.
     */
    static Dallero dallero;
    static String unityObjectName = "";
    static String loadedMethodName = "";
    static String errorMethodName = "";
    /**
     * Keeps the full list from the last successful load, though only its first ad is sent to
     * Unity.
     */
    static ArrayList<DalleroNativeAd> loadedAds;
    /**
     * One object is reused across loads, and each load overwrites the same keys instead of
     * building a fresh object.
     */
    static JSONObject adData = new JSONObject();

    /**
     * Initializes Dallero SDK in Unity App
     *
     * @param appCode App Code From Dallero
     */
    public static void initialize(String appCode) {
        // Builds the SDK against the application of Unity's current activity with test mode
        // switched off.
        dallero = new Dallero.Builder(UnityPlayer.currentActivity.getApplication(), appCode).setTestMode(false).build();
        if (dallero != null) {
            Log.d("Unity in Java", "Dallero Java Initialized Correctly");
        } else {
            Log.d("Unity in Java", "Dallero Java Not Initialized Correctly");
        }
    }

    /**
     * Loads Native Ads in Unity App
     *
     * @param unityGameObjectName Game Object Name In Your Unity App
     * @param unitCode            Unit Code From Dallero
     * @param adsCount            Number of Native Ads
     * @param loadedMethodName    Unity Method To Be Called On Successful Load
     * @param errorMethodName     Unity Method To Be Called On Failure Load
     */
    public static void load(String unityGameObjectName, final String unitCode, final int adsCount, String loadedMethodName, String errorMethodName) {
        if (dallero == null) {
            Log.d("Unity in Java", "dallero Java Not Initialized Correctly");
            return;
        }
        // Stored statically because the loader callbacks receive only the unit code, and need
        // these to know which game object and methods to message.
        DalleroNativeUnity.unityObjectName = unityGameObjectName;
        DalleroNativeUnity.loadedMethodName = loadedMethodName;
        DalleroNativeUnity.errorMethodName = errorMethodName;

        Log.d("Unity in Java", "Load Ad is called");
        Log.d("Unity in Java", "Unit [" + unitCode + "] & Ad Count [" + adsCount + "]");

        NativeAdLoader.Builder loaderBuilder = new NativeAdLoader.Builder(UnityPlayer.currentActivity.getApplicationContext(), unitCode);
        loaderBuilder.setRequestNumber(adsCount);
        loaderBuilder.setListener(new NativeAdLoadingListener() {
            @Override
            public void onAdLoaded(List<DalleroNativeAd> ads) {
                Log.d("Unity in Java", "onAdLoaded: NativeAd counts are:" + ads.size());
                loadedAds = (ArrayList) ads;
                try {
                    JSONObject bannersJson = new JSONObject();
                    // Each banner aspect ratio becomes a JSON key through its toString, mapped to
                    // that ratio's image source.
                    for (AspectRatio ar : ads.get(0).getBanners().keySet()) {
                        String src = ads.get(0).getBanners().get(ar);
                        bannersJson.put(ar.toString(), src);
                    }
                    DalleroNativeUnity.adData.put("title", ads.get(0).getTitle());
                    DalleroNativeUnity.adData.put("description", ads.get(0).getDescription());
                    DalleroNativeUnity.adData.put("buttonText", ads.get(0).getButtonText());
                    DalleroNativeUnity.adData.put("icon", ads.get(0).getIcon());
                    DalleroNativeUnity.adData.put("marketIcon", ads.get(0).getMarketIcon());
                    DalleroNativeUnity.adData.put("banners", bannersJson);
                    DalleroNativeUnity.adData.put("token", ads.get(0).getToken());
                } catch (JSONException e) {
                    // A JSON failure is only logged; the message below is still sent with whatever
                    // fields were already written.
                    Log.d("Unity in Java", e.toString());
                }
                Log.d("Unity in Java", DalleroNativeUnity.adData.toString());
                DalleroNativeUnity.setUnityOnAdLoaded(unitCode);
            }

            @Override
            public void onLoadError(LoadErrorStatus status) {
                DalleroNativeUnity.setUnityOnAdError(unitCode, status);
            }
        });

        loaderBuilder.build().loadAd();
    }

    /**
     * Report An Ad Click In Unity App
     *
     * @param unityGameObjectName Game Object Name In Your Unity App
     * @param clickToken          Click Token
     */
    public static void click(String unityGameObjectName, String clickToken) {
        if (dallero == null) {
            Log.d("Unity in Java", "dallero Java Not Initialized Correctly");
            return;
        }
        // Updates the target object for later load messages; the click itself sends nothing back
        // to Unity.
        DalleroNativeUnity.unityObjectName = unityGameObjectName;
        Log.d("Unity in Java", "Click Ad is called");
        Log.d("Unity in Java", "Ad Token [" + clickToken + "]");
        if (clickToken != null && !clickToken.equals("")) {
            Log.d("Unity in Java", "On Ad Click called");
            // Unlike the view, which passes the whole ad object, this path hands only the token to
            // the click handler.
            AdClickHandler.handleClick(UnityPlayer.currentActivity.getApplicationContext(), clickToken);
        } else {
            Log.d("Unity in Java", "On Ad Click: token is null or blank");
        }
    }

    /**
     * Triggers Unity Method
     *
     * @param unitCode Unit Code From Dallero
     */
    public static void setUnityOnAdLoaded(String unitCode) {
        Log.d("Unity in Java", "on Ad Loaded " + loadedAds.toString());
        if (DalleroNativeUnity.loadedMethodName != null) {
            // The payload is the unit code, the separator "***", then the JSON text, so Unity must
            // split on that separator to recover both parts.
            UnityPlayer.UnitySendMessage(unityObjectName, DalleroNativeUnity.loadedMethodName, unitCode + "***" + adData.toString());
            Log.d("Unity in Java", "Ad Load Message Sent To Unity");
        }
    }

    /**
     * Triggers Unity Method
     *
     * @param unitCode Unit Code From Dallero
     * @param error    Ad Error Status
     */
    public static void setUnityOnAdError(String unitCode, LoadErrorStatus error) {
        Log.d("Unity in Java", "On Load Error with: status = [" + error + "]");

        if (DalleroNativeUnity.errorMethodName != null) {
            // Uses the same layout as the load message, with the error status's string form after
            // the separator.
            UnityPlayer.UnitySendMessage(unityObjectName, DalleroNativeUnity.errorMethodName
                    , unitCode + "***" + error);
            Log.d("Unity in Java", "Load Ad Error Message Sent To Unity");
        }
    }


}
