/*
 * Exercises the native-ad rules on Robolectric: how the AdHolder answers waiters and listeners,
 * how the loader bounds the request count and maps errors, how the installed-app registry keeps
 * one row per package, and how impressions wait for two seconds of counted on-screen time. Each
 * test drives the main looper by hand with Loop.advance, so timers fire at exact moments. It then
 * reads the server's request log through the base class to check what the SDK sent.
 */
package com.dallero.sdk.nativead;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.sdk.nativead.holder.ChangeListener;
import com.dallero.sdk.nativead.util.ResultCallback;
import com.dallero.sdk.nativead.util.ValueState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class NativeRulesTest extends NativeTestBase {

    /**
     * Listener 2 is removed before any set, so only listener 1 hears "v". The 300 ms waiter times
     * out with the initial value. The 1200 ms waiter is still pending when set("v") arrives, so it
     * gets "v" after listener 1.
     */
    @Test public void holderAnswersWaitersOnSetOrTimeoutAndTellsItsListeners() {
        final List<String> heard = new ArrayList<>();
        AdHolder<String> holder = new AdHolder<>("initial", ValueState.NOT_DEFINED);
        holder.addListener(1, new ChangeListener<String>() {
            public void onChanged(String value) {
                heard.add("listener1 " + value);
            }
        });
        holder.addListener(2, new ChangeListener<String>() {
            public void onChanged(String value) {
                heard.add("listener2 " + value);
            }
        });
        holder.removeListener(2);
        holder.await(1200, record(heard, "early"));
        holder.await(300, record(heard, "timed"));
        // At 299 ms nothing has fired yet; the next millisecond reaches the 300 ms timeout.
        Loop.advance(299);
        assertTrue(heard.isEmpty());
        Loop.advance(1);
        assertEquals("[timed initial]", heard.toString());
        holder.set("v");
        // Running 2000 ms past the 1200 ms deadline shows that the early waiter, once answered by
        // set, is not answered again on timeout.
        Loop.advance(2000);
        assertEquals("[timed initial, listener1 v, early v]", heard.toString());

        heard.clear();
        // Once a value is set, a new waiter is answered at once and a new listener hears the
        // current value as it is added. The assert right after shows this with no looper advance.
        holder.await(1200, record(heard, "late"));
        holder.addListener(3, new ChangeListener<String>() {
            public void onChanged(String value) {
                heard.add("listener3 " + value);
            }
        });
        assertEquals("[late v, listener3 v]", heard.toString());
    }

    private static ResultCallback<String> record(final List<String> heard, final String name) {
        return new ResultCallback<String>() {
            public void onResult(String result) {
                heard.add(name + " " + result);
            }
        };
    }

    /**
     * A count of 0 is raised to 1, as count=1 in the query shows even though three ads are served.
     * An empty ads array maps to NO_AD and unparsable JSON to NETWORK_ERROR. An empty unit, and a
     * builder given neither count nor listener, both throw IllegalArgumentException.
     */
    @Test public void loaderBoundsTheRequestNumberAndReportsErrors() throws Exception {
        serveAds("u1", 3);
        assertEquals(1, ((List<?>) load("u1", 0)).size());
        assertTrue(requests("GET /native/ads/u1").get(0).contains("count=1&"));
        file("ads/empty", "{\"ads\":[]}");
        assertEquals("NO_AD", load("empty", 2));
        file("ads/broken", "not json");
        assertEquals("NETWORK_ERROR", load("broken", 2));
        try {
            load("", 1);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        try {
            new NativeAdLoader.Builder(app, "u1").build();
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test public void registryKeepsOneRowPerPackageAndListsClickedOnes() {
        InstalledAppRegistry.Dao dao = InstalledAppRegistry.getInstance(app).getDao();
        dao.add("com.a", "pub1", "priv1");
        dao.add("com.b", "pub2", "priv2");
        dao.add("com.a", "pub3", "priv3");
        // Adding com.a a second time replaces its tokens, so the later pub3 and priv3 are read
        // back.
        assertEquals("pub3 priv3", dao.findByPackage("com.a").getToken() + " " + dao.findByPackage("com.a").getAdToken());
        assertNull(dao.findByPackage("com.c"));
        // After com.b is marked installed, only com.a is left among the rows not yet installed.
        dao.markInstalled(dao.findByPackage("com.b").getId());
        assertEquals(1, dao.findNotInstalled().size());
        assertEquals("com.a", dao.findNotInstalled().get(0).getPackageName());
    }

    /**
     * Only the first 1000 ms and the last stretch count. The 3000 ms while invisible do not count.
     * At translation -110 only 90 of 200 px show, under half, so that time is skipped. At -90, 110
     * px show, but the paused activity stops counting. After resume, 1100 ms more passes 2000 ms
     * and the impression is posted.
     */
    @Test public void visibleTimeCountsOnlyWhileHalfOnScreenAndInFront() throws Exception {
        new Dallero.Builder(app, "app-code").build();
        serveAds("u1", 1);
        DalleroNativeAd ad = (DalleroNativeAd) ((List<?>) load("u1", 1)).get(0);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DalleroNativeAdView view = new DalleroNativeAdView(controller.get());
        controller.get().setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        view.setAdViewBinder(new AdViewBinding.Builder().build());
        view.showAd(ad);
        Loop.advance(1000);
        view.setVisibility(View.INVISIBLE);
        Loop.advance(3000);
        view.setVisibility(View.VISIBLE);
        view.setTranslationY(-110);
        Loop.advance(3000);
        view.setTranslationY(-90);
        controller.pause();
        Loop.advance(3000);
        // The real-time sleep gives any request sent off the looper time to reach the server
        // before the log is checked as empty.
        Thread.sleep(200);
        assertTrue(requests("POST /native/impression").isEmpty());
        controller.resume();
        Loop.advance(1100);
        awaitRequest("POST /native/impression");
    }

    /**
     * Showing the second ad after 1000 ms starts counting anew. 1900 ms later nothing has been
     * sent, and 200 ms more completes the second ad's own 2000 ms. The impression then carries its
     * token, pub2.
     */
    @Test public void anAdShownWhileAnotherIsCountedNeedsItsOwnTwoSeconds() throws Exception {
        new Dallero.Builder(app, "app-code").build();
        serveAds("u1", 2);
        List<?> ads = (List<?>) load("u1", 2);
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        DalleroNativeAdView view = new DalleroNativeAdView(controller.get());
        controller.get().setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        view.setAdViewBinder(new AdViewBinding.Builder().build());
        view.showAd((DalleroNativeAd) ads.get(0));
        Loop.advance(1000);
        view.showAd((DalleroNativeAd) ads.get(1));
        Loop.advance(1900);
        Thread.sleep(200);
        assertTrue(requests("POST /native/impression").isEmpty());
        Loop.advance(200);
        awaitRequest("POST /native/impression");
        assertTrue(requests("POST /native/impression").get(0).contains("token=pub2"));
    }
}
