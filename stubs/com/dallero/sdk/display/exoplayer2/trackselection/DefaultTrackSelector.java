/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the default track selector, built on an adaptive selection factory.
 */
package com.dallero.sdk.display.exoplayer2.trackselection;

public class DefaultTrackSelector extends TrackSelector {

    /**
     * Drops the factory, unlike ExoPlayer's.
     */
    public DefaultTrackSelector(AdaptiveTrackSelection.Factory factory) {
    }
}
