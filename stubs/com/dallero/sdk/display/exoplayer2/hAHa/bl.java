/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * a data source, with its factory type.
 */
package com.dallero.sdk.display.exoplayer2.hAHa;

public interface bl {

    /** Makes data sources; MediaPlayer loads the media itself, so it has nothing to make here. */
    interface oops {
    }
}
