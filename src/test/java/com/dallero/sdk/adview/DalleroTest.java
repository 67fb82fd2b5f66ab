/*
 * Robolectric tests of the Dallero entry point. They run through the Fixture rule, which serves
 * config, token and ad files over HTTP and records every listener callback as a string in f.got.
 * Most tests call f.init() to set the token and wait for initialization, then act and wait with
 * Loop until a callback count is reached or a request path appears in the server log. Results are
 * checked by comparing f.got.toString() with an expected list, so both the order and the text of
 * the callbacks matter.
 */
package com.dallero.sdk.adview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dallero.sdk.adview.adutils.VerifyTokenListener.TokenResult;
import com.dallero.sdk.core.AdProcessor;
import com.dallero.sdk.data.FileCache;
import com.dallero.sdk.display.image.WebController;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class DalleroTest {
    @Rule
    public Fixture f = new Fixture();

    @Test
    public void setTokenInitializesOnceTheConfigArrives() {
        Dallero d = Dallero.newInstance(f.activity);
        try {
            // An empty token is refused with IllegalArgumentException at the call itself.
            d.setToken("", false);
            fail();
        } catch (IllegalArgumentException expected) {
        }
        // The second argument turns on test mode, as the later isTestMode check shows.
        d.setToken("tok", true);
        // setToken returns before the config arrives, so right after the call initialization is
        // still pending.
        assertFalse(d.isInitializeDone());
        Loop.until(d::isInitializeDone);
        // AdProcessor.create reads what the config left behind: the test flag, the u1 unit marked
        // as rewarded in the config file, and the loading page downloaded into FileCache.
        AdProcessor p = AdProcessor.create(f.activity);
        assertTrue(p.getConfig().isTestMode());
        assertTrue(p.getStore().getAdUnitRepository().findAdUnit("u1").isRewarded());
        assertNotNull(FileCache.get(f.activity, p.getAdConfig().getLoadingPageUrl()));
    }

    @Test
    public void refusedConfigLeavesItUninitializedEvenAfterAGoodOne() throws Exception {
        Dallero d = f.init();
        // Initialization with tok has already succeeded. Switching to a token that has no config
        // file on the server must drop the instance back to uninitialized.
        d.setToken("unknown", false);
        Loop.until(() -> f.saw("GET /dallero/config/unknown"));
        // Seeing the request go out is not enough. The sleep and the short advance give the failed
        // reply time to be handled, so a false result is not just a reply still in flight.
        Thread.sleep(200);
        Loop.advance(10);
        assertFalse(d.isInitializeDone());
    }

    @Test
    public void verifyTokenGivesTheServersStateOrTheError() {
        // Only tok gets a token file. The request for nope finds no file, and that comes back as
        // invalidToken.
        f.file("token/tok", "{\"state\":\"test\"}");
        Dallero d = Dallero.newInstance(f.activity);
        List<TokenResult> got = new ArrayList<>();
        d.verifyToken("tok", got::add);
        d.verifyToken("nope", got::add);
        Loop.until(() -> got.size() == 2);
        // Compared as sets because the two replies may arrive in either order.
        assertEquals(new HashSet<>(java.util.Arrays.asList(TokenResult.test, TokenResult.invalidToken)), new HashSet<>(got));
        // With the server gone, the same good token yields networkError, so the error kind depends
        // on whether the server answered.
        f.server.stop();
        d.verifyToken("tok", got::add);
        Loop.until(() -> got.size() == 3);
        assertEquals(TokenResult.networkError, got.get(2));
    }

    @Test
    public void loadAdReportsReadyNoAdOrNetworkFailure() {
        Dallero d = f.init();
        // Each load is awaited before the next, so the three results land in a fixed order: u1 has
        // an ad file, u2 has none, and the last load runs with the server stopped.
        d.loadAd("u1", f);
        Loop.until(() -> f.got.size() == 1);
        d.loadAd("u2", f);
        Loop.until(() -> f.got.size() == 2);
        f.server.stop();
        d.loadAd("u1", f);
        Loop.until(() -> f.got.size() == 3);
        // The ready entry carries the ad's message and unit id, while the error entries carry only
        // the status.
        assertEquals("[ready Hi u1, error noAd, error networkError]", f.got.toString());
    }

    @Test
    public void showAdShowsTheImageAdWhichOpensItsLinkAndCloses() {
        Dallero d = f.init();
        // showAd without a prior loadAd fetches the ad itself and starts ADView, which nextAdView
        // then builds.
        d.showAd("u1", f);
        ADView view = f.nextAdView();
        WebView web = Fixture.find(view.getWindow().getDecorView(), WebView.class);
        assertEquals("http://ads.test/page.html", shadowOf(web).getLastLoadedUrl());
        // The first TextView found in the tree is taken as the close control.
        TextView close = Fixture.find(view.getWindow().getDecorView(), TextView.class);
        assertEquals(View.VISIBLE, close.getVisibility());

        // A down and an up 50 ms apart at the same point make a tap on the web view, and the tap
        // opens the ad's link as a new activity.
        long t = SystemClock.uptimeMillis();
        web.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals("http://shop.test/", shadowOf(view).getNextStartedActivity().getDataString());

        // Closing finishes the screen and reports the ad id, which is 7 in IMAGE_AD. The view,
        // click and close events reach the server later, so they are awaited rather than asserted.
        close.performClick();
        assertTrue(view.isFinishing());
        assertEquals("[adImageClosed 7]", f.got.toString());
        Loop.until(() -> f.saw("POST /dallero/view") && f.saw("POST /dallero/click") && f.saw("POST /dallero/close"));
    }

    @Test
    public void showAdAfterLoadAdUsesTheKeptControllerAndOpensNoSecondAd() {
        Dallero d = f.init();
        d.loadAd("u1", f);
        Loop.until(() -> f.got.size() == 1);
        // loadAd leaves its prepared WebController in AdProcessor. The check below proves that
        // showAd reuses it, because the shown ADView is the context of the parent of the
        // controller's view.
        WebController kept = AdProcessor.create(f.activity).getWebController();
        d.showAd("u1", f);
        ADView view = f.nextAdView();
        assertSame(view, ((View) kept.getView().getParent()).getContext());
        // nextAdView consumed the first start intent, so a null here after the second showAd means
        // no second ad screen opened while one was showing.
        d.showAd("u1", f);
        Loop.advance(100);
        assertNull(shadowOf(f.activity).getNextStartedActivity());
        view.onBackPressed();
        assertEquals("[ready Hi u1, adImageClosed 7]", f.got.toString());
        // Only one ad fetch reached the server, so showAd did not fetch again what loadAd had
        // already loaded.
        assertEquals(1, f.server.requests().stream().filter(r -> r.startsWith("GET /dallero/ad/")).count());
    }

    @Test
    public void callsCheckTheirInputsAndTheToken() {
        Dallero d = Dallero.newInstance(f.activity);
        // Without a token loadAd is refused, and showAd refuses a null unit or a null listener.
        // Each call must throw on its own.
        for (Runnable call : new Runnable[]{() -> d.loadAd("u1", f), () -> d.showAd(null, f), () -> d.showAd("u1", null)}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // None of the refused calls stored a token.
        assertEquals("", AdProcessor.create(f.activity).getConfig().getToken());
    }

    @Test
    public void destroyLetsNewInstanceBuildAFreshOne() {
        Dallero d = f.init();
        d.destroy();
        // After destroy the old instance refuses every call, even the plain isInitializeDone
        // query.
        for (Runnable call : new Runnable[]{d::isInitializeDone, () -> d.showAd("u1", f), () -> d.setToken("tok", false)}) {
            try {
                call.run();
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
        // newInstance then builds a separate instance that is not initialized, and the stored
        // token is cleared as well.
        Dallero fresh = Dallero.newInstance(f.activity);
        assertNotSame(d, fresh);
        assertFalse(fresh.isInitializeDone());
        assertEquals("", AdProcessor.create(f.activity).getConfig().getToken());
    }

    @Test
    public void aRecreatedAdViewShowsItsAdOnceAndClosesIt() {
        f.file("ad/u9", Fixture.IMAGE_AD); // a unit the config does not list
        // u9 is shown even though the config does not list it, so showAd does not require a
        // configured unit.
        f.init().showAd("u9", f);
        Loop.until(() -> shadowOf(f.activity).peekNextStartedActivity() != null);
        // The ADView is built by hand from the started intent so that it can be recreated.
        ActivityController<ADView> c = Robolectric.buildActivity(ADView.class, shadowOf(f.activity).getNextStartedActivity()).setup();
        c.recreate();
        ViewGroup root = (ViewGroup) ((ViewGroup) c.get().findViewById(android.R.id.content)).getChildAt(0);
        // After recreate the root holds a single child, so the ad view was not added twice.
        assertEquals(1, root.getChildCount());
        c.get().onBackPressed();
        // Closing the recreated screen reports the close only once.
        assertEquals("[adImageClosed 7]", f.got.toString());
    }

    @Test
    public void permissionResultRereadsTheAdOrShowsTheCodeDialog() {
        f.init().showAd("u1", f);
        ADView view = f.nextAdView();
        // A location result with empty arrays opens no dialog. An SMS result shows a dialog whose
        // message is the code from IMAGE_AD.
        view.onRequestPermissionsResult(ADView.REQUEST_LOCATION, new String[0], new int[0]);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        view.onRequestPermissionsResult(ADView.REQUEST_SMS, new String[0], new int[0]);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("C-42", shadowOf(dialog).getMessage().toString());
    }
}
