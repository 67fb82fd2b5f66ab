/*
 * Sits between the player and the ad processor. The setters supply the ad request, views and
 * processor, and the player's callbacks drive setBuffering, onReady and onVideoEnded. Between
 * onReady and either onVideoEnded or reset, a runnable on the main looper saves the playback
 * position every 500 ms. At the end the controller makes the ad closable and pays a rewarded
 * unit's reward. With autoClose it also closes the ad, reports the result and finishes the
 * activity.
 */
package com.dallero.sdk.display.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.core.AdHelper;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.model.Ad;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdRequest;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.display.exoplayer2.SimpleExoPlayer;
import com.dallero.sdk.display.util.PrefReader;

/**
 * Drives one video ad around its player: a spinner while it buffers, the display session and the
 * saved playback position (read through PrefReader when the ad is paused) while it plays, and at
 * the end the close, the reward of a rewarded unit and, with autoClose, the result.
 */
public class VideoController {
    private static final long SAVE_EVERY_MS = 500;

    private final Activity activity;
    private final boolean autoClose;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ProgressBar spinner;
    private VideoView videoView;
    private AdRequest adRequest;
    private LoadingView loadingView;
    private AdProcessor adInfo;

    /**
     * Reschedules itself on every run, so once posted it keeps running until removeCallbacks stops
     * it. It reads videoView each time, so a view set by setVideoView takes effect from the next
     * tick. A position is written only while the player exists, is in playback state 3 and is set
     * to play; otherwise the last saved value stays.
     */
    private final Runnable savePosition = new Runnable() {
        @Override
        public void run() {
            SimpleExoPlayer player = videoView.tapPlayer.getPlayer();
            if (player != null && player.getPlaybackState() == 3 && player.getPlayWhenReady()) {
                // The long position is cast to int to fit the stored preference.
                PrefReader.setPosition(activity, (int) player.getCurrentPosition());
            }
            handler.postDelayed(this, SAVE_EVERY_MS);
        }
    };

    public VideoController(Activity activity, VideoView videoView, boolean autoClose) {
        this.activity = activity;
        this.videoView = videoView;
        this.autoClose = autoClose;
        spinner = new ProgressBar(activity);
        spinner.setVisibility(View.GONE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The spinner goes into the view given at construction, centred and hidden.
        videoView.addView(spinner, params);
    }

    public void setAdRequest(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    public void setVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    public void setLoadingView(LoadingView loadingView) {
        this.loadingView = loadingView;
    }

    public void setAdInfo(AdProcessor adInfo) {
        this.adInfo = adInfo;
    }

    public void setBuffering(boolean buffering) {
        spinner.setVisibility(buffering ? View.VISIBLE : View.GONE);
    }

    /** Playback started: the display session starts and the position is saved while it plays. */
    public void onReady() {
        // adInfo must already be set when playback becomes ready, since the session comes from it.
        adInfo.getSession().start("Video");
        // Resets the saved position to 0, so a pause before the first tick reads the start rather
        // than an earlier ad's value.
        PrefReader.setPosition(activity, 0);
        // Removing before posting keeps a single save loop even when onReady fires more than once.
        handler.removeCallbacks(savePosition);
        handler.post(savePosition);
    }

    /** The video played to its end: the ad may close, a rewarded unit gives its reward. */
    public void onVideoEnded() {
        handler.removeCallbacks(savePosition);
        spinner.setVisibility(View.GONE);
        adInfo.getCloseHandler().setClosable(true);

        AdUnit unit = adInfo.getAdUnit();
        if (unit != null && unit.isRewarded()) {
            Ad ad = adInfo.getAd();
            // A rewarded unit with no parsed ad still gets the reward notice, with an empty
            // message.
            adInfo.notifyReward(ad != null ? ad.getRewardMessage() : "");
        }

        if (autoClose) {
            AdHelper.closeAd(adInfo, adInfo.getCurrentAdId());
            // The result carries the ad's id when the request is an AdObject, and the unit id
            // otherwise.
            adInfo.notifyResult(ADResultListener.ADResult.adVideoClosedAfterFulView,
                    adRequest instanceof AdObject ? ((AdObject) adRequest).getAdId() : adRequest.getAdUnitId());
            activity.finish();
        }
    }

    /** Stops the position saving and the spinner; a later ready starts afresh. */
    public void reset() {
        // After reset no save runs, and the next onReady posts the loop again.
        handler.removeCallbacks(savePosition);
        spinner.setVisibility(View.GONE);
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
    }
}
