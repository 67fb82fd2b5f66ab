/*
 * Hosts one video ad. setup resolves the Ad from JSON when needed, creates a TapPlayer that
 * immediately starts loading the request's URL, builds a VideoController and puts a fading-in
 * LoadingView on top. As the player's event listener it maps player states onto that UI: buffering
 * toggles the controller's buffering flag, the first ready hides the loading view and starts the
 * controller and the ADView activity's web controller, and the end logs completion once and shows
 * the full image panel. Player and HLS load errors both go to onError, which ends the ad once and
 * finishes the activity. The activity must be an ADView, because state handling casts it.
 */
package com.dallero.sdk.display.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.dallero.sdk.util.Logger;
import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.display.exoplayer2.ExoPlaybackException;
import com.dallero.sdk.display.exoplayer2.PlaybackParameters;
import com.dallero.sdk.display.exoplayer2.upstream.BandwidthMeter;
import com.dallero.sdk.display.exoplayer2.trackselection.TrackSelectionArray;
import com.dallero.sdk.display.exoplayer2.source.TrackGroupArray;
import com.dallero.sdk.display.exoplayer2.Player;
import com.dallero.sdk.display.exoplayer2.Timeline;
import com.dallero.sdk.display.util.VideoPreferences;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.model.AdRequest;
import com.dallero.sdk.data.model.Ad;
import com.dallero.sdk.data.local.tracking.Tracker;

