/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the default track selector, built on an adaptive selection factory.
 */
package com.dallero.sdk.display.exoplayer2.hAhA;

public class ax extends bc {

    public ax(av.oops factory) {
    }
}
