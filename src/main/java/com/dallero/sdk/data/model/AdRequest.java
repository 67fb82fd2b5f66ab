/*
 * Lists the three values a video panel reads from an ad; AdObject implements it.
 */
package com.dallero.sdk.data.model;

/**
 * What a video panel needs of an ad.
 */
public interface AdRequest {

    String getVideoUrl();

    /** The ad as the server sent it. */
    String getAdJson();

    /** The id of the unit the ad was fetched for. */
    String getAdUnitId();
}
