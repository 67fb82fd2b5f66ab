package com.dallero.sdk.display.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.display.exoplayer2.hAHA.da;
import com.dallero.sdk.display.exoplayer2.hAHa.bh;
import com.dallero.sdk.display.exoplayer2.hAHa.bl;
import com.dallero.sdk.display.exoplayer2.hAHa.bq;
import com.dallero.sdk.display.exoplayer2.hAHa.bs;
import com.dallero.sdk.display.exoplayer2.hAhA.av;
import com.dallero.sdk.display.exoplayer2.hAhA.ax;
import com.dallero.sdk.display.exoplayer2.hAhA.bc;
import com.dallero.sdk.display.exoplayer2.hAha.aj;
import com.dallero.sdk.display.exoplayer2.hAha.al;
import com.dallero.sdk.display.exoplayer2.hAha.am;
import com.dallero.sdk.display.exoplayer2.hahA.j;
import com.dallero.sdk.display.exoplayer2.i;
import com.dallero.sdk.display.exoplayer2.p;
import com.dallero.sdk.display.exoplayer2.tap;
import com.dallero.sdk.display.exoplayer2.ui.PlayerView;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.local.tracking.Tracker;

import java.io.IOException;

/**
 * Video view for one ad. It owns a single player instance, built in the constructor and rebuilt on
 * demand in prepareSource after release has cleared it.
 */
public class TapPlayer extends PlayerView {

    private bq bandwidthMeter;
    Context context;
    p player;
    private bc dataSourceFactory;

    private bl.oops cacheSourceFactory;
    private long startPosition;
    private Tracker tracker;
    VideoView parentView;
    private al mediaSource;
    private AdProcessor adInfo;
    private Handler mainHandler;
    private Handler eventHandler;

    public TapPlayer(Context context) {
        this(context, null);
    }

    public TapPlayer(Context context, AttributeSet attr) {
        this(context, attr, 0);
    }

    public TapPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        mainHandler = new Handler();
        eventHandler = new Handler();

        // The player must exist before setPlayer, so this call has to come first.
        createPlayer();

        setPlayer(player);
        requestFocus();
        setKeepScreenOn(true);

        requestFocus();

    }

    private void createPlayer() {
        bandwidthMeter = new bq();

        av.oops videoTrackSelectionFactory = new av.oops(bandwidthMeter);
        dataSourceFactory = new ax(videoTrackSelectionFactory);

        // This is the same factory call prepareSource uses to rebuild the player after release.
        player = tap.oops(context, dataSourceFactory);
    }

    /**
     * Must run before prepare on HLS URLs, because the quality listener reads tracker and
     * startPosition when load events arrive. A null tracker there throws.
     */
    public void setup(Tracker tracker, long startPosition, AdProcessor adInfo) {
        this.tracker = tracker;
        this.startPosition = startPosition;
        this.adInfo = adInfo;
    }

    public void setParentView(VideoView videoView) {
        this.parentView = videoView;
    }

    public void setPlayerListener(i.dont videoView) {
        player.oops(videoView);
    }

    @Override
    public p getPlayer() {
        return player;
    }

    /**
     * Can be called more than once: after the first call player is null and later calls do
     * nothing. getPlayer then returns null until prepareSource runs again.
     */
    public void release() {
        if (player != null) {
            player.oops(false);
            player.ooPS();
            player = null;
        }
    }

    /**
     * Type is chosen only by the suffix of the URL's path, so a query string may follow "m3u8". A
     * null url throws here.
     */
    public void prepare(String url, bh.oops eventListener) {
        String userAgent = da.oops(context, "ExoPlayer");
        // This meter reports to eventListener through eventHandler. The cached source below is
        // built with the constructor's meter instead.
        bq meter = new bq(eventHandler, eventListener);
        cacheSourceFactory = new bs(context, userAgent, meter);
        // 2 = HLS stream, 3 = progressive file
        String path = Uri.parse(url).getPath();
        if (path != null && path.endsWith("m3u8")) {
            prepareSource(url, 2, true);
        } else {
            prepareSource(url, 3, true);
        }
    }

    private void prepareSource(String url, int type, boolean isPreview) {
        Log.d("TapPlayer", "makePlayerReady() called with source:  url is: " + url);
        // Rebuilds the player if release ran earlier. The rebuilt player gets no listener from
        // setPlayerListener and is not handed to the view with setPlayer.
        if (player == null) {
            player = tap.oops(new com.dallero.sdk.display.exoplayer2.my(context), dataSourceFactory);
        }

        player.oops(true);

        bl.oops cachedSourceFactory = com.dallero.sdk.display.exoplayer2.trying.oops("tap_cache", bandwidthMeter)
                .oops(context, isPreview);

        // Any type other than 2 or 3 leaves mediaSource as it was, which is null on first use.
        switch (type) {
            case 2:
                mediaSource = new j.oops(cachedSourceFactory)
                        .oops(Uri.parse(url));
                // Only HLS sources get the quality listener, and it needs mediaSource to be set
                // already, so it comes after the assignment.
                attachQualityListener();
                break;
            case 3:
                mediaSource = new aj.oops(cachedSourceFactory)
                        .oops(Uri.parse(url));
                break;
        }


        // Source setup comes before the final call that starts playback.
        player.oops(0.8f);
        player.oops(mediaSource);
        player.oops(0);
        player.oops(true);
    }

    // Reports the loaded stream height as video quality and forwards load errors
    private void attachQualityListener() {
        am listener = new am() {
            @Override
            public void ooPs(int windowIndex, al.oops mediaPeriodId) {

            }

            @Override
            public void oops(int windowIndex, al.oops mediaPeriodId) {

            }

            @Override
            public void oopS(int windowIndex, al.oops mediaPeriodId) {

            }

            @Override
            public void oops(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData) {
                // When a load carries no format, quality is logged as 0. For example, a 720-line
                // stream logs 720 and shows "720P".
                int quality;
                if (mediaLoadData.ooPs != null)
                    quality = mediaLoadData.ooPs.OoPS;
                else
                    quality = 0;
                // startPosition holds whatever setup received. VideoView passes the ad id there.
                tracker.getEventLogger().logQuality(startPosition, quality);
                Logger.log("START| VIDEO QUALITY->" + quality + "P", 3);
            }

            @Override
            public void oopS(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData) {
                int quality;
                if (mediaLoadData.ooPs != null)
                    quality = mediaLoadData.ooPs.OoPS;
                else
                    quality = 0;
                tracker.getEventLogger().logQuality(startPosition, quality);
                Logger.log("END| VIDEO QUALITY->" + quality + "P", 3);
            }

            @Override
            public void ooPs(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData) {

            }

            @Override
            public void oops(int windowIndex, al.oops mediaPeriodId, trying mediaLoadData) {

            }

            @Override
            public void oops(int windowIndex, al.oops mediaPeriodId, dont loadEventInfo, trying mediaLoadData, IOException error, boolean wasCanceled) {
                // Every load error on the HLS source ends the ad through VideoView.onError. That
                // call finishes the activity, so parentView must be set before prepare.
                parentView.onError(error);
            }
        };

        // Callbacks are posted on mainHandler, which is bound to the thread that built this view.
        mediaSource.oops(mainHandler, listener);
    }

}
