/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * playback parameters, a plain value handed to listeners.
 */
package com.dallero.sdk.display.exoplayer2;

/**
 * Carries no speed or pitch, unlike ExoPlayer's.
 */
public class PlaybackParameters {
}
