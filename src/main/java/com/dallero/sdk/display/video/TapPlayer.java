/*
 * Plays one ad video inside an ExoPlayer view: the constructor builds a SimpleExoPlayer with
 * adaptive track selection and binds it to the view, and prepare picks an HLS or progressive
 * source from the URL and starts playback. Media is read through a cache-backed data source
 * factory from VideoCache. For HLS, a listener logs each load's track height to the tracker
 * against adId and passes load errors to the parent VideoView's onError. Because those callbacks
 * read tracker, adId and parentView, setup and setParentView must run before prepare. release
 * stops and drops the player, and prepareSource builds a new one if it is null.
 */
package com.dallero.sdk.display.video;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.display.exoplayer2.util.Util;
import com.dallero.sdk.display.exoplayer2.upstream.BandwidthMeter;
import com.dallero.sdk.display.exoplayer2.upstream.DataSource;
import com.dallero.sdk.display.exoplayer2.upstream.DefaultBandwidthMeter;
import com.dallero.sdk.display.exoplayer2.upstream.DefaultDataSourceFactory;
import com.dallero.sdk.display.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.dallero.sdk.display.exoplayer2.trackselection.DefaultTrackSelector;
import com.dallero.sdk.display.exoplayer2.trackselection.TrackSelector;
import com.dallero.sdk.display.exoplayer2.source.ExtractorMediaSource;
import com.dallero.sdk.display.exoplayer2.source.MediaSource;
import com.dallero.sdk.display.exoplayer2.source.MediaSourceEventListener;
import com.dallero.sdk.display.exoplayer2.source.hls.HlsMediaSource;
import com.dallero.sdk.display.exoplayer2.Player;
import com.dallero.sdk.display.exoplayer2.SimpleExoPlayer;
import com.dallero.sdk.display.exoplayer2.DefaultRenderersFactory;
import com.dallero.sdk.display.exoplayer2.ExoPlayerFactory;
import com.dallero.sdk.display.exoplayer2.VideoCache;
import com.dallero.sdk.display.exoplayer2.ui.PlayerView;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.local.tracking.Tracker;

import java.io.IOException;

public class TapPlayer extends PlayerView {

    /**
     * Created in createPlayer and shared by the adaptive track selection factory and the
     * VideoCache lookup in prepareSource.
     */
    private DefaultBandwidthMeter bandwidthMeter;
    Context context;
    /**
     * Null after release; prepareSource checks for that and creates a new instance.
     */
    SimpleExoPlayer player;
    private TrackSelector trackSelector;

    private DataSource.Factory dataSourceFactory;
    private long adId;
    private Tracker tracker;
    VideoView parentView;
    /**
     * The source last passed to the player; attachQualityListener registers on it, so it must be
     * assigned first.
     */
    private MediaSource mediaSource;
    private AdProcessor adInfo;
    /**
     * Both handlers use the no-argument Handler constructor, which binds to the calling thread's
     * Looper, so the view must be constructed on a thread that has one; mainHandler delivers media
     * source events and eventHandler delivers bandwidth meter events.
     */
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

        // The player has to exist before setPlayer, or the view would be bound to null.
        createPlayer();

        setPlayer(player);
        requestFocus();
        setKeepScreenOn(true);

        requestFocus();

    }

    private void createPlayer() {
        bandwidthMeter = new DefaultBandwidthMeter();

        // Adaptive selection uses the meter's bandwidth estimates to choose among the stream's
        // variants.
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
    }

    /**
     * Must run before prepare on HLS URLs, because the quality listener reads tracker and
     * adId when load events arrive. A null tracker there throws.
     */
    public void setup(Tracker tracker, long adId, AdProcessor adInfo) {
        this.tracker = tracker;
        this.adId = adId;
        this.adInfo = adInfo;
    }

    public void setParentView(VideoView videoView) {
        this.parentView = videoView;
    }

    public void setPlayerListener(Player.EventListener videoView) {
        player.addListener(videoView);
    }

    @Override
    public SimpleExoPlayer getPlayer() {
        return player;
    }

    /**
     * Safe to call repeatedly: the null check makes a second call a no-op, as happens when onError
     * and then VideoView.reset both release.
     */
    public void release() {
        if (player != null) {
            player.setPlayWhenReady(false);
            player.release();
            player = null;
        }
    }

    /**
     * Type is chosen only by the suffix of the URL's path, so a query string may follow "m3u8". A
     * null url throws here.
     */
    public void prepare(String url, BandwidthMeter.EventListener eventListener) {
        String userAgent = Util.getUserAgent(context, "ExoPlayer");
        // Built with eventHandler, so bandwidth callbacks to eventListener are posted on that
        // handler's thread.
        DefaultBandwidthMeter meter = new DefaultBandwidthMeter(eventHandler, eventListener);
        dataSourceFactory = new DefaultDataSourceFactory(context, userAgent, meter);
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
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(new DefaultRenderersFactory(context), trackSelector);
        }

        player.setPlayWhenReady(true);

        // The cache is looked up with the construction-time meter, not the one built in prepare;
        // isPreview is true on every call from prepare.
        DataSource.Factory cachedSourceFactory = VideoCache.getInstance("tap_cache", bandwidthMeter)
                .getDataSourceFactory(context, isPreview);

        switch (type) {
            case 2:
                mediaSource = new HlsMediaSource.Factory(cachedSourceFactory)
                        .createMediaSource(Uri.parse(url));
                // Must follow the assignment above, since the listener is added to mediaSource.
                attachQualityListener();
                break;
            case 3:
                mediaSource = new ExtractorMediaSource.Factory(cachedSourceFactory)
                        .createMediaSource(Uri.parse(url));
                break;
        }


        player.setVolume(0.8f);
        // The source is prepared and then rewound to 0 so playback starts from the beginning, and
        // setPlayWhenReady makes it play as soon as enough is buffered.
        player.prepare(mediaSource);
        player.seekTo(0);
        player.setPlayWhenReady(true);
    }

    // Reports the loaded stream height as video quality and forwards load errors
    private void attachQualityListener() {
        MediaSourceEventListener listener = new MediaSourceEventListener() {
            @Override
            public void onMediaPeriodCreated(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

            }

            @Override
            public void onMediaPeriodReleased(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

            }

            @Override
            public void onReadingStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {

            }

            @Override
            public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                int quality;
                // A load without a track format logs 0; a 720-line variant logs 720 and writes
                // "START| VIDEO QUALITY->720P".
                if (mediaLoadData.trackFormat != null)
                    quality = mediaLoadData.trackFormat.height;
                else
                    quality = 0;
                // Quality is logged against the ad id that setup received.
                tracker.getEventLogger().logQuality(adId, quality);
                Logger.log("START| VIDEO QUALITY->" + quality + "P", Log.DEBUG);
            }

            @Override
            public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
                int quality;
                if (mediaLoadData.trackFormat != null)
                    quality = mediaLoadData.trackFormat.height;
                else
                    quality = 0;
                // Logged again on completion, so each finished load produces two quality entries,
                // one at start and one at end.
                tracker.getEventLogger().logQuality(adId, quality);
                Logger.log("END| VIDEO QUALITY->" + quality + "P", Log.DEBUG);
            }

            @Override
            public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                // parentView must already be set; VideoView.onError ignores calls after its first,
                // so several failed loads end the ad only once.
                parentView.onError(error);
            }
        };

        // Callbacks run on mainHandler's thread, the one that constructed this view.
        mediaSource.addEventListener(mainHandler, listener);
    }

}
