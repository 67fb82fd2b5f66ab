/*
 * Receives the result of a Google rewarded-ad load and reports it to the Adivery callback. On
 * success it passes itself, wrapped in a new RewardedAdShower, to onAdLoaded, together with the
 * ad, the activity and the show-time callback it was built with.
 */
package com.adivery.sdk.networks.admob;

import android.app.Activity;

import com.adivery.sdk.AdiveryRewardedCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class RewardedLoadCallback extends RewardedAdLoadCallback {

    public final AdMobRewardedAd rewardedAd;
    public final AdiveryRewardedCallback callback;
    public final RewardedAd ad;
    public final Activity activity;
    public final RewardedAdCallback rewardedCallback;

    public RewardedLoadCallback(AdMobRewardedAd rewardedAd, AdiveryRewardedCallback callback, RewardedAd ad, Activity activity, RewardedAdCallback rewardedCallback) {
        this.rewardedAd = rewardedAd;
        this.callback = callback;
        this.ad = ad;
        this.activity = activity;
        this.rewardedCallback = rewardedCallback;
    }

    @Override
    public void onRewardedAdLoaded() {
        callback.onAdLoaded(new RewardedAdShower(this));
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
        AdMobAdapter.log(rewardedAd.getAdapter(), String.format("RewardedAdLoadCallback.onRewardedAdFailedToLoad %s", loadAdError.getMessage()));
        // The SDK message goes through the adapter's gated logger, and the Adivery callback gets
        // code 0, as in the banner and interstitial failure paths.
        callback.onAdLoadFailed(0);
    }
}
