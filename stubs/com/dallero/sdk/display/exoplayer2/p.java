/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * the player. It hands playback on to android.media.MediaPlayer: prepare sets the source's Uri
 * and prepares asynchronously; listeners hear state 2 at prepare (and while buffering), 3 when
 * prepared, 4 at the end, and an error as oops(code). Position, seek, volume and release go to the
 * MediaPlayer. Listener calls are posted, in order, to the thread that built the player.
 */
package com.dallero.sdk.display.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import com.dallero.sdk.display.exoplayer2.hAha.al;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class p implements i {
    private final Context context;
    private final Handler handler;
    private final List<i.dont> listeners = new ArrayList<>();
    private MediaPlayer media;
    private al source;
    private SurfaceHolder display;
    private boolean playWhenReady;
    private boolean prepared;
    private int state = 1;
    private long pendingSeek;
    private float volume = 1f;

    p(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Adds a listener. */
    public void oops(i.dont listener) {
        listeners.add(listener);
    }

    /** Play when ready: starts or pauses a prepared player. */
    public void oops(boolean play) {
        if (play == playWhenReady) return;
        playWhenReady = play;
        if (prepared && state == 3) {
            if (play) media.start();
            else media.pause();
        }
        sendState();
    }

    public boolean ooPs() {
        return playWhenReady;
    }

    public int oopS() {
        return state;
    }

    /** Position in ms. */
    public long oOPS() {
        return prepared ? media.getCurrentPosition() : pendingSeek;
    }

    /** Seeks to ms. */
    public void oops(long ms) {
        pendingSeek = Math.max(0, ms);
        if (prepared) media.seekTo((int) pendingSeek);
    }

    /** Volume, 0 to 1. */
    public void oops(float volume) {
        this.volume = volume;
        if (media != null) media.setVolume(volume, volume);
    }

    /** Prepares the source. */
    public void oops(al mediaSource) {
        if (media != null) media.release();
        prepared = false;
        source = mediaSource;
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
                fail(new code("MediaPlayer error " + what + "/" + extra, e));
                return true;
            }
        });
        try {
            media.setDataSource(context, source.uri);
            media.prepareAsync();
        } catch (IOException e) {
            fail(new code(e.toString(), e));
        }
    }

    /** Releases the MediaPlayer; listeners hear nothing more. */
    public void ooPS() {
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

    private void fail(final code error) {
        prepared = false;
        state = 1;
        if (error.getCause() != null) source.loadError((IOException) error.getCause());
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (i.dont l : new ArrayList<>(listeners)) l.oops(error);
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
                for (i.dont l : new ArrayList<>(listeners)) l.oops(play, now);
            }
        });
    }
}
