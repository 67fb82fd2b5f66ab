/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * the player. It hands playback on to android.media.MediaPlayer: prepare sets the source's Uri
 * and prepares asynchronously; listeners hear state 2 at prepare (and while buffering), 3 when
 * prepared, 4 at the end, and an error as onPlayerError. Position, seek, volume and release go to the
 * MediaPlayer. Listener calls are posted, in order, to the thread that built the player.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.dallero.sdk.display.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {
    private final Context context;
    private final Handler handler;
    private final List<Player.EventListener> listeners = new ArrayList<>();
    private MediaPlayer media;
    private MediaSource source;
    private SurfaceHolder display;
    private boolean playWhenReady;
    private boolean prepared;
    private int state = 1;
    private long pendingSeek;
    private float volume = 1f;

    SimpleExoPlayer(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Adds a listener. */
    public void addListener(Player.EventListener listener) {
        listeners.add(listener);
    }

    /** Play when ready: starts or pauses a prepared player. */
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) return;
        playWhenReady = play;
        if (prepared && state == 3) {
            if (play) media.start();
            else media.pause();
        }
        sendState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    /** Position in ms. */
    public long getCurrentPosition() {
        return prepared ? media.getCurrentPosition() : pendingSeek;
    }

    /** Seeks to ms. */
    public void seekTo(long ms) {
        // No onPositionDiscontinuity or onSeekProcessed follows a seek here, unlike ExoPlayer,
        // whose listeners hear both.
        pendingSeek = Math.max(0, ms);
        if (prepared) media.seekTo((int) pendingSeek);
    }

    /** Volume, 0 to 1. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (media != null) media.setVolume(volume, volume);
    }

    /** Prepares the source. */
    public void prepare(MediaSource mediaSource) {
        if (media != null) media.release();
        prepared = false;
        source = mediaSource;
        // Listeners only ever hear onPlayerStateChanged and onPlayerError here, whereas ExoPlayer
        // also sends onLoadingChanged, onTimelineChanged and onTracksChanged while preparing.
        state = 2;
        sendState();
        source.loadStarted();
        media = new MediaPlayer();
        media.setVolume(volume, volume);
        if (display != null) media.setDisplay(display);
        media.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (pendingSeek > 0) mp.seekTo((int) pendingSeek);
                source.loadCompleted(mp.getVideoHeight());
                state = 3;
                if (playWhenReady) mp.start();
                sendState();
            }
        });
        media.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = 4;
                sendState();
            }
        });
        media.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // Buffering while prepared: state 2 until it plays on (3).
                if (prepared && (what == MediaPlayer.MEDIA_INFO_BUFFERING_START
                        || what == MediaPlayer.MEDIA_INFO_BUFFERING_END)) {
                    state = what == MediaPlayer.MEDIA_INFO_BUFFERING_START ? 2 : 3;
                    sendState();
                }
                return false;
            }
        });
        media.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // A dead media server is the player's own failure; anything else is the source's.
                IOException e = what == MediaPlayer.MEDIA_ERROR_SERVER_DIED ? null
                        : new IOException("MediaPlayer error " + what + "/" + extra);
                fail(new ExoPlaybackException("MediaPlayer error " + what + "/" + extra, e));
                return true;
            }
        });
        try {
            media.setDataSource(context, source.uri);
            media.prepareAsync();
        } catch (IOException e) {
            fail(new ExoPlaybackException(e.toString(), e));
        }
    }

    /** Releases the MediaPlayer; listeners hear nothing more. */
    public void release() {
        listeners.clear();
        if (media != null) media.release();
        media = null;
        prepared = false;
        state = 1;
    }

    /** The surface a player view shows the video on. */
    public void setDisplay(SurfaceHolder holder) {
        display = holder;
        if (media != null) media.setDisplay(holder);
    }

    private void fail(final ExoPlaybackException error) {
        prepared = false;
        state = 1;
        if (error.getCause() != null) source.loadError((IOException) error.getCause());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerError(error);
            }
        });
        sendState();
    }

    private void sendState() {
        final boolean play = playWhenReady;
        final int now = state;
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (Player.EventListener l : new ArrayList<>(listeners)) l.onPlayerStateChanged(play, now);
            }
        });
    }
}
