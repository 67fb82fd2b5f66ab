/*
 * Fetches one video ad for a zone on a background thread and builds a black RelativeLayout with a
 * VideoView under a transparent WebView overlay. It hands that layout to VideoActivity through its
 * bridge once both exist. cache or show calls get, which rebuilds the views and requests the ad;
 * then, on the handler, it configures the WebView, sets the video source and loads the overlay
 * page. The page reports back through the JS object to localAdListener, which updates isReady,
 * result and currentTime and forwards events to the app listener and the bridge. startVideo runs
 * after the player is prepared and resumes from currentTime when an earlier play was cut short.
 */
package com.evtetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video {

    boolean isReady = false;
    WebView webView;
    private RelativeLayout layout;
    VideoView videoView;
    VideoResult videoResult;
    boolean result;
    private JSONObject ad;
    private Activity activity;
    private String zone;
    private boolean isAvailable = false;
    private boolean show;
    private float currentTime = 0;
    private boolean activityOpen = false;
    private Handler handler = new Handler();
    private VideoAdListener videoAdListener;
    private VideoActivity.videoBridge videoBridge;
    private String type = "video";
    private boolean notAddView = true;
    /**
     * Receives every event from the request flow and from the overlay page; page events change
     * isReady, result and currentTime only through this object.
     */
    private LocalAdListener localAdListener = new LocalAdListener() {
        @Override
        public void onClose() {

        }

        @Override
        public void onRequest() {
            // A new request means a new ad, so the resume position and the view-reported flag left
            // from a previous ad are cleared.
            currentTime = 0;
            isReady = false;
            result = false;
            if (videoAdListener != null)
                videoAdListener.onRequest();
        }

        @Override
        public void onReady() {
            if (videoAdListener != null)
                videoAdListener.onReady();
            isReady = true;
        }

        @Override
        public void onFail() {
            if (videoAdListener != null)
                videoAdListener.onFail();
            // Status "1" makes VideoActivity finish with the current result, so a failure also
            // closes an open ad screen.
            if (videoBridge != null)
                videoBridge.onBackPressedResult("1");
        }

        @Override
        public void onShow() {

            if (videoAdListener != null) {
                videoAdListener.onStart();
            }
        }

        @Override
        public void onClick(String id, String click) {
            try {
                // The page may pass its own click targets as a JSON array string; an empty string
                // keeps the ad's existing "click" value, and invalid JSON falls into the catch and
                // is reported as a failure.
                if (!click.isEmpty())
                    ad.put("click", new JSONArray(click));
                util.click(activity, ad, type, zone);
                if (videoAdListener != null)
                    videoAdListener.onClick();
            } catch (Exception ex) {
                localAdListener.onFail();
            }
        }

        @Override
        public void onVideoViewPass(String status, String time) {
            try {
                util.sendVideoView(activity, type, ad, time, zone);
                // result records that the view was sent; VideoActivity turns it into RESULT_OK and
                // passes it to videoResult.
                result = true;
            } catch (Exception ex) {
                localAdListener.onFail();
            }
        }

        @Override
        public void onBackPressedResult(String status) {
            // "0" only hides the video; any other status goes to the bridge, where "1" finishes
            // the activity.
            if (status != null)
                if (status.equals("0")) {
                    // JavaScript interface calls arrive on a WebView background thread, so the
                    // view change is posted through handler instead of being made on the caller's
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            videoView.setVisibility(View.GONE);
                        }
                    });
                } else if (videoBridge != null) {
                    videoBridge.onBackPressedResult(status);
                }
        }

        @Override
        public void setOrientation(int orientation) {
            if (videoBridge != null)
                videoBridge.onChangeOrientation(orientation);
        }

        @Override
        public void mute(boolean mute) {
            if (mute)
                util.MuteAudio(activity);
            else
                util.UnMuteAudio(activity);
        }
    };

    /**
     * Prefetches without opening the activity. The bridge is dropped so a new layout is not pushed
     * into an old activity, and an ad that is already ready is not fetched again.
     */
    void cache(Activity activity, String zone) {
        if (!util.isConnected()) {
            localAdListener.onFail();
            return;
        }
        videoBridge = null;
        this.zone = zone;
        this.activity = activity;
        if (!isReady) {
            get();
        }
    }

    /**
     * The activity opens before loading, so its progress dialog covers the wait; when an ad is
     * already ready, the activity's attachBridge receives the existing layout at once. Returns
     * false only when offline.
     */
    boolean show(Activity activity, String zone) {
        if (!util.isConnected()) {
            localAdListener.onFail();
            return false;
        }
        videoBridge = null;
        this.zone = zone;
        this.activity = activity;
        activity.startActivityForResult(new Intent(activity, VideoActivity.class), Evtetia.VIDEO_REQUEST_CODE);
        if (!isReady) {
            get();
        }
        return true;
    }

    /**
     * Whichever comes second delivers the layout: here if get has already built it, otherwise at
     * the end of get's posted block.
     */
    void attachBridge(VideoActivity.videoBridge videoBridge) {
        this.videoBridge = videoBridge;
        if (layout != null) {
            this.videoBridge.onReady(layout);
        }
    }

    void setVideoAdListener(VideoAdListener videoAdListener) {
        this.videoAdListener = videoAdListener;
    }

    void setVideoResultListener(VideoResult videoResult) {
        this.videoResult = videoResult;
    }

    boolean isReadyVideo() {
        return isReady;
    }

    /**
     * initLayout runs before the network thread so the views exist before they are configured; the
     * request and target check run off the main thread, and all WebView work is posted back
     * through handler. Only the first entry of the filtered "ad" array is used, and an empty array
     * throws and is reported as a failure.
     */
    private void get() {
        initLayout();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    localAdListener.onRequest();
                    JSONObject json = new JSONObject(util.request(activity, type, zone));
                    ad = util.checkTarget(activity, json.getJSONArray("ad")).get(0);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                webView.setWebViewClient(new WebViewClient() {

                                    @Override
                                    public void onPageFinished(WebView view, String url) {
                                        super.onPageFinished(view, url);
                                        // Readiness is signalled when the overlay page finishes
                                        // loading, not when the video is prepared.
                                        localAdListener.onReady();
                                    }

                                });
                                if (ad.has("rc"))
                                    webView.clearCache(true);
                                webView.getSettings().setJavaScriptEnabled(true);
                                webView.getSettings().setPluginState(WebSettings.PluginState.ON);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                                    webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
                                webView.setWebChromeClient(new WebChromeClient());
                                webView.addJavascriptInterface(new JS(activity, localAdListener, type), "Android");
                                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
                                webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 20);
                                webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
                                webView.getSettings().setAppCacheEnabled(true);
                                // URLs ending in .php or .html are page-only ads and give the
                                // VideoView no source; any other URL is played as the video
                                // itself.
                                if (!ad.getString("url").endsWith(".php") && !ad.getString("url").endsWith(".html"))
                                    videoView.setVideoURI(Uri.parse(ad.getString("url")));
                                webView.loadUrl(getHtmlFile());
                                webView.setBackgroundColor(Color.TRANSPARENT);
                                if (videoBridge != null)
                                    videoBridge.onReady(layout);
                            } catch (Exception e) {
                                localAdListener.onFail();
                            }
                        }

                    });
                } catch (Exception ex) {
                    localAdListener.onFail();
                }
            }
        }).start();
    }

    // The overlay page shares the ad URL with its extension replaced by ".html".
    private String getHtmlFile() throws JSONException {
        // The URL is split on every dot and the last piece dropped, so only the text after the
        // final dot is replaced. For example, ".../clip.mp4" becomes ".../clip.html". A URL with
        // no dot splits into one piece and leaves no parts to join.
        if (ad.getString("url").endsWith(".html"))
            return ad.getString("url");
        else {
            String[] urlParts = ad.getString("url").split("\\.");
            util.Log(util.implode(".", Arrays.copyOf(urlParts, urlParts.length - 1)) + ".html");
            return util.implode(".", Arrays.copyOf(urlParts, urlParts.length - 1)) + ".html";
        }
    }

    /**
     * Each call throws away the previous views and builds new ones, so a layout already shown in
     * an activity is not reused; the WebView is added second and so draws over the video.
     */
    private void initLayout() {
        webView = null;
        layout = null;
        videoView = null;
        webView = new WebView(activity);
        videoView = new VideoView(activity);
        layout = new RelativeLayout(activity);
        layout.setBackgroundColor(Color.BLACK);
        RelativeLayout.LayoutParams videoParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(videoView, videoParams);
        layout.addView(webView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // On completion the video is hidden and the page is told through complete().
                videoView.setVisibility(View.GONE);
                util.sendToJS("complete();", webView);
            }
        });
    }

    void startVideo() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The page learns whether sound is on from the music stream volume: a volume of zero sends
        // sound(false), anything else sound(true).
        util.sendToJS("sound(" + (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) == 0 ? "false" : "true") + ");", webView);
        // A currentTime above zero means an earlier play was cut short, so playback resumes there
        // and onShow, which triggers onStart, fires only for a fresh play.
        if (currentTime > 0) {
            videoView.seekTo((int) currentTime);
            videoView.start();
        } else {
            localAdListener.onShow();
            videoView.start();
        }
        final int duration = videoView.getDuration();
        // Report playback progress to the page once per second while playing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends as soon as playback stops, so a pause or completion ends this
                // thread and the next startVideo starts a new one. currentTime is a float in
                // milliseconds, so 4.5 seconds into a 30-second video sends timer(4500.0,30000).
                while (videoView.isPlaying()) {
                    try {
                        currentTime = videoView.getCurrentPosition();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                util.sendToJS("timer(" + currentTime + "," + duration + ");", webView);
                            }
                        });
                        Thread.sleep(1000);
                    } catch (InterruptedException ignore) {
                    }
                }
            }
        }).start();
    }
}
