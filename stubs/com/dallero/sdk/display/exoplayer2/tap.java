/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the player factory.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;

import com.dallero.sdk.display.exoplayer2.hAhA.bc;

public class tap {

    public static p oops(Context context, bc trackSelector) {
        return new p(context);
    }

    public static p oops(my renderers, bc trackSelector) {
        return new p(renderers.context);
    }
}
