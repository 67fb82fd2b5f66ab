/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * a data source, with its factory type.
 */
package com.dallero.sdk.display.exoplayer2.upstream;

/**
 * Lacks ExoPlayer's open, read and close.
 */
public interface DataSource {

    /** Makes data sources; MediaPlayer loads the media itself, so it has nothing to make here. */
    interface Factory {
    }
}
