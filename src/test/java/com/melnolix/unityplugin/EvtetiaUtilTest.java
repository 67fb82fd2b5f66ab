/*
 * Checks the Unity-facing EvtetiaUtil in a UnityPlayerActivity host. One evtetiaCallback hears
 * popup and video events under prefixed names such as onPopupFail. Banners are added over the
 * activity's content. gotoVideo starts EvtetiaActivity, which starts VideoActivity for a result;
 * once the video ends and the page answers "1", that result is passed back and EvtetiaActivity
 * finishes.
 */
package com.melnolix.unityplugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evtetia.Banner;
import com.evtetia.Evtetia;
import com.evtetia.Served;
import com.evtetia.VideoActivity;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class EvtetiaUtilTest {
    @Rule public Served s = new Served();

    // The game's callback hears the popup and video events; banners go over the content; the video's result comes back.
    @Test
    public void drivesBannersPopupAndVideo() throws Exception {
        String banner = "{\"ad\":[{\"id\":\"3\",\"key\":\"k3\",\"image\":\"" + s.url("b.gif") + "\"}]}";
        s.put("b.gif", "GIF89a");
        s.put("ads/banner/default", banner);
        s.put("ads/banner/bottom", banner);
        s.put("ads/video/z1", "{\"ad\":[{\"id\":\"5\",\"key\":\"k5\",\"url\":\"" + s.url("v/clip.mp4") + "\"}]}");
        Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        EvtetiaUtil.setCallBackListener(s.listener(evtetiaCallback.class), host);
        // An empty zone requests the default banner, which is served at ads/banner/default.
        EvtetiaUtil.showBanner("", host);
        EvtetiaUtil.showBanner("bottom", host);
        Loop.until(() -> s.saw("POST /evtetia/view/banner/default") && s.saw("POST /evtetia/view/banner/bottom"));
        ViewGroup content = host.findViewById(android.R.id.content);
        // The second child of content is a container whose first child is a Banner.
        assertEquals(2, content.getChildCount());
        assertTrue(((ViewGroup) content.getChildAt(1)).getChildAt(0) instanceof Banner);

        // Caching a popup for an unserved zone fails, and the callback hears it as onPopupFail.
        Evtetia.cachePopup(host, "none");
        Loop.until(() -> s.events.contains("onPopupFail"));
        Evtetia.cacheVideo(host, "z1");
        Loop.until(() -> Served.videoPage() != null && shadowOf(Served.videoPage()).getLastLoadedUrl() != null);
        WebView page = Served.videoPage();
        Served.finish(page);

        // The host only starts EvtetiaActivity, which the test builds from that intent; it in turn
        // starts VideoActivity for a result.
        EvtetiaUtil.gotoVideo(host, EvtetiaActivity.class, "z1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        EvtetiaActivity unity = Robolectric.buildActivity(EvtetiaActivity.class, intent).setup().get();
        assertSame(unity, EvtetiaActivity.getInstance());
        ShadowActivity.IntentForResult started = shadowOf(unity).getNextStartedActivityForResult();
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, started.intent).setup().get();
        shadowOf(Served.videoView()).getOnPreparedListener().onPrepared(null);
        Served.videoView().stopPlayback(); // the video ends
        Served.js(page).watched("1", "30");
        Served.js(page).backResult("1");
        // The video screen's result code and intent are handed back to EvtetiaActivity, which then
        // finishes.
        shadowOf(unity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertTrue(unity.isFinishing());
        assertEquals(Arrays.asList("onPopupRequest", "onPopupFail", "onVideoRequest", "onVideoReady", "onVideoStart",
                "onVideoResult[true]"), s.events);
        Loop.until(() -> s.saw("POST /evtetia/videoview/video/z1", "time=30"));
    }
}
