/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * media source events. The stand-in's sources send load-started, load-completed and load-error.
 */
package com.dallero.sdk.display.exoplayer2.source;

import com.dallero.sdk.display.exoplayer2.Format;

import java.io.IOException;

public interface MediaSourceEventListener {

    void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId);

    void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData);

    void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);

    void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                     IOException error, boolean wasCanceled);

    /** What was loaded. */
    class LoadEventInfo {
    }

    /** The loaded media; trackFormat is its format, or null when not known yet. */
    class MediaLoadData {
        /**
         * Only trackFormat is kept, unlike ExoPlayer's MediaLoadData, which also has data and
         * track types and media start and end times.
         */
        public final Format trackFormat;

        public MediaLoadData(Format format) {
            this.trackFormat = format;
        }
    }
}
