/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the bandwidth meter and its listener.
 */
package com.dallero.sdk.display.exoplayer2.hAHa;

public interface bh {

    interface oops {
        void oopS(int elapsedMs, long bytes, long bitrate);
    }
}
