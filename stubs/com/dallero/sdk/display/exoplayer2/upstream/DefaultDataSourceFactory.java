/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the default data-source factory (user agent and bandwidth meter).
 */
package com.dallero.sdk.display.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Drops all three arguments, whereas ExoPlayer's builds its sources from them.
     */
    public DefaultDataSourceFactory(Context context, String userAgent, DefaultBandwidthMeter meter) {
    }
}