public class VideoView extends RelativeLayout implements
        BandwidthMeter.EventListener,
        Player.EventListener {

    TapPlayer tapPlayer;

    VideoController controller;

    /**
     * Uses its own codes, not player states: 0 idle, 3 playing after resume, 4 paused, 6 ended.
     */
    private int playbackState;

    /**
     * Position saved by pausePlayback for resumePlayback; -1 until the first pause.
     */
    private long lastPosition;
    private LayoutParams layoutParams;
    private String videoUrl;
    private AdRequest adRequest;
    private boolean autoClose;

    private boolean ended;
    private boolean errored;
    private AdProcessor adInfo;
    private long adId;
    private Activity activity;
    private boolean ready;
    private LoadingView loadingView;

    public VideoView(Activity activity, AttributeSet attrs, int defStyleAttr) {
        super(activity, attrs, defStyleAttr);

        this.playbackState = 0;
        this.videoUrl = "";
        this.lastPosition = -1;
        ended = false;
        errored = false;
        ready = false;
        this.activity = activity;

    }

    public VideoView(Activity activity) {
        this(activity, null);
    }

    public VideoView(Activity activity, AttributeSet attr) {
        this(activity, attr, 0);
    }

    public void setup(
            AdRequest adRequest,
            boolean autoClose,
            AdProcessor info) {

        setBackgroundColor(Color.parseColor("#000000"));
        this.adRequest = adRequest;
        this.autoClose = autoClose;
        this.adInfo = info;
        // Read before initTapPlayer, which passes it to TapPlayer for quality logging.
        adId = info.getAdId();

        videoUrl = adRequest.getVideoUrl();
        // Runs before the player is created, so adInfo already holds the parsed Ad if the JSON
        // yields one.
        parseAd();

        initTapPlayer();
        initController();
        initLayoutParams();
        // Added after the player, so RelativeLayout draws it on top of the video.
        addView(loadingView = new LoadingView(adInfo.getContext(), adInfo.getAdConfig().getLoadingPageUrl()), layoutParams);
        fadeInLoadingView();
    }

    private void parseAd() {

        // Returns early when an Ad is already set, when the JSON is null or empty, or when there
        // is no data source; adInfo is changed only if parsing returns a non-null Ad.
        if (adInfo.getAd() != null) return;

        String json = adRequest.getAdJson();

        if (json == null || "".equals(json)) return;

        Tracker tracker = adInfo.getTracker();
        if (tracker == null)
            tracker = Tracker.getInstance(activity);

        com.dallero.sdk.data.local.tracking.storage.AdDataSource dataSource = tracker.getDataSource();
        if (dataSource == null) return;
        Ad ad = dataSource.parseAd(json);
        if (ad != null)
            adInfo.setAd(ad);
    }

    private void initTapPlayer() {
        tapPlayer = new TapPlayer(adInfo.getContext());
        tapPlayer.setParentView(this);
        // Quality events are logged against adId.
        tapPlayer.setup(adInfo.getTracker(), adId, adInfo);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
        addView(tapPlayer, layoutParams);
        // Registered before prepare so that state changes from the first load reach
        // onPlayerStateChanged.
        tapPlayer.setPlayerListener(this);
        tapPlayer.prepare(videoUrl, this);
    }

    private void initController() {
        controller = new VideoController(activity, this, autoClose);
        controller.setAdRequest(adRequest);
        controller.setVideoView(this);
        controller.setLoadingView(loadingView);
        controller.setAdInfo(adInfo);
    }

    private void initLayoutParams() {
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 1);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 1);
    }

    private void fadeInLoadingView() {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(
                ObjectAnimator.ofFloat(loadingView, "alpha", 0f, 1f));
        animatorSet.setInterpolator(new AccelerateInterpolator(1.5f));
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (!ready)
                    loadingView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!ready)
                    loadingView.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
    }

    public void pausePlayback() {

        // Pauses only when the player is in state 3 (ready), is playing, and the ad has not ended
        // (6); the position is saved and the state set to 4.
        if (tapPlayer != null
                && tapPlayer.getPlayer() != null
                && tapPlayer.getPlayer().getPlaybackState() == 3) {
            if (tapPlayer.getPlayer().getPlayWhenReady()) {
                if (playbackState != 6) {
                    lastPosition = tapPlayer.getPlayer().getCurrentPosition();
                    tapPlayer.getPlayer().setPlayWhenReady(false);
                    playbackState = 4;
                }
            }
        }

    }

    public void resumePlayback() {

        if (tapPlayer != null
                && tapPlayer.getPlayer() != null) {
            // Only acts when the player is not set to play: it seeks to the position saved by
            // pausePlayback, resumes, and sets the state to 3.
            if (!tapPlayer.getPlayer().getPlayWhenReady()) {
                tapPlayer.getPlayer().seekTo(lastPosition);
                tapPlayer.getPlayer().setPlayWhenReady(true);
                playbackState = 3;
            }
        }

    }

    /**
     * Ends the ad: records the failure, reports an internal error to the listener and finishes the
     * activity. errored stops a later state 4 from logging completion, and a later error from
     * ending the ad again.
     */
    public void onError(Exception error) {
        if (errored) return;
        errored = true;
        ready = false;

        // The player is released before anything is reported, so playback stops even if a later
        // step throws.
        tapPlayer.release();

        Logger.log("[VideoView] Error While playing video ad with value = [" + error + "]", Log.WARN);
        // A null error, as passed by onPlayerError when no source exception can be read, skips
        // reporting but still logs the failure and finishes the activity.
        if (error != null) {
            adInfo.getErrorReporter()
                    .report(error, "VideoView", "onErrorOccurred");

            Logger.log("[VideoView] onErrorOccurred happened with: error = [" + error + "]");
        }

        adInfo.getTracker()
                .getEventLogger()
                .logFailure(adId, 1, 300);

        com.dallero.sdk.core.AdErrorHandler.handle(adInfo, adId);
        adInfo.notifyResult(ADResultListener.ADResult.internalError, adRequest.getAdUnitId());
        activity.finish();

    }

    @Override
    public void onPositionDiscontinuity(int reason) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int state) {
        // setup prepares the player before initController runs, so any state change that arrives
        // while the controller is still null is ignored.
        if (controller == null) return;

        // 1 idle, 2 buffering, 3 ready, 4 ended
        switch (state) {
            case 1:
                playbackState = 0;
                break;
            case 2:
                Logger.log("onPlayerStateChanged: STATE_BUFFERING", Log.ERROR);
                controller.setBuffering(true);
                break;
            case 3:
                Logger.log("onPlayerStateChanged: STATE_READY," + ready, Log.ERROR);
                loadingView.setVisibility(GONE);
                controller.setBuffering(false);

                // The loading view and buffering flag are updated on every ready, but onReady and
                // initWebController run only on the first ready until reset clears the flag.
                if (ready) return;

                ready = true;
                controller.onReady();
                ((ADView) activity).initWebController();
                break;
            case 4:
                // Completion is handled only once, only after a ready, and never after an error.
                if (ended) break;
                if (!ready) break;
                if (errored) break;
                playbackState = 6;
                Logger.log("STATE_ENDED", 1);

                adInfo.getTracker().getEventLogger().logCompletion(
                        adId,
                        4,
                        1,
                        Integer.parseInt(VideoPreferences.read(adInfo.getContext())));

                // Written after logging, so the next completion reads 1.
                VideoPreferences.write(adInfo.getContext(), 1);

                ((ADView) activity).initFullImagePanel(false, true);
                controller.onVideoEnded();
                ended = true;
                break;
        }
    }

    public int getVideoState() {
        return playbackState;
    }

    public boolean hasError() {
        return errored;
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

        // getSourceException throws IllegalStateException for errors whose type is not source, so
        // the exception stays null in that case and onError gets null.
        Exception exception = null;

        try {
            exception = error.getSourceException();
        } catch (IllegalStateException e) {
            Log.d("Video-View", "onErrorOccurred happened with: error = [" + e + "]");
            e.printStackTrace();
        } catch (Exception e) {
            Log.d("Video-View", "onErrorOccurred happened with: error = [" + e + "]");
            e.printStackTrace();
        }

        onError(exception);
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onSeekProcessed() {

    }

    /**
     * Clears the flags so a new ready and end cycle is handled again; playbackState and
     * lastPosition keep their values.
     */
    public void reset() {
        ended = false;
        errored = false;
        ready = false;
        tapPlayer.release();
        controller.reset();
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate) {

    }
}
