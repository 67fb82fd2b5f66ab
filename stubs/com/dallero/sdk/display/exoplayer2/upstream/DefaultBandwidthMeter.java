/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the default bandwidth meter. MediaPlayer does its own transfers and reports no byte counts,
 * so the listener gets no samples.
 */
package com.dallero.sdk.display.exoplayer2.upstream;

import android.os.Handler;

public class DefaultBandwidthMeter implements BandwidthMeter {

    public DefaultBandwidthMeter() {
    }

    public DefaultBandwidthMeter(Handler handler, BandwidthMeter.EventListener listener) {
    }
}
