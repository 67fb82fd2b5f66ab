/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the cache helper that gives a cached data-source factory. MediaPlayer loads and buffers the
 * media itself, so the factory it gives carries nothing more.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;

import com.dallero.sdk.display.exoplayer2.hAHa.bl;
import com.dallero.sdk.display.exoplayer2.hAHa.bq;

public class trying {

    public static trying oops(String cacheName, bq meter) {
        return new trying();
    }

    public bl.oops oops(Context context, boolean preview) {
        return new bl.oops() {
        };
    }
}
