/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * a playback error. A source error (the media could not be loaded or played) carries its
 * IOException.
 */
package com.dallero.sdk.display.exoplayer2;

import java.io.IOException;

public class ExoPlaybackException extends Exception {
    private final IOException source;

    ExoPlaybackException(String message, IOException source) {
        super(message, source);
        this.source = source;
    }

    /** The source's exception; throws IllegalStateException when this is no source error. */
    public IOException getSourceException() {
        if (source == null) throw new IllegalStateException("not a source error");
        return source;
    }
}
