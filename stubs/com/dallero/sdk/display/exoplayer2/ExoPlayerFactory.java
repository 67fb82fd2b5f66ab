/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the player factory.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;

import com.dallero.sdk.display.exoplayer2.trackselection.TrackSelector;

/**
 * Both methods ignore trackSelector, which ExoPlayer's player uses to pick tracks.
 */
public class ExoPlayerFactory {

    public static SimpleExoPlayer newSimpleInstance(Context context, TrackSelector trackSelector) {
        return new SimpleExoPlayer(context);
    }

    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderers, TrackSelector trackSelector) {
        return new SimpleExoPlayer(renderers.context);
    }
}
