/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the renderers factory; it only carries the context the player needs.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;

public class my {
    final Context context;

    public my(Context context) {
        this.context = context;
    }
}
