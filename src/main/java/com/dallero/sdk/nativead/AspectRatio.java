/*
 * Only ImageLoader.loadBanner uses these shapes here, logging the shape with each banner URL.
 */
package com.dallero.sdk.nativead;

/**
 * Banner shapes; the server keys an ad's banners by these names.
 */
public enum AspectRatio {
    AR1x1, AR16x9, AR9x16
}
