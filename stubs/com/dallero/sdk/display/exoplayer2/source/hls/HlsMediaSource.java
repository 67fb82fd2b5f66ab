/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * an HLS media source (MediaPlayer plays HLS playlists itself).
 */
package com.dallero.sdk.display.exoplayer2.source.hls;

import android.net.Uri;

import com.dallero.sdk.display.exoplayer2.upstream.DataSource;
import com.dallero.sdk.display.exoplayer2.source.MediaSource;

public class HlsMediaSource extends MediaSource {

    HlsMediaSource(Uri uri) {
        super(uri);
    }

    public static class Factory {
        /**
         * Drops the factory, whereas ExoPlayer's fetches playlists and segments through it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public MediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
