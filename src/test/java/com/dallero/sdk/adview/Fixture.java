/*
 * JUnit rule shared by the ad view tests. Before each test it starts an HTTP server over a
 * temporary folder and points AdHelper.server at it. It then writes a config for token tok that
 * lists u1 as rewarded, a loading page and an image ad for u1, and builds a plain activity. Tests
 * add or replace files with file() before the SDK asks for them. The rule is also the load and
 * result listener: it turns each callback into one string in got, so a test can compare the whole
 * sequence. After the test it destroys the Dallero instance, then stops the server and deletes the
 * folder.
 */
package com.dallero.sdk.adview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.core.AdHelper;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.AdServer;
import testutil.Loop;

/** The stand-in server on a folder of sample files, an app activity, and a listener that records. */
class Fixture extends ExternalResource implements AdLoadListener, ADResultListener {
    static final String IMAGE_AD = "{\"id\":7,\"type\":0,\"page\":\"http://ads.test/page.html\","
            + "\"link\":\"http://shop.test/\",\"code\":\"C-42\",\"message\":\"Hi\"}";
    final TemporaryFolder tmp = new TemporaryFolder();
    final List<String> got = new ArrayList<>();
    AdServer server;
    Activity activity;

    @Override
    protected void before() throws Throwable {
        tmp.create();
        // Port 0 is passed instead of a fixed port, and the SDK address is built from url()
        // afterwards, so requests made by the SDK go to this server.
        server = new AdServer(tmp.getRoot(), 0);
        AdHelper.server = server.url() + "/dallero/";
        file("config/tok", "{\"units\":[{\"id\":\"u1\",\"rewarded\":true}],\"loading\":\"" + AdHelper.server + "loading.html\"}");
        file("loading.html", "<p>loading</p>");
        file("ad/u1", IMAGE_AD);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Override
    protected void after() {
        // Destroying first lets the next test's newInstance build a fresh instance instead of
        // inheriting this one's token and state.
        Dallero.newInstance(activity).destroy();
        server.stop();
        tmp.delete();
    }

    void file(String path, String text) {
        // Files go under dallero/, so a path such as token/tok answers GET /dallero/token/tok.
        File f = new File(tmp.getRoot(), "dallero/" + path);
        f.getParentFile().mkdirs();
        try {
            Files.write(f.toPath(), text.getBytes("UTF-8"));
        } catch (java.io.IOException e) {
            // Wrapped so callers need no throws clause; a failed write fails the test.
            throw new AssertionError(e);
        }
    }

    Dallero init() {
        Dallero d = Dallero.newInstance(activity);
        d.setToken("tok", false);
        Loop.until(d::isInitializeDone);
        return d;
    }

    /** Builds the ADView that the SDK started. */
    ADView nextAdView() {
        Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the intent it returns, so the next call waits for a new
        // start.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(ADView.class, intent).setup().get();
    }

    boolean saw(String request) {
        for (String r : server.requests()) {
            // A prefix match, so anything after the method and path is ignored.
            if (r.startsWith(request)) return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first in child order and returns the first match, or null if there is
        // none. The unchecked cast is backed by the isInstance check.
        if (type.isInstance(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), type);
                if (t != null) return t;
            }
        }
        return null;
    }

    @Override
    public void onAdReady(String message, String unitId) {
        got.add("ready " + message + " " + unitId);
    }

    @Override
    public void onLoadError(String message, LoadErrorStatus status) {
        // The message is dropped, so a recorded error shows only its status.
        got.add("error " + status);
    }

    @Override
    public void onAdResult(ADResult result, String message) {
        got.add(result + " " + message);
    }

    @Override
    public void onRewardReady(String message) {
        got.add("reward " + message);
    }
}
