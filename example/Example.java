/*
 * Runs three ad bridges in turn inside one Robolectric test, against a local AdServer that serves
 * example/files on port 8080, then prints the messages UnityPlayer collected and every request the
 * server logged. Each step starts work that runs on background threads or the main looper.
 * Loop.until then waits for a visible effect before the next step goes on, such as a logged
 * request, a showing dialog or a message count. Nothing renders under Robolectric, so the code
 * fires page-finished, player-prepared and page-script calls itself through the shadows. The order
 * matters: dallero waits for message counts 2 and 3, so exactly one message must already be
 * recorded before it starts.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.DalleroUnity;
import com.dallero.sdk.nativead.DalleroNativeUnity;
import com.evtetia.Evtetia;
import com.evtetia.JS;
import com.evtetia.VideoActivity;
import com.melnolix.unityplugin.EvtetiaActivity;
import com.melnolix.unityplugin.EvtetiaUtil;
import com.melnolix.unityplugin.evtetiaCallback;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.Arrays;

import standin.AdServer;
import testutil.Loop;

/**
 * The example: a host activity standing for a Unity game drives the three Unity bridges once,
 * against the stand-in ad server on the sample files in example/files (on port 8080, where each
 * SDK's server setting points by default), and prints what came back. Under Robolectric no page or
 * video plays by itself, so the example plays the browser engine, the player and the page's script.
 * Run: mvn -q -Pexample test
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        // The finally block stops this server even when a step throws, so the port is freed for
        // the next run.
        AdServer server = new AdServer(new File("example/files"), 8080);
        try {
            Activity host = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            evtetia(host, server);
            dalleroNative(server);
            dallero(server);
            System.out.println("Unity got: " + UnityPlayer.messages);
            for (String r : server.requests()) {
                // Newlines are replaced so that each logged request prints on one line.
                System.out.println("Server saw: " + r.replace("\n", " | "));
            }
        } finally {
            server.stop();
        }
    }

    private static void evtetia(Activity host, AdServer server) throws Exception {
        // The proxy implements every callback method by printing its name and arguments and
        // returning null.
        evtetiaCallback callback = (evtetiaCallback) Proxy.newProxyInstance(evtetiaCallback.class.getClassLoader(),
                new Class<?>[]{evtetiaCallback.class}, (proxy, method, args) -> {
                    System.out.println("Evtetia callback: " + method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                });
        EvtetiaUtil.setCallBackListener(callback, host);
        Loop.advance(0);

        // Popup: cache, show, the page's click.
        Evtetia.cachePopup(host);
        // The logged GET shows only that the request arrived, so the sleep gives the download time
        // to complete before the popup is shown.
        Loop.until(() -> server.requests().toString().contains("GET /evtetia/wall.html"));
        Thread.sleep(500);
        Loop.advance(0);
        Evtetia.showPopup(host);
        Loop.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // The page is the first child of the first child of the dialog's content view; any change
        // to the popup's layout breaks this cast chain.
        WebView popupPage = (WebView) ((ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // The page never finishes loading by itself here, so onPageFinished is fired by hand, and
        // click("1", "") stands for the page script's call.
        shadowOf(popupPage).getWebViewClient().onPageFinished(popupPage, "");
        ((JS) shadowOf(popupPage).getJavascriptInterface("Android")).click("1", "");
        Loop.advance(100);

        // Banner over the game's content.
        EvtetiaUtil.showBanner("", host);
        // The banner counts as shown once the server has seen its view report.
        Loop.until(() -> server.requests().toString().contains("POST /evtetia/view/banner"));

        // Rewarded video through EvtetiaActivity, watched to the end.
        Evtetia.cacheVideo(host);
        EvtetiaUtil.gotoVideo(host, EvtetiaActivity.class, "");
        // gotoVideo started EvtetiaActivity from the host, so it is built from the host's next
        // started intent; it in turn starts VideoActivity for a result.
        EvtetiaActivity unity = Robolectric.buildActivity(EvtetiaActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult forResult = shadowOf(unity).getNextStartedActivityForResult();
        VideoActivity screen = Robolectric.buildActivity(VideoActivity.class, forResult.intent).setup().get();
        // The screen's layout holds the VideoView at index 0 and the page at index 1.
        ViewGroup layout = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        VideoView video = (VideoView) layout.getChildAt(0);
        WebView videoPage = (WebView) layout.getChildAt(1);
        Loop.until(() -> shadowOf(videoPage).getLastLoadedUrl() != null);
        shadowOf(videoPage).getWebViewClient().onPageFinished(videoPage, "");
        // onPrepared(null) plays the player becoming ready; watched("1", "30") and backResult("1")
        // then play the page script reporting the end and leaving.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        video.stopPlayback();
        JS page = (JS) shadowOf(videoPage).getJavascriptInterface("Android");
        page.watched("1", "30");
        page.backResult("1");
        // The video screen's result code and intent are handed back to EvtetiaActivity, as the
        // framework would do after the screen finishes.
        shadowOf(unity).receiveResult(forResult.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        Loop.advance(500);
    }

    private static void dalleroNative(AdServer server) {
        DalleroNativeUnity.initialize("example-app");
        DalleroNativeUnity.load("NativeAds", "native-unit", 1, "OnNativeLoaded", "OnNativeError");
        // Waits until the load answer reaches UnityPlayer as the first recorded message.
        Loop.until(() -> !UnityPlayer.messages.isEmpty());
        DalleroNativeUnity.click("NativeAds", "pub1");
        Loop.until(() -> server.requests().toString().contains("POST /native/click"));
        // Prints the activity the click started, read from the application's shadow.
        System.out.println("Native click opened: "
                + shadowOf(UnityPlayer.currentActivity.getApplication()).getNextStartedActivity());
    }

    private static void dallero(AdServer server) {
        DalleroUnity.initialize("demo-token", false);
        Loop.until(DalleroUnity::isInitializeDone);
        DalleroUnity.verifyToken("Game", "OnTokenVerified", "demo-token");
        // The token answer is the second message overall, and the load answer at the next wait is
        // the third.
        Loop.until(() -> UnityPlayer.messages.size() == 2);
        DalleroUnity.loadAd("Game", "OnAdReady", "OnLoadError", "image-unit");
        Loop.until(() -> UnityPlayer.messages.size() == 3);
        DalleroUnity.showAd("Game", "OnShowAdFinished", "OnReward", "image-unit");
        Loop.until(() -> shadowOf(UnityPlayer.currentActivity).peekNextStartedActivity() != null);
        // showAd started ADView from the current activity, so the screen is built from that
        // intent; the back press closes it, and the test then waits for the close report.
        ADView adView = Robolectric.buildActivity(ADView.class,
                shadowOf(UnityPlayer.currentActivity).getNextStartedActivity()).setup().get();
        adView.onBackPressed();
        Loop.until(() -> server.requests().toString().contains("POST /dallero/close"));
    }
}
