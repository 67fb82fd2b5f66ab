/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * a media source: the Uri the player hands to MediaPlayer, and the listeners of its load events,
 * each called through the Handler it was added with.
 */
package com.dallero.sdk.display.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.dallero.sdk.display.exoplayer2.Format;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A concrete class holding the Uri, unlike ExoPlayer, where MediaSource is an interface.
 */
public class MediaSource {
    public final Uri uri;
    private final List<Handler> handlers = new ArrayList<>();
    private final List<MediaSourceEventListener> listeners = new ArrayList<>();

    public MediaSource(Uri uri) {
        this.uri = uri;
    }

    public void addEventListener(Handler handler, MediaSourceEventListener listener) {
        handlers.add(handler);
        listeners.add(listener);
    }

    /** Sent by the player when it starts loading (format not known yet). */
    public void loadStarted() {
        send(0, null, null);
    }

    /** Sent by the player when the media is prepared, with the video's height. */
    public void loadCompleted(int height) {
        send(1, new Format(height), null);
    }

    /** Sent by the player when loading or playing the media failed. */
    public void loadError(IOException error) {
        send(2, null, error);
    }

    private void send(final int event, Format format, final IOException error) {
        // Left empty, unlike ExoPlayer's LoadEventInfo, which carries the data spec, load timings
        // and bytes loaded.
        final MediaSourceEventListener.LoadEventInfo info = new MediaSourceEventListener.LoadEventInfo();
        final MediaSourceEventListener.MediaLoadData data = new MediaSourceEventListener.MediaLoadData(format);
        for (int n = 0; n < listeners.size(); n++) {
            final MediaSourceEventListener listener = listeners.get(n);
            handlers.get(n).post(new Runnable() {
                @Override
                public void run() {
                    if (event == 0) listener.onLoadStarted(0, null, info, data);
                    else if (event == 1) listener.onLoadCompleted(0, null, info, data);
                    else listener.onLoadError(0, null, info, data, error, false);
                }
            });
        }
    }

    /** A media period id. */
    public static class MediaPeriodId {
    }
}
