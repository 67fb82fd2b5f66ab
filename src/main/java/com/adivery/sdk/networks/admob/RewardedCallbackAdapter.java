/*
 * Turns the show-time events of a Google rewarded ad into AdiveryRewardedCallback calls, and keeps
 * the AdMobRewardedAd only to reach its adapter's logger.
 */
package com.adivery.sdk.networks.admob;

import com.adivery.sdk.AdiveryRewardedCallback;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;

public class RewardedCallbackAdapter extends RewardedAdCallback {

    public final AdMobRewardedAd rewardedAd;
    public final AdiveryRewardedCallback callback;

    public RewardedCallbackAdapter(AdMobRewardedAd rewardedAd, AdiveryRewardedCallback callback) {
        this.rewardedAd = rewardedAd;
        this.callback = callback;
    }

    @Override
    public void onRewardedAdClosed() {
        callback.onAdClosed();
    }

    @Override
    public void onUserEarnedReward(RewardItem rewardItem) {
        // Fires when Google reports the reward as earned, separately from closing; the type and
        // amount in the RewardItem are not passed on.
        callback.onAdRewarded();
    }

    @Override
    public void onRewardedAdFailedToShow(AdError adError) {
        // A show failure is logged and then reported through onAdLoadFailed with code 0.
        AdMobAdapter.log(rewardedAd.getAdapter(), String.format("RewardedAdCallback.onRewardedAdFailedToShow %s", adError.getMessage()));
        callback.onAdLoadFailed(0);
    }

    @Override
    public void onRewardedAdOpened() {
        callback.onAdShown();
    }
}
