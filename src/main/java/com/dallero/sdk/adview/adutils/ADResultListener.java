/*
 * Declares two callbacks for the end of a shown ad: onAdResult with one of five outcomes and a
 * message, and onRewardReady when the reward is earned.
 */
package com.dallero.sdk.adview.adutils;

/**
 * Hears how a shown ad ended. Unity receives the result's ordinal, so the order of the values is
 * part of what the bridge sends.
 */
public interface ADResultListener {

    enum ADResult {
        adImageClosed,
        adVideoClosedAfterFulView,
        skipAndClosed,
        internalError,
        noAd
    }

    void onAdResult(ADResult result, String message);

    void onRewardReady(String message);
}
