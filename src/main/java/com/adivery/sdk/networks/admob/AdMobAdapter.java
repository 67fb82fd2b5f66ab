/*
 * Connects the Google Mobile Ads SDK to the Adivery network-adapter contract under the key
 * "ADMOB". The three banner sizes share createBannerAd, interstitials are built inline, and
 * rewarded ads go to AdMobRewardedAd. Each load reads "ad_unit_id", builds a new Google ad object,
 * attaches a listener that turns its events into Adivery callback calls, and then starts the
 * request.
 */
package com.adivery.sdk.networks.admob;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adivery.sdk.AdiveryBannerCallback;
import com.adivery.sdk.AdiveryInterstitialCallback;
import com.adivery.sdk.AdiveryLoadedAd;
import com.adivery.sdk.c;
import com.adivery.sdk.networks.NetworkAdapter;
import com.adivery.sdk.unified.UnifiedBannerAd;
import com.adivery.sdk.unified.UnifiedInterstitialAd;
import com.adivery.sdk.unified.UnifiedRewardedAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;

import org.json.JSONException;
import org.json.JSONObject;

public class AdMobAdapter extends NetworkAdapter {
    /**
     * Off by default, so log() drops every message until setLoggingEnabled(true) is called.
     */
    public boolean loggingEnabled = false;

    public AdMobAdapter() {
        super("ADMOB");
    }

    /**
     * Static entry point that lets the rewarded callback classes use the gated logger of the
     * adapter instance they hold.
     */
    public static void log(AdMobAdapter adapter, String message) {
        adapter.log(message);
    }

    @Override
    public UnifiedBannerAd createBanner() {
        return createBannerAd(AdSize.BANNER);
    }

    @Override
    public UnifiedInterstitialAd createInterstitial() {
        return new UnifiedInterstitialAd() {
            @Override
            public void load(Context ctx, JSONObject parameters, c callback) {
                // The context must be an Activity, because the cast throws ClassCastException
                // otherwise; the callback is cast to the interstitial callback type in the same
                // way.
                load((Activity) ctx, parameters, (AdiveryInterstitialCallback) callback);
            }

            private void load(final Activity activity, JSONObject parameters, final AdiveryInterstitialCallback callback) {
                String adUnitId;
                try {
                    // getString throws when the key is absent, so a missing ad unit reports code 1
                    // and returns before any Google object exists, while later network failures
                    // report code 0.
                    adUnitId = parameters.getString("ad_unit_id");
                } catch (JSONException e) {
                    callback.onAdLoadFailed(1);
                    return;
                }

                // A new InterstitialAd is made for each load call; it is final so the listener and
                // the show() wrapper below can capture it.
                final InterstitialAd interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The caller receives a wrapper, and nothing is displayed until it calls
                        // show().
                        callback.onAdLoaded(new AdiveryLoadedAd() {
                            @Override
                            public void show() {
                                interstitialAd.show();
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        log(String.format("AdListener.onAdFailedToLoad %s", adError.getMessage()));
                        callback.onAdLoadFailed(0);
                    }

                    @Override
                    public void onAdOpened() {
                        // The opened event from Google is what Adivery treats as shown.
                        callback.onAdShown();
                    }

                    @Override
                    public void onAdClicked() {
                        callback.onAdClicked();
                    }

                    @Override
                    public void onAdClosed() {
                        callback.onAdClosed();
                    }
                });
                // The listener is attached before loadAd, so no load event can arrive unobserved.
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
        };
    }

    @Override
    public UnifiedBannerAd createLargeBanner() {
        return createBannerAd(AdSize.LARGE_BANNER);
    }

    @Override
    public UnifiedBannerAd createMediumRectangle() {
        return createBannerAd(AdSize.MEDIUM_RECTANGLE);
    }

    @Override
    public UnifiedRewardedAd createRewarded() {
        return new AdMobRewardedAd(this);
    }

    @Override
    public void initialize(Application application, JSONObject parameters) {
        // optString returns an empty string for a missing key, so absent and blank ids both take
        // the one-argument initialize.
        String applicationId = parameters.optString("application_id");
        if (TextUtils.isEmpty(applicationId)) {
            MobileAds.initialize(application);
        } else {
            MobileAds.initialize(application, applicationId);
        }
    }

    @Override
    public void setLoggingEnabled(boolean enabled) {
        this.loggingEnabled = enabled;
    }

    /**
     * adSize is captured, so every banner this object loads has that one size; for example,
     * createLargeBanner always yields LARGE_BANNER views.
     */
    public final UnifiedBannerAd createBannerAd(final AdSize adSize) {
        return new UnifiedBannerAd() {
            @Override
            public void load(Context ctx, JSONObject parameters, c callback) {
                load(ctx, parameters, (AdiveryBannerCallback) callback);
            }

            private void load(Context context, JSONObject parameters, final AdiveryBannerCallback callback) {
                String adUnitId;
                try {
                    adUnitId = parameters.getString("ad_unit_id");
                } catch (JSONException e) {
                    callback.onAdLoadFailed(1);
                    return;
                }

                // Each load builds its own AdView, and unlike the interstitial path, onAdLoaded
                // receives the view itself.
                final AdView adView = new AdView(context);
                adView.setAdSize(adSize);
                adView.setAdUnitId(adUnitId);

                final AdRequest adRequest = new AdRequest.Builder().build();
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        callback.onAdLoaded(adView);
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError adError) {
                        // Only the SDK message is logged; the callback gets code 0 whatever the
                        // Google error is.
                        log(String.format("AdListener.onAdFailedToLoad %s", adError.getMessage()));
                        callback.onAdLoadFailed(0);
                    }

                    @Override
                    public void onAdClicked() {
                        callback.onAdClicked();
                    }
                });
                adView.loadAd(adRequest);
            }
        };
    }

    /**
     * Writes to Logcat under the tag AdMobAdapter only while loggingEnabled is true.
     */
    public final void log(String message) {
        if (loggingEnabled) {
            Log.d("AdMobAdapter", message);
        }
    }
}
