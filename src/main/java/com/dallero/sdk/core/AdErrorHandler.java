/*
 * Passes a failed ad's id to AdProcessor.dropAd, which forgets the kept ad and the parsed ad with
 * that id.
 */
package com.dallero.sdk.core;

/**
 * Drops an ad that failed from what the processor keeps, so it is not shown again.
 */
public class AdErrorHandler {

    public static void handle(AdProcessor processor, long adId) {
        processor.dropAd(adId);
    }
}
