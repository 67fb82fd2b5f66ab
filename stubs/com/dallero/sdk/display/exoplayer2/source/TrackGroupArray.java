/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * track groups, a plain value handed to listeners.
 */
package com.dallero.sdk.display.exoplayer2.source;

/**
 * Holds no groups, unlike ExoPlayer's.
 */
public class TrackGroupArray {
}
