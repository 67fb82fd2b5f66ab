/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the default bandwidth meter. MediaPlayer does its own transfers and reports no byte counts,
 * so the listener gets no samples.
 */
package com.dallero.sdk.display.exoplayer2.hAHa;

import android.os.Handler;

public class bq implements bh {

    public bq() {
    }

    public bq(Handler handler, bh.oops listener) {
    }
}
