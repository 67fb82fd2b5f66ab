/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the renderers factory; it only carries the context the player needs.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
