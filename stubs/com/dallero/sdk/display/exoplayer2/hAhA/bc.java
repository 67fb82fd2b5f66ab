/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the track selector. MediaPlayer picks its own tracks, so it holds nothing.
 */
package com.dallero.sdk.display.exoplayer2.hAhA;

public class bc {
}
