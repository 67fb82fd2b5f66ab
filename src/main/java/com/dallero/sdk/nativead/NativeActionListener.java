package com.dallero.sdk.nativead;

/**
 * Hears the clicks on a DalleroNativeAdView.
 */
public interface NativeActionListener {
    void onAdClicked(DalleroNativeAd ad);
}
