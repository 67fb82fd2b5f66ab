/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the player interface. Playback itself is handed on to android.media.MediaPlayer (see p).
 */
package com.dallero.sdk.display.exoplayer2;

import com.dallero.sdk.display.exoplayer2.hAhA.bb;
import com.dallero.sdk.display.exoplayer2.hAha.at;

public interface i {

    /** Player events. States: 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface dont {
        void a_(int reason);

        void oops(q timeline, Object manifest, int reason);

        void oops(boolean playWhenReady, int state);

        void oops(boolean loading);

        void oops(code error);

        void oops(at trackGroups, bb trackSelections);

        void oops(h playbackParameters);

        void oopS(int repeatMode);

        void oops();
    }
}
