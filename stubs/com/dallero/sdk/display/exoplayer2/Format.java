/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * a media format, as load events carry it.
 */
package com.dallero.sdk.display.exoplayer2;

public class Format {
    /** Video height in lines. */
    public final int height;

    public Format(int height) {
        this.height = height;
    }
}
