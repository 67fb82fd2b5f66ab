/*
 * Drives a video ad from showAd through ADView, whose VideoView plays with timing taken from
 * ShadowMediaPlayer media info, so playback moves only as Loop advances the clock. show() must run
 * first in every test: it serves a video ad for u1 that takes 2 s to prepare and lasts 10 s,
 * starts it, and fills c and video. Tests then step the clock, move the activity through its
 * lifecycle with c, and read the player, the ad's progress record or the recorded callbacks.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.FileCache;
import com.dallero.sdk.data.local.store.AdStore;
import com.dallero.sdk.display.exoplayer2.SimpleExoPlayer;
import com.dallero.sdk.display.exoplayer2.ui.PlayerView;
import com.dallero.sdk.display.video.LoadingView;
import com.dallero.sdk.display.video.VideoView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import testutil.Loop;

/** A video ad shown by Dallero.showAd, played by the player stand-in on MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class VideoAdTest {
    @Rule
    public Fixture f = new Fixture();
    ActivityController<ADView> c;
    VideoView video;

    /** Serves a video ad at that URL (10 s, prepared 2 s after prepare) and shows it. */
    ShadowMediaPlayer.MediaInfo show(String url) {
        // Ad id 8 and the reward text come back later in the record lookup and in the callbacks.
        f.file("ad/u1", "{\"id\":8,\"type\":1,\"video\":\"" + url + "\",\"page\":\"http://ads.test/end.html\",\"reward\":\"50 coins\"}");
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(10000, 2000);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), info);
        f.init().showAd("u1", f);
        Loop.until(() -> shadowOf(f.activity).peekNextStartedActivity() != null);
        c = Robolectric.buildActivity(ADView.class, shadowOf(f.activity).getNextStartedActivity()).setup();
        video = Fixture.find(c.get().getWindow().getDecorView(), VideoView.class);
        return info;
    }

    SimpleExoPlayer player() {
        // The player is reached through the PlayerView inside the VideoView and cast to the SDK's
        // SimpleExoPlayer.
        return (SimpleExoPlayer) Fixture.find(video, PlayerView.class).getPlayer();
    }

    AdStore.Record record() {
        // The progress record the store keeps for ad 8.
        return AdProcessor.create(f.activity).getStore().getProgressStore().getRecord(8);
    }

    @Test
    public void videoAdPlaysThenGivesItsRewardShowsTheEndCardAndCloses() {
        show("http://ads.test/v.mp4");
        ADView view = c.get();
        LoadingView loading = Fixture.find(video, LoadingView.class);
        String page = AdProcessor.create(f.activity).getAdConfig().getLoadingPageUrl();
        // The loading web view shows the cached copy of the config's loading page through a file
        // URL, not the remote page.
        assertEquals("file:///" + FileCache.get(f.activity, page).getAbsolutePath(),
                shadowOf(Fixture.find(loading, WebView.class)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, loading.getVisibility());
        video.onPlayerStateChanged(true, 4); // an end before ready counts for nothing
        assertEquals(0, f.got.size());

        // After the 2 s of preparation the loading view hides and the player is set to play.
        Loop.advance(2000);
        assertEquals(View.GONE, loading.getVisibility());
        assertEquals(3, player().getPlaybackState());
        assertTrue(player().getPlayWhenReady());
        ViewGroup root = (ViewGroup) video.getParent();
        // The end card is the parent's second child. It stays invisible but is already loaded with
        // the ad's end page while the video plays.
        View endCard = root.getChildAt(1);
        assertEquals(View.INVISIBLE, endCard.getVisibility());
        assertEquals("http://ads.test/end.html", shadowOf(Fixture.find(endCard, WebView.class)).getLastLoadedUrl());
        // Back is ignored while the video is playing.
        view.onBackPressed();
        assertFalse(view.isFinishing());

        // Another 10 s reaches the end of the 10 s video. The reward is given once, the end card
        // appears and the video view is removed.
        Loop.advance(10000);
        video.onPlayerStateChanged(true, 4); // a second end is not counted again
        assertEquals("[reward 50 coins]", f.got.toString());
        assertEquals(View.VISIBLE, endCard.getVisibility());
        assertNull(video.getParent());
        // Back now closes the screen and, after the reward, reports that the video was watched in
        // full.
        view.onBackPressed();
        assertTrue(view.isFinishing());
        assertEquals("[reward 50 coins, adVideoClosedAfterFulView 8]", f.got.toString());
        Loop.until(() -> f.saw("POST /dallero/close"));
        // Exactly one completion event reached the server.
        assertEquals(1, f.server.requests().stream().filter(r -> r.contains("\"completion\"")).count());
    }

    @Test
    public void stopThenResumeResetsTheRecordAndPlaysOnFromThePause() {
        show("http://ads.test/v.mp4");
        // 5 s is 2 s of preparation plus about 3 s of play.
        Loop.advance(5000);
        c.pause().stop();
        // Stopping sets the record's close type to 1, and coming back resets it to 0.
        assertEquals(1, record().getCloseType());
        c.restart().resume();
        assertEquals(0, record().getCloseType());
        assertTrue(player().getPlayWhenReady());
        Loop.advance(1000);
        c.pause();
        long at = player().getCurrentPosition();
        // The position is the roughly 3000 ms played before the stop plus 1000 after, so playback
        // went on from the pause instead of restarting; the 500 ms margin allows for timing.
        assertTrue("paused at " + at, at >= 3500 && at <= 4500);
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void aConfigurationChangeSkipsOnlyTheNextPause() {
        show("http://ads.test/v.mp4");
        Loop.advance(3000);
        Configuration landscape = new Configuration(c.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(landscape);
        // The pause right after the configuration change does not stop playback, but the next one
        // does, so only one pause is skipped.
        c.pause().resume();
        assertTrue(player().getPlayWhenReady());
        c.pause();
        assertFalse(player().getPlayWhenReady());
    }

    @Test
    public void leavingBeforeTheVideoPlaysClosesOnlyThatShowingAsSkipped() {
        show("http://ads.test/v.mp4");
        // The first showing is stopped before preparation ends, and 12 s pass while it is stopped;
        // back then closes it, and it reports skipAndClosed.
        c.pause().stop();
        Loop.advance(12000);
        c.restart().resume();
        c.get().onBackPressed();
        // The first screen is fully torn down before the second show replaces c and video.
        c.pause().stop().destroy();
        show("http://ads.test/v.mp4");
        Loop.advance(12000);
        c.get().onBackPressed();
        // Both showings give the reward, but only the first closes as skipped, so its state does
        // not carry over to the second.
        assertEquals("[reward 50 coins, skipAndClosed 8, reward 50 coins, adVideoClosedAfterFulView 8]", f.got.toString());
    }

    @Test
    public void playerErrorLogsTheFailureReportsInternalErrorAndFinishes() {
        // The error is scheduled 3 s into playback, which is 5 s on the clock after the 2 s of
        // preparation, so advancing 6 s passes it.
        show("http://ads.test/v.m3u8?sig=1").scheduleErrorAtOffset(3000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        Loop.advance(6000);
        assertTrue(c.get().isFinishing());
        // A later error on a screen that is already finishing adds no second internalError.
        video.onError(new java.io.IOException("a second segment failed"));
        assertEquals("[internalError u1]", f.got.toString());
        // The failure is posted to the errors endpoint, and two requests carry a quality field.
        Loop.until(() -> f.saw("POST /dallero/errors") && f.server.requests().stream().anyMatch(r -> r.contains("\"failure\"")));
        assertEquals(2, f.server.requests().stream().filter(r -> r.contains("\"quality\"")).count());
    }
}
