/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * an HLS media source (MediaPlayer plays HLS playlists itself).
 */
package com.dallero.sdk.display.exoplayer2.hahA;

import android.net.Uri;

import com.dallero.sdk.display.exoplayer2.hAHa.bl;
import com.dallero.sdk.display.exoplayer2.hAha.al;

public class j extends al {

    j(Uri uri) {
        super(uri);
    }

    public static class oops {
        public oops(bl.oops dataSourceFactory) {
        }

        public al oops(Uri uri) {
            return new j(uri);
        }
    }
}
