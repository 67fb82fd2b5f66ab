/*
 * Covers the popup wall: caching loads the zone's ads into a static web view, showing puts it in a
 * dialog and reports the view, and a click from the page reports, opens and closes. cache() clears
 * Popup's static webView by reflection and waits for a new one, so each test reads the view built
 * by its own cachePopup call. The ads are filtered by whether their package is installed, and
 * caching fails when nothing is left.
 */
package com.evtetia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.webkit.WebView;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class PopupTest {
    @Rule public Served s = new Served();
    Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Evtetia.popupSetListener(activity, s.listener(AdListener.class));
    }

    static String ad(String id, String more) {
        // Builds one ad whose body holds #ID#, which the SDK fills with the id; for example,
        // ad("7", "") gives id 7, key k7 and body <a id=7>. more is appended raw, so it must start
        // with a comma.
        return "{\"id\":\"" + id + "\",\"key\":\"k" + id + "\",\"body\":\"<a id=#ID#>\",\"wh\":[300,200]" + more + "}";
    }

    WebView cache() throws Exception {
        final Field field = Popup.class.getDeclaredField("webView");
        field.setAccessible(true);
        // Nulling the static field makes the loop below wait for the web view built by this
        // cachePopup, not one left by an earlier test.
        field.set(null, null);
        Evtetia.cachePopup(activity, "home");
        Loop.until(() -> field.get(null) != null);
        return (WebView) field.get(null);
    }

    // Cached: the first two ads (max 2) fill the page; shown: view reported; the page's click: reported, opened, closed.
    @Test
    public void cachesShowsAndClicks() throws Exception {
        s.put("page.html", "<div>#BODY#</div>");
        s.put("ads/wall/home", "{\"max\":2,\"html\":\"" + s.url("page.html") + "\",\"ad\":[" + ad("7", ",\"package\":\"not.here\"")
                + "," + ad("8", ",\"click\":[\"none:x\",\"https://ex.com/8\"]") + "," + ad("9", "") + "]}");
        // Ad 8's first link, none:x, has no app to open it, so the second, which canOpen
        // registers, is the one expected to open.
        Served.canOpen("https://ex.com/8");
        WebView web = cache();
        // Ad 7's package is not installed, so it stays. A max of 2 keeps ads 7 and 8 and drops 9,
        // and their bodies fill #BODY# in order.
        assertEquals("<div><a id=7><a id=8></div>\n", shadowOf(web).getLastLoadDataWithBaseURL().data);
        assertEquals(Arrays.asList("onRequest"), s.events);
        // onReady is reported only once the page has finished loading, not when its data is handed
        // over.
        Served.finish(web);
        assertEquals(Arrays.asList("onRequest", "onReady"), s.events);

        Evtetia.showPopup(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The view report joins the shown ids and keys with commas, URL-encoded as %2C.
        Loop.until(() -> s.saw("POST /evtetia/view/wall/home", "id=7%2C8&key=k7%2Ck8"));

        Served.js(web).click("8", "");
        Loop.until(() -> s.events.size() == 5);
        assertEquals(Arrays.asList("onRequest", "onReady", "onShow", "onClick", "onClose"), s.events);
        assertFalse(dialog.isShowing());
        assertEquals(Uri.parse("https://ex.com/8"), Served.opened());
        Loop.until(() -> s.saw("POST /evtetia/click/wall/home", "id=8&key=k8"));
    }

    @Test
    public void pageCloseDismissesOnce() throws Exception {
        // An ad with a url makes the web view load that address instead of data. The page is never
        // finished here, so no onReady follows.
        s.put("ads/wall/home", "{\"ad\":[" + ad("7", ",\"url\":\"" + s.url("p.html") + "\"") + "]}");
        WebView web = cache();
        assertEquals(s.url("p.html"), shadowOf(web).getLastLoadedUrl());
        Evtetia.showPopup(activity);
        Served.js(web).close();
        Loop.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The extra time would let a second close come through if one were posted; the events show
        // just one onClose.
        Loop.advance(100);
        assertEquals(Arrays.asList("onRequest", "onShow", "onClose"), s.events);
    }

    // No answer, or only ads for apps already installed: onFail.
    @Test
    public void failsWithoutAds() throws Exception {
        Evtetia.cachePopup(activity, "home");
        Loop.until(() -> s.events.contains("onFail"));

        // The second round installs here.already, so the only ad is filtered out and caching fails
        // just as it did with no answer.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "here.already";
        shadowOf(activity.getPackageManager()).installPackage(installed);
        s.put("ads/wall/home", "{\"ad\":[" + ad("7", ",\"package\":\"here.already\"") + "]}");
        s.events.clear();
        Evtetia.cachePopup(activity, "home");
        Loop.until(() -> s.events.contains("onFail"));
        assertEquals(Arrays.asList("onRequest", "onFail"), s.events);
    }
}
