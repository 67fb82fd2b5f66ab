/*
 * Follows a rewarded video from cache to result. Caching builds an overlay web view and a
 * VideoView. Finishing the overlay page makes the video ready, and showVideo starts VideoActivity
 * for a result. The test then plays the roles of the player and the page: it prepares the video,
 * reports a watched time, and answers the back press. "0" only hides the video, and "1" finishes
 * the screen with a true result, after which the video is no longer ready.
 */
package com.evtetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    @Rule public Served s = new Served();

    // Cached, ready when the overlay page loads, shown in VideoActivity: plays, reports progress and the view;
    // the page's back answer "0" hides the video, "1" ends with the result.
    @Test
    public void cachesShowsAndRewards() throws Exception {
        s.put("ads/video/default", "{\"ad\":[{\"id\":\"5\",\"key\":\"k5\",\"url\":\"" + s.url("v/clip.mp4") + "\"}]}");
        Evtetia.setVideoListener(s.listener(VideoAdListener.class));
        Evtetia.setVideoResultListener(s.listener(VideoResult.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Evtetia.cacheVideo(activity);
        // Both the web view and its loaded URL must exist before the test can read either.
        Loop.until(() -> Evtetia.video.webView != null && shadowOf(Evtetia.video.webView).getLastLoadedUrl() != null);
        WebView web = Evtetia.video.webView;
        // The overlay page is served beside the clip, at the same path ending in .html.
        assertEquals(s.url("v/clip.html"), shadowOf(web).getLastLoadedUrl());
        ShadowVideoView player = shadowOf(Evtetia.video.videoView);
        assertEquals(s.url("v/clip.mp4"), player.getVideoURIString());
        // Having the player and page is not enough: readiness waits for the page to finish.
        assertFalse(Evtetia.isReadyVideo(activity));
        Served.finish(web);
        assertTrue(Evtetia.isReadyVideo(activity));

        Evtetia.showVideo(activity);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Evtetia.VIDEO_REQUEST_CODE, started.requestCode);
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        player.setDuration(3000);
        // Robolectric never prepares media, so the test sets the duration and calls onPrepared
        // itself. The SDK then starts playback and tells the page the position and duration, as in
        // timer(0.0,3000).
        player.getOnPreparedListener().onPrepared(null);
        assertTrue(Evtetia.video.videoView.isPlaying());
        Loop.until(() -> "timer(0.0,3000);".equals(shadowOf(web).getLastEvaluatedJavascript()));
        assertEquals(Arrays.asList("onRequest", "onReady", "onStart"), s.events);

        // Reporting "1" and "3" through the page posts a view with time=3.
        Served.js(web).watched("1", "3");
        Loop.until(() -> s.saw("POST /evtetia/videoview/video/default", "id=5&key=k5&time=3"));
        screen.onBackPressed();
        assertEquals("back_press();", shadowOf(web).getLastEvaluatedJavascript());
        // Answer "0" hides the player but keeps the screen open.
        Served.js(web).backResult("0");
        Loop.advance(0);
        assertEquals(View.GONE, Evtetia.video.videoView.getVisibility());
        assertFalse(screen.isFinishing());
        Evtetia.video.videoView.stopPlayback(); // the video ends

        // Answer "1" finishes with RESULT_OK and reports onResult(true); after that the video is
        // no longer ready.
        Served.js(web).backResult("1");
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList("onRequest", "onReady", "onStart", "onResult[true]"), s.events);
        assertFalse(Evtetia.isReadyVideo(activity));
    }

    @Test
    public void failsWithoutAnswer() {
        Evtetia.setVideoListener(s.listener(VideoAdListener.class));
        Evtetia.cacheVideo(Robolectric.buildActivity(Activity.class).setup().get(), "none");
        Loop.until(() -> s.events.contains("onFail"));
        assertEquals(Arrays.asList("onRequest", "onFail"), s.events);
        // After a failed cache, isReadyVideo answers false even when given a null activity.
        assertFalse(Evtetia.isReadyVideo(null));
    }
}
