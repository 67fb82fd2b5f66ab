/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * a progressive (single file) media source.
 */
package com.dallero.sdk.display.exoplayer2.source;

import android.net.Uri;

import com.dallero.sdk.display.exoplayer2.upstream.DataSource;

public class ExtractorMediaSource extends MediaSource {

    ExtractorMediaSource(Uri uri) {
        super(uri);
    }

    public static class Factory {
        /**
         * Drops the factory, whereas ExoPlayer's reads the media through it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public MediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource(uri);
        }
    }
}
