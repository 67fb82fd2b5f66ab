/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the player interface. Playback itself is handed on to android.media.MediaPlayer (see SimpleExoPlayer).
 */
package com.dallero.sdk.display.exoplayer2;

import com.dallero.sdk.display.exoplayer2.trackselection.TrackSelectionArray;
import com.dallero.sdk.display.exoplayer2.source.TrackGroupArray;

/**
 * Declares no playback methods, unlike ExoPlayer's Player; here they exist only on
 * SimpleExoPlayer.
 */
public interface Player {

    /** Player events. States: 1 idle, 2 buffering, 3 ready, 4 ended. */
    interface EventListener {
        void onPositionDiscontinuity(int reason);

        void onTimelineChanged(Timeline timeline, Object manifest, int reason);

        void onPlayerStateChanged(boolean playWhenReady, int state);

        void onLoadingChanged(boolean loading);

        void onPlayerError(ExoPlaybackException error);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlaybackParametersChanged(PlaybackParameters playbackParameters);

        void onRepeatModeChanged(int repeatMode);

        void onSeekProcessed();
    }
}
