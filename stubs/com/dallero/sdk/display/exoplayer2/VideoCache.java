/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the cache helper that gives a cached data-source factory. MediaPlayer loads and buffers the
 * media itself, so the factory it gives carries nothing more.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;

import com.dallero.sdk.display.exoplayer2.upstream.DataSource;
import com.dallero.sdk.display.exoplayer2.upstream.DefaultBandwidthMeter;

public class VideoCache {

    public static VideoCache getInstance(String cacheName, DefaultBandwidthMeter meter) {
        return new VideoCache();
    }

    public DataSource.Factory getDataSourceFactory(Context context, boolean preview) {
        return new DataSource.Factory() {
        };
    }
}
