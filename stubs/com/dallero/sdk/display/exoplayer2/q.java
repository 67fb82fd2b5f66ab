/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * a timeline, a plain value handed to listeners.
 */
package com.dallero.sdk.display.exoplayer2;

public class q {
}
