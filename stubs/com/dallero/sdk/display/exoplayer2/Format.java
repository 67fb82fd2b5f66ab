/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * a media format, as load events carry it.
 */
package com.dallero.sdk.display.exoplayer2;

public class Format {
    /** Video height in lines. */
    public final int OoPS;

    public Format(int height) {
        this.OoPS = height;
    }
}
