/*
 * Gives each native test a fresh temporary folder served by an AdServer, with AdManager.serverUrl
 * pointed at its /native/ prefix, and stops the server afterwards. Helpers write served files,
 * build ad JSON whose image links point back at served PNGs, and filter the server's request log
 * by prefix. load runs a NativeAdLoader and spins the looper until one of its callbacks answers,
 * turning the asynchronous result into a return value.
 */
package com.dallero.sdk.nativead;

import android.app.Application;
import android.graphics.Bitmap;

import com.dallero.sdk.nativead.core.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AdServer;
import testutil.Loop;

/** Runs the stand-in server on a temporary folder and points the native SDK at it. */
public abstract class NativeTestBase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    AdServer server;
    Application app;
    String base;

    @Before public void startServer() throws Exception {
        server = new AdServer(tmp.getRoot(), 0);
        // The URL is read back from the running server, so base follows whatever port it took.
        base = server.url() + "/native/";
        // This static URL is set before any loader is built, because every load in a test reads
        // it.
        AdManager.serverUrl = base;
        app = RuntimeEnvironment.getApplication();
    }

    @After public void stopServer() {
        server.stop();
    }

    void file(String path, byte[] data) throws Exception {
        // Files live under native/, so a path written here is served at base plus the same path.
        File f = new File(tmp.getRoot(), "native/" + path);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    void file(String path, String text) throws Exception {
        file(path, text.getBytes("UTF-8"));
    }

    /** Serves n ads for the unit, each with its icon, market icon and 16:9 banner. */
    void serveAds(String unit, int n) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // One 8x8 PNG is encoded once and written for every icon, market icon and banner of every
        // ad.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        StringBuilder ads = new StringBuilder();
        for (int i = 1; i <= n; i++) {
            for (String image : new String[]{"icon", "market", "banner"}) file("img/" + image + i + ".png", png.toByteArray());
            // Ad i carries token pub<i> and ad_token priv<i>, which tests match against impression
            // bodies. The first ad skips the leading comma so the array stays valid JSON.
            ads.append(i > 1 ? "," : "").append("{\"title\":\"T" + i + "\",\"description\":\"D" + i
                    + "\",\"button_text\":\"Get\",\"icon\":\"" + base + "img/icon" + i + ".png\",\"market_icon\":\""
                    + base + "img/market" + i + ".png\",\"banners\":{\"AR16x9\":\"" + base + "img/banner" + i
                    + ".png\"},\"token\":\"pub" + i + "\",\"ad_token\":\"priv" + i
                    + "\",\"action_raw\":\"https://raw.example/" + i + "\",\"web_link\":\"" + base
                    + "landing.html\",\"package\":\"com.promoted.app" + i + "\"}");
        }
        file("ads/" + unit, "{\"ads\":[" + ads + "]}");
    }

    /** The requests seen whose first line starts with the prefix, e.g. "POST /native/click". */
    List<String> requests(String prefix) {
        List<String> found = new ArrayList<>();
        // Each logged request starts with its method and path, so a prefix like "POST
        // /native/impression" selects by both.
        for (String r : server.requests()) if (r.startsWith(prefix)) found.add(r);
        return found;
    }

    void awaitRequest(final String prefix) {
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return !requests(prefix).isEmpty();
            }
        });
    }

    /** Loads through NativeAdLoader; returns the ads, or the error as a string. */
    Object load(String unit, int count) {
        // A one-slot array lets the anonymous listener store its result, since a captured local
        // must be final.
        final Object[] result = new Object[1];
        new NativeAdLoader.Builder(app, unit).setRequestNumber(count).setListener(new NativeAdLoadingListener() {
            public void onAdLoaded(List<DalleroNativeAd> ads) {
                result[0] = ads;
            }

            public void onLoadError(LoadErrorStatus status) {
                // Errors are returned by enum name, e.g. "NO_AD", so tests can tell them from a
                // list of ads.
                result[0] = status.name();
            }
        }).build().loadAd();
        // load returns only after the looper has run until either callback filled the slot.
        Loop.until(new Callable<Boolean>() {
            public Boolean call() {
                return result[0] != null;
            }
        });
        return result[0];
    }
}
