/*
 * Declares the two outcomes of a load: onAdReady with the unit id, or onLoadError with noAd or
 * networkError.
 */
package com.dallero.sdk.adview.adutils;

/**
 * Hears whether an ad of a unit was loaded and kept for showing.
 */
public interface AdLoadListener {

    enum LoadErrorStatus {
        noAd,
        networkError
    }

    void onAdReady(String message, String unitId);

    void onLoadError(String message, LoadErrorStatus status);
}
