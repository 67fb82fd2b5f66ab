/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the track selector. MediaPlayer picks its own tracks, so it holds nothing.
 */
package com.dallero.sdk.display.exoplayer2.trackselection;

/**
 * Not abstract and has no selectTracks, unlike ExoPlayer's.
 */
public class TrackSelector {
}
