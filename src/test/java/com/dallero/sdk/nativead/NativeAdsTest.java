/*
 * Tests the native ad side: the Builder initialization, the per-unit ad loader,
 * DalleroNativeAdView with its binding, impression timing and click, the package broadcast
 * receiver, and the DalleroNativeUnity bridge. InstalledAppRegistry links a promoted package to
 * the public and private tokens of the ad that led to it. A click records that link, and an
 * install of a recorded package is reported to the server with those tokens. Server files,
 * requests and the load helper come from NativeTestBase, and sleeps give background requests time
 * to arrive before a test checks that one is absent.
 */
package com.dallero.sdk.nativead;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallero.sdk.nativead.view.LifecycleTracker;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import testutil.Loop;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsTest extends NativeTestBase {

    private InstalledAppRegistry.Dao registry() {
        // The tests read and write the same registry the SDK uses, reached through getInstance.
        return InstalledAppRegistry.getInstance(app).getDao();
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // Adding the package to the shadow package manager makes it count as installed.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test public void initReportsAppsInstalledMeanwhileAndSetsTestMode() throws Exception {
        registry().add("com.promoted.app1", "pub1", "priv1");
        registry().add("com.not.yet", "pub2", "priv2");
        install("com.promoted.app1");
        // Building starts initialization, which checks the recorded packages against the installed
        // ones.
        new Dallero.Builder(app, "app-code").setTestMode(true).build();

        awaitRequest("POST /native/install");
        List<String> installs = requests("POST /native/install");
        assertEquals(1, installs.size());
        // Only the installed package is reported, with its tokens and with at_start=true because
        // initialization found it.
        assertTrue(installs.get(0), installs.get(0).contains("token=pub1&ad_token=priv1&package=com.promoted.app1&at_start=true"));
        // The reported package leaves the not-installed list, and the other one stays.
        assertEquals(1, registry().findNotInstalled().size());
        assertEquals("com.not.yet", registry().findNotInstalled().get(0).getPackageName());
        boolean receiver = false;
        // Initialization registers the package broadcast receiver on the application.
        for (Object r : shadowOf(app).getRegisteredReceivers()) receiver |= ((org.robolectric.shadows.ShadowApplication.Wrapper) r).broadcastReceiver instanceof ADsReceiver;
        assertTrue(receiver);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // LifecycleTracker follows activity callbacks: the app counts as in front while an
        // activity is resumed, and not after it pauses.
        assertTrue(LifecycleTracker.isAppInFront());
        activity.pause();
        assertFalse(LifecycleTracker.isAppInFront());

        serveAds("u1", 1);
        load("u1", 1);
        // Test mode from the Builder reaches ad requests as test=true.
        assertTrue(requests("GET /native/ads/u1").get(0).contains("test=true"));
    }

    @Test @SuppressWarnings("unchecked") public void loaderGivesTheServersAdsAtMostFive() throws Exception {
        serveAds("u1", 7);
        // Seven ads are served and eight are asked for, yet the request asks for five and five
        // come back, so both the count and the result are capped at five.
        List<DalleroNativeAd> ads = (List<DalleroNativeAd>) load("u1", 8);
        assertEquals(5, ads.size());
        assertTrue(requests("GET /native/ads/u1").get(0).startsWith("GET /native/ads/u1?count=5&test=false&app=com.dallero.sdk.nativead"));
        DalleroNativeAd ad = ads.get(0);
        assertEquals("T1 D1 Get pub1 priv1", ad.getTitle() + " " + ad.getDescription() + " " + ad.getButtonText() + " " + ad.getToken() + " " + ad.getAdToken());
        assertEquals(base + "img/banner1.png", ad.getBanners().get(AspectRatio.AR16x9));
        assertEquals(3, ad.getAdObject().getImageUrls().size());
        // An unknown unit comes back as the NETWORK_ERROR name instead of a list.
        assertEquals("NETWORK_ERROR", load("missing", 1));
    }

    @Test public void adViewShowsTheAdCountsOneImpressionAndHandlesTheClick() throws Exception {
        new Dallero.Builder(app, "app-code").build();
        serveAds("u1", 1);
        DalleroNativeAd ad = (DalleroNativeAd) ((List<?>) load("u1", 1)).get(0);

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        // Each child gets a generated id through add so the binding below can find it, and the
        // banner takes the full width.
        DalleroNativeAdView adView = new DalleroNativeAdView(activity);
        final TextView title = add(adView, new TextView(activity), 100, 40);
        TextView description = add(adView, new TextView(activity), 100, 40);
        Button button = add(adView, new Button(activity), 100, 40);
        final ImageView icon = add(adView, new ImageView(activity), 40, 40);
        final ImageView market = add(adView, new ImageView(activity), 40, 40);
        final ImageView banner = add(adView, new ImageView(activity), ViewGroup.LayoutParams.MATCH_PARENT, 10);
        LinearLayout root = new LinearLayout(activity);
        root.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
        activity.setContentView(root);
        // The activity is brought to visible, so the ad view is on screen when the ad is shown.
        controller.start().resume().visible();

        final DalleroNativeAd[] clicked = new DalleroNativeAd[1];
        adView.setListener(new NativeActionListener() {
            public void onAdClicked(DalleroNativeAd a) {
                clicked[0] = a;
            }
        });
        AdViewBinding binding = new AdViewBinding.Builder().setTitleRes(title.getId()).setDescriptionRes(description.getId())
                .setActionTextRes(button.getId()).setIconRes(icon.getId()).setMarketIconRes(market.getId())
                .setBannerRes(banner.getId()).build();
        // The 16x9 ratio selects the banner served under AR16x9.
        binding.getBindingOption().setBannerAR(AspectRatio.AR16x9);
        adView.setAdViewBinder(binding);
        adView.setAdPlacement(BadgePosition.bottom_right);
        adView.showAd(ad);

        assertEquals("T1 D1 Get", title.getText() + " " + description.getText() + " " + button.getText());
        // Images load in the background, so the test waits until all three views hold bitmaps.
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return icon.getDrawable() instanceof BitmapDrawable && market.getDrawable() instanceof BitmapDrawable
                        && banner.getDrawable() instanceof BitmapDrawable;
            }
        });
        assertEquals(8, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
        // showAd appends the badge as the last child.
        assertTrue(adView.getChildAt(adView.getChildCount() - 1) instanceof AdBadgeView);

        // No impression is sent at 1900 ms of visibility, one is sent by 2100 ms, and none more in
        // the next 5 s, so the ad is counted once. The sleeps let any request already under way
        // reach the server before its absence is checked.
        Loop.advance(1900);
        Thread.sleep(200);
        assertTrue(requests("POST /native/impression").isEmpty());
        Loop.advance(200);
        awaitRequest("POST /native/impression");
        Loop.advance(5000);
        Thread.sleep(200);
        assertEquals(1, requests("POST /native/impression").size());
        assertTrue(requests("POST /native/impression").get(0).contains("token=pub1&ad_token=priv1"));

        // A click posts to the click endpoint, passes the same ad object to the listener, and
        // opens DalleroActivity with the ad's tokens, raw action link and landing page.
        button.performClick();
        awaitRequest("POST /native/click");
        assertSame(ad, clicked[0]);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DalleroActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pub1 priv1 https://raw.example/1 " + base + "landing.html", next.getStringExtra("public_token") + " "
                + next.getStringExtra("private_token") + " " + next.getStringExtra("action_raw") + " " + next.getStringExtra("web_link"));
        // The click also records the promoted package under the public token, so a later install
        // can be reported with it.
        assertEquals("pub1", registry().findByPackage("com.promoted.app1").getToken());
    }

    /**
     * Gives the view a fresh id and adds it with the given size, returning it typed so the test
     * can keep using it.
     */
    private static <T extends View> T add(ViewGroup parent, T view, int width, int height) {
        view.setId(View.generateViewId());
        parent.addView(view, new ViewGroup.LayoutParams(width, height));
        return view;
    }

    @Test public void receiverUpdatesAndReportsRecordedPackagesOnly() throws Exception {
        new Dallero.Builder(app, "app-code").build();
        // The package is recorded only after initialization, so the report comes from the receiver
        // and carries at_start=false.
        registry().add("com.promoted.app1", "pub1", "priv1");
        install("com.promoted.app1");
        // A package-added broadcast for a recorded package marks it as installed in the registry.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.promoted.app1")));
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return registry().findNotInstalled().isEmpty();
            }
        });
        awaitRequest("POST /native/install");
        assertTrue(requests("POST /native/install").get(0).contains("at_start=false"));

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.promoted.app1")));
        // The removal of a recorded package is reported as well.
        awaitRequest("POST /native/remove");

        // A package with no registry record sends nothing: the log still holds only the install
        // and the removal.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.other")));
        Loop.advance(100);
        Thread.sleep(300);
        assertEquals(1, requests("POST /native/install").size());
        assertEquals(2, server.requests().size());
    }

    @Test public void unityBridgeLoadsSendsTheFirstAdAndClicks() throws Exception {
        UnityPlayer.messages.clear();
        // A UnityPlayerActivity is running before the bridge is called.
        Activity unity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        serveAds("u1", 2);
        DalleroNativeUnity.initialize("app-code");
        // Two ads are requested, but OnLoaded carries the first: the unit id, three asterisks,
        // then the ad as JSON with its slashes escaped.
        DalleroNativeUnity.load("AdObject", "u1", 2, "OnLoaded", "OnError");
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return !UnityPlayer.messages.isEmpty();
            }
        });
        String message = UnityPlayer.messages.get(0);
        assertTrue(message, message.startsWith("AdObject.OnLoaded(u1***{") && message.contains("\"token\":\"pub1\"")
                && message.contains("\"AR16x9\":\"" + base.replace("/", "\\/") + "img\\/banner1.png\""));

        // click takes a public token and opens DalleroActivity from the application, as a click on
        // the native view does.
        DalleroNativeUnity.click("AdObject", "pub1");
        awaitRequest("POST /native/click");
        assertEquals("pub1", shadowOf(unity.getApplication()).getNextStartedActivity().getStringExtra("public_token"));

        DalleroNativeUnity.load("AdObject", "none", 1, "OnLoaded", "OnError");
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return UnityPlayer.messages.size() == 2;
            }
        });
        // An error uses the same separator, followed by the error name.
        assertEquals("AdObject.OnError(none***NETWORK_ERROR)", UnityPlayer.messages.get(1));
    }
}
