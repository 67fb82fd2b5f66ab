/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * adaptive track selection, whose factory reads the bandwidth meter.
 */
package com.dallero.sdk.display.exoplayer2.trackselection;

import com.dallero.sdk.display.exoplayer2.upstream.DefaultBandwidthMeter;

public class AdaptiveTrackSelection {

    public static class Factory {
        /**
         * Drops the meter, which ExoPlayer's uses to adapt.
         */
        public Factory(DefaultBandwidthMeter meter) {
        }
    }
}
