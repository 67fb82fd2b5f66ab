/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * media source events. The stand-in's sources send load-started, load-completed and load-error.
 */
package com.dallero.sdk.display.exoplayer2.hAha;

import com.dallero.sdk.display.exoplayer2.Format;

import java.io.IOException;

public interface am {

    void ooPs(int windowIndex, al.oops mediaPeriodId);

    void oops(int windowIndex, al.oops mediaPeriodId);

    void oopS(int windowIndex, al.oops mediaPeriodId);

    /** Load started. */
    void oops(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData);

    /** Load completed. */
    void oopS(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData);

    /** Load canceled. */
    void ooPs(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData);

    void oops(int windowIndex, al.oops mediaPeriodId, trying mediaLoadData);

    /** Load error. */
    void oops(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData,
              IOException error, boolean wasCanceled);

    /** What was loaded. */
    class dont {
    }

    /** The loaded media; ooPs is its format, or null when not known yet. */
    class trying {
        public final Format ooPs;

        public trying(Format format) {
            this.ooPs = format;
        }
    }
}
