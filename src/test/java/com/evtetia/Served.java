/*
 * Extends TemporaryFolder into a JUnit rule. Before each test it starts an AdServer on the folder
 * and sets util.server to its /evtetia/ address; after each test it stops the server before the
 * folder is deleted. Tests write served files with put and check the request log with saw. They
 * record SDK callbacks through proxy listeners into events. Static helpers use Robolectric shadows
 * to let URIs be opened, read started activities, call the page's JavaScript interface and finish
 * page loads.
 */
package com.evtetia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.VideoView;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;

import standin.AdServer;

/** Test rule: the stand-in server on a temporary folder with util.server pointed at it, and recording listeners. */
public class Served extends TemporaryFolder {
    public AdServer server;
    /**
     * A copy-on-write list lets callbacks add events while a test reads or polls them from the
     * looper.
     */
    public final List<String> events = new CopyOnWriteArrayList<>();

    @Override
    protected void before() throws Throwable {
        super.before();
        server = new AdServer(getRoot(), 0);
        // util.server is set only after the server has started, so url("") includes the real port.
        util.server = url("");
    }

    @Override
    protected void after() {
        // The server stops before super.after() removes the folder it serves from.
        server.stop();
        super.after();
    }

    public String url(String path) {
        return server.url() + "/evtetia/" + path;
    }

    /** Serves text at url(path). */
    public void put(String path, String text) throws Exception {
        File file = new File(getRoot(), "evtetia/" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes("UTF-8"));
    }

    /** Whether one request held every part. */
    public boolean saw(String... parts) {
        // Each request is checked on its own, so every part must occur in the same request, not
        // spread over several.
        for (String request : server.requests()) {
            boolean all = true;
            for (String part : parts)
                all &= request.contains(part);
            if (all)
                return true;
        }
        return false;
    }

    /** A listener of this interface that adds each call to events, e.g. "onReady" or "onResult[true]". */
    @SuppressWarnings("unchecked")
    public <T> T listener(Class<T> type) {
        // One dynamic proxy stands in for any listener interface. Every call returns null, so it
        // suits methods that return void.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // A call with arguments records its name plus Arrays.toString of them; for
                // example, onResult(true) becomes "onResult[true]".
                events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                return null;
            }
        });
    }

    /** Lets an installed app open this URI. */
    public static void canOpen(String uri) {
        // A ResolveInfo is registered only for an ACTION_VIEW intent on exactly this URI. A lookup
        // for this URI then finds an activity, while other URIs still find none.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.name = "Browser";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = info.activityInfo.packageName = "browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
    }

    /** The URI of the next activity started, or null. */
    public static Uri opened() {
        // Takes the next started activity off the shadow's queue, so each call consumes one.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : intent.getData();
    }

    public static JS js(WebView web) {
        // Returns the object the SDK registered under the name "Android", through which a test
        // calls as the page would.
        return (JS) shadowOf(web).getJavascriptInterface("Android");
    }

    /** The video's overlay page and player, as the SDK built them. */
    public static WebView videoPage() {
        return Evtetia.video.webView;
    }

    public static VideoView videoView() {
        return Evtetia.video.videoView;
    }

    /** Calls the client's onPageFinished, as the browser engine does once the page is loaded. */
    public static void finish(WebView web) {
        // Robolectric never loads pages, so a test calls this to move the SDK past page load.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
    }
}
