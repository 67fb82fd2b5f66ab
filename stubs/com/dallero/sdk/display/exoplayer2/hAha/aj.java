/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * a progressive (single file) media source.
 */
package com.dallero.sdk.display.exoplayer2.hAha;

import android.net.Uri;

import com.dallero.sdk.display.exoplayer2.hAHa.bl;

public class aj extends al {

    aj(Uri uri) {
        super(uri);
    }

    public static class oops {
        public oops(bl.oops dataSourceFactory) {
        }

        public al oops(Uri uri) {
            return new aj(uri);
        }
    }
}
