/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the default data-source factory (user agent and bandwidth meter).
 */
package com.dallero.sdk.display.exoplayer2.hAHa;

import android.content.Context;

public class bs implements bl.oops {

    public bs(Context context, String userAgent, bq meter) {
    }
}
