/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the bandwidth meter and its listener.
 */
package com.dallero.sdk.display.exoplayer2.upstream;

/**
 * Lacks ExoPlayer's getBitrateEstimate.
 */
public interface BandwidthMeter {

    interface EventListener {
        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }
}
