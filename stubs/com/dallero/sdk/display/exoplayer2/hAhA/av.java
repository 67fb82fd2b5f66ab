/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * adaptive track selection, whose factory reads the bandwidth meter.
 */
package com.dallero.sdk.display.exoplayer2.hAhA;

import com.dallero.sdk.display.exoplayer2.hAHa.bq;

public class av {

    public static class oops {
        public oops(bq meter) {
        }
    }
}
