/*
 * Drives a Banner end to end against served files: the ad JSON under ads/banner/<zone>, the image
 * put inline into the web view, view and click reports posted to the server, and listener events
 * recorded by the Served rule. When the ad has a "two" field, the first click shows a button, and
 * that button's click opens the link and loads a new ad. Without it, the first click opens at
 * once. When nothing is served, the banner fails and hides.
 */
package com.evtetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.View;

import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    @Rule public Served s = new Served();

    // Loads and shows the image; a click shows the second-step button (default text); its click reports, opens and reloads.
    @Test
    public void showsAndClicksInTwoSteps() throws Exception {
        s.put("b.gif", "GIF89a");
        // An empty "two" still turns on the second step, and the button then shows its default
        // text.
        s.put("ads/banner/top", "{\"ad\":[{\"id\":\"3\",\"key\":\"k3\",\"two\":\"\",\"image\":\"" + s.url("b.gif")
                + "\",\"click\":[\"https://ex.com/3\"]}]}");
        Served.canOpen("https://ex.com/3");
        Banner.setListener(s.listener(AdListener.class));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Banner banner = new Banner(activity, "top");
        activity.setContentView(banner);

        Loop.until(() -> s.events.contains("onShow"));
        assertEquals(Arrays.asList("onRequest", "onReady", "onShow"), s.events);
        assertSame(banner.root, banner.getChildAt(0));
        assertEquals(View.VISIBLE, banner.root.getVisibility());
        assertEquals(View.VISIBLE, banner.webView.getVisibility());
        // The image is not loaded by URL: its bytes appear Base64-encoded in the data given to the
        // web view.
        assertTrue(shadowOf(banner.webView).getLastLoadData().data
                .contains(Base64.encodeToString("GIF89a".getBytes(), Base64.DEFAULT)));
        Loop.until(() -> s.saw("POST /evtetia/view/banner/top", "id=3&key=k3"));
        activity.setContentView(new View(activity)); // detached and attached again, as in a list
        activity.setContentView(banner);
        // Re-attaching must not rebuild the layout: the same root is still the first child.
        assertSame(banner.root, banner.getChildAt(0));

        // The click comes through the "Android" JavaScript interface, as the page would send it;
        // Loop.advance(0) runs what that call posted to the main looper.
        Served.js(banner.webView).click("1", "1");
        Loop.advance(0);
        assertEquals(View.VISIBLE, banner.twoBtn.getVisibility());
        assertEquals(View.GONE, banner.webView.getVisibility());
        assertEquals("مشاهده تبلیغ", banner.twoBtn.getText().toString());
        // The first click only swaps the web view for the button; no activity has been started
        // yet.
        assertNull(Served.opened());

        banner.twoBtn.performClick();
        // The button opens the link synchronously. onClick and the next request, ready and show
        // come through the looper, bringing events to seven.
        assertEquals(Uri.parse("https://ex.com/3"), Served.opened());
        assertEquals(View.GONE, banner.twoBtn.getVisibility());
        Loop.until(() -> s.events.size() == 7);
        assertEquals(Arrays.asList("onRequest", "onReady", "onShow", "onClick", "onRequest", "onReady", "onShow"), s.events);
        Loop.until(() -> s.saw("POST /evtetia/click/banner/top", "id=3&key=k3"));
    }

    // Without a "two", the first click opens the ad.
    @Test
    public void clicksAtOnceWithoutSecondStep() throws Exception {
        s.put("b.gif", "GIF89a");
        s.put("ads/banner/default", "{\"ad\":[{\"id\":\"3\",\"key\":\"k3\",\"image\":\"" + s.url("b.gif")
                + "\",\"click\":[\"https://ex.com/3\"]}]}");
        Served.canOpen("https://ex.com/3");
        Banner.setListener(s.listener(AdListener.class));
        // A banner built without a zone requests the "default" zone, which is where this ad is
        // served.
        Banner banner = new Banner(Robolectric.buildActivity(Activity.class).setup().get());
        Loop.until(() -> s.events.contains("onShow"));
        Served.js(banner.webView).click("1", "1");
        Loop.advance(0);
        assertEquals(Uri.parse("https://ex.com/3"), Served.opened());
        assertEquals(View.GONE, banner.twoBtn.getVisibility());
        assertTrue(s.events.contains("onClick"));
    }

    @Test
    public void failsWithoutAnswer() {
        Banner.setListener(s.listener(AdListener.class));
        Banner banner = new Banner(Robolectric.buildActivity(Activity.class).setup().get(), "none");
        Loop.until(() -> s.events.contains("onFail"));
        assertEquals(Arrays.asList("onRequest", "onFail"), s.events);
        // After a failure the whole root is hidden, not just the web view.
        assertEquals(View.GONE, banner.root.getVisibility());
    }
}
