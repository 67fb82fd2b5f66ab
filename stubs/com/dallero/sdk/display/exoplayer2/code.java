/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * a playback error. A source error (the media could not be loaded or played) carries its
 * IOException.
 */
package com.dallero.sdk.display.exoplayer2;

import java.io.IOException;

public class code extends Exception {
    private final IOException source;

    code(String message, IOException source) {
        super(message, source);
        this.source = source;
    }

    /** The source's exception; throws IllegalStateException when this is no source error. */
    public IOException oops() {
        if (source == null) throw new IllegalStateException("not a source error");
        return source;
    }
}
