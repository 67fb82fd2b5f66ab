/*
 * Tests DalleroActivity, the call-to-action screen opened with a public and a private token, a raw
 * action link and a landing page link. On start it loads the landing page and fetches from the
 * server the action link for the public token. A link followed on the page then decides between
 * opening that action link, opening the raw link, or finishing the screen. Server files, requests
 * and base come from NativeTestBase.
 */
package com.dallero.sdk.nativead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class CtaScreenTest extends NativeTestBase {
    private DalleroActivity activity;
    private WebView web;

    private void open(String publicToken) {
        Intent intent = new Intent(app, DalleroActivity.class).putExtra("public_token", publicToken)
                .putExtra("private_token", "priv").putExtra("action_raw", "https://raw.example/1")
                .putExtra("web_link", base + "landing.html");
        activity = Robolectric.buildActivity(DalleroActivity.class, intent).setup().get();
        web = activity.findViewById(R.id.dallero_cta_view);
        // The action fetch is awaited, and a short advance lets its reply be handled, so the taps
        // below see the fetched link.
        awaitRequest("GET /native/action/" + publicToken);
        Loop.advance(10);
    }

    /** Follows a link as the page would; returns the link opened outside, or null. */
    private String tap(String url) {
        // The client is called directly, as a link tapped in the page would call it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing() || shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        // The intent is consumed, so each tap sees only what it started.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test public void landingPageLoadsCloseShowsAndAnAdserviceLinkOpensTheActionLink() throws Exception {
        file("action/pub1", "{\"link\":\"market://details?id=com.promoted.app1\"}");
        open("pub1");
        assertEquals(base + "landing.html", shadowOf(web).getLastLoadedUrl());
        // The private token goes along as a query parameter of the action fetch.
        assertTrue(requests("GET /native/action/pub1").get(0).contains("private_token=priv"));
        View close = activity.findViewById(R.id.dallero_cta_close);
        assertEquals(View.INVISIBLE, close.getVisibility());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The close control stays hidden until the landing page reports that it has finished
        // loading.
        client.onPageFinished(web, base + "landing.html");
        assertEquals(View.VISIBLE, close.getVisibility());

        assertEquals("market://details?id=com.promoted.app1", tap("adservice://open?finish=true"));
        assertTrue(activity.isFinishing());
    }

    @Test public void linksChooseBetweenTheActionLinkActionRawAndClosing() throws Exception {
        file("action/pub1", "{\"link\":\"market://details?id=com.promoted.app1\"}");
        file("action/empty", "{\"link\":\"\"}");
        open("pub1");
        // Without finish=true the action link opens but the screen stays.
        assertEquals("market://details?id=com.promoted.app1", tap("adservice://open"));
        assertFalse(activity.isFinishing());
        // Any other web link opens the raw action link and finishes the screen.
        assertEquals("https://raw.example/1", tap("https://elsewhere.example/"));
        assertTrue(activity.isFinishing());

        open("pub1");
        // This link closes the screen without opening anything.
        assertNull(tap("intent:finish"));
        assertTrue(activity.isFinishing());

        // An empty action link, or no action file at all, falls back to the raw link.
        open("empty");
        assertEquals("https://raw.example/1", tap("adservice://open"));
        open("missing");
        assertEquals("https://raw.example/1", tap("adservice://open"));
        assertTrue(activity.isFinishing());

        shadowOf(app).checkActivities(true); // no app opens action_raw now
        open("missing");
        // When nothing can open the raw link either, the tap opens nothing and still finishes the
        // screen.
        assertNull(tap("adservice://open"));
        assertTrue(activity.isFinishing());
    }
}
