/*
 * Four constants, one per corner, with names written in lower case.
 */
package com.dallero.sdk.nativead;

/**
 * The corner of a DalleroNativeAdView that the "Ad" badge sits in.
 */
public enum BadgePosition {
    top_left, top_right, bottom_left, bottom_right
}
