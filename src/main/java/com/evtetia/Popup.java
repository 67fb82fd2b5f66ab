/*
 * Manages one popup ad dialog through static state shared by every caller. get requests ads on a
 * worker thread, trims them to the server's max and may download an HTML template; initAfterReq
 * then builds the Dialog and WebView on the main thread. The show and cache flags join the two
 * entry points: cache only prepares the dialog, while show either opens a prepared one at once or
 * marks it to open when preparation ends. Page script calls back through the bridge named Android
 * into localAdListener, which forwards events to the app's AdListener. open clears both flags, so
 * each prepared dialog is shown once.
 */
package com.evtetia;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.os.Handler;
import android.view.OrientationEventListener;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Popup {
    private static WebView webView;
    private static Dialog dialog;
    private static Activity activity;
    /**
     * show means a display is pending; cache means a dialog is built and not yet shown. open
     * clears both.
     */
    private static boolean show, cache;
    private static Handler handler = new Handler();
    /**
     * Replaced by each get. The list from the latest request is what initAfterReq, open and click
     * lookups read.
     */
    private static ArrayList<JSONObject> ad = new ArrayList<>();
    private static AdListener adListener = null;
    /**
     * Receives both internal events and the page's bridge calls, and forwards them to adListener,
     * which may be null.
     */
    private static LocalAdListener localAdListener = new LocalAdListener() {
        @Override
        public void onRequest() {
            if(adListener != null)
                adListener.onRequest();
        }

        @Override
        public void onReady() {
            if(adListener != null)
                adListener.onReady();
        }

        @Override
        public void onFail() {
            if(adListener != null)
                adListener.onFail();
        }

        @Override
        public void onShow() {
            if(adListener != null)
                adListener.onShow();
        }

        @Override
        public void onClick(String id, String click) {
            try {
                // Finds the clicked ad by the id the page passed. A non-empty click string is
                // parsed as a JSON array and replaces that ad's click entry before the report. Any
                // failure reports onFail, and the dialog is dismissed either way.
                JSONObject clickedAd = ad.get(util.findById(ad, id));
                if(!click.isEmpty()){
                    clickedAd.put("click", new JSONArray(click));
                }

                util.click(activity, clickedAd, type, zone);

                if(adListener != null)
                    adListener.onClick();
            } catch (Exception e) {
                localAdListener.onFail();
            } finally {
                dialog.dismiss();
            }
        }

        @Override
        public void setOrientation(int orientation) {
            // Lets page script change the activity orientation; the dismiss listener later resets
            // it to unspecified.
            activity.setRequestedOrientation(orientation);
        }

        @Override
        public void onClose() {
            // A close from the page runs this twice. The first call dismisses the dialog, and the
            // dismiss listener calls it again. By then the dialog is no longer showing, so only
            // the second call reaches adListener.onClose. Clicks reach it once, through the
            // dismiss in onClick.
            if(dialog.isShowing())
                dialog.dismiss();
            else if(adListener != null)
                adListener.onClose();
        }

        @Override
        public void mute(boolean mute) {
            if(mute)
                util.MuteAudio(activity);
            else
                util.UnMuteAudio(activity);
        }

        @Override
        public void onBackPressedResult(String result) {

        }

        @Override
        public void onVideoViewPass(String status, String time) {

        }
    };

    private static String type = "wall";
    private static String zone = "";
    private static boolean rotate = false;

    /**
     * zone is static, so it stays in effect for later calls that pass none.
     */
    static void cache(Activity a, String z){
        zone = z;
        show = false;
        activity = a;
        cache(a);
    }

    /**
     * Clearing show makes initAfterReq build the dialog without opening it.
     */
    static void cache(Activity a){
        show = false;
        activity = a;
        get();
    }

    static void show(Activity a, String z){
        zone = z;
        activity = a;
        show(a);
    }

    static void show(Activity a){
        show = true;
        activity = a;

        // Without a prepared dialog, a new request is made and initAfterReq opens it because show
        // is true. With one, it opens immediately.
        if(!cache){
            get();
        } else {
            open(ad);
        }
    }

    static void setListener(AdListener l){
        adListener = l;
    }

    private static void get(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    localAdListener.onRequest();
                    JSONObject json = new JSONObject(util.request(activity, type, zone));

                    ad = util.checkTarget(activity, json.getJSONArray("ad"));

                    // Removes ads from the end until at most max remain. For 5 ads with max 3,
                    // indexes 4 and 3 go and the first three stay.
                    if(json.has("max")) {
                        for(int i = ad.size() - 1; i >= 0; i --) {
                            if(ad.size() > json.getInt("max"))
                                ad.remove(ad.get(i));
                        }
                    }

                    // Returning here on an empty list means open and the get(0) calls in
                    // initAfterReq always have at least one ad.
                    if(ad.size() == 0){
                        localAdListener.onFail();
                        return;
                    }

                    // An html entry is the URL of a template file that fills the dialog. Without
                    // it, initAfterReq loads the first ad's url instead.
                    if(json.has("html")) {
                        new Downloader(activity, new DownloadListener() {
                            @Override
                            public void onSuccess(File file) {
                                initAfterReq(ad, file);
                            }

                            @Override
                            public void onFailed() {
                                localAdListener.onFail();
                            }
                        }).execute(json.getString("html"));
                    } else {
                        initAfterReq(ad, null);
                    }
                } catch (Exception e) {
                    localAdListener.onFail();
                }
            }
        }).start();
    }

    /**
     * Joins ids and keys into comma lists for one view report. For example, ads with ids 7 and 9
     * give "7,9" once the trailing comma is cut.
     */
    private static void open(ArrayList<JSONObject> ad){
        try {
            StringBuilder ids = new StringBuilder(), keys = new StringBuilder();
            for (JSONObject shownAd : ad) {
                ids.append(shownAd.getString("id"));
                ids.append(",");

                keys.append(shownAd.getString("key"));
                keys.append(",");
            }

            ids.setLength(ids.length() - 1);
            keys.setLength(keys.length() - 1);

            dialog.show();
            // With both flags cleared, the next show starts a fresh request instead of reopening
            // this dialog.
            cache = false;
            show = false;
            util.sendView(activity, type, ids.toString(), keys.toString(), zone);
            localAdListener.onShow();
        } catch (Exception e) {
            localAdListener.onFail();
        }
    }

    /**
     * Reads the static Popup.ad rather than the parameter; get passes that same list, so they
     * agree.
     */
    static void initAfterReq(final ArrayList<JSONObject> ad, final File file){
        try {
            StringBuilder html = new StringBuilder(), body = new StringBuilder();

            if(file != null) {
                BufferedReader reader = new BufferedReader(new FileReader(file));

                String line = "";
                while ((line = reader.readLine()) != null) {
                    html.append(line);
                    html.append('\n');
                }

                reader.close();

                // Each ad's body has #ID# replaced by its own id, and the bodies are joined in
                // list order to replace #BODY# in the template. With no file, dataHtml stays empty
                // and the ad URL is used instead.
                for (int i = 0; i < Popup.ad.size(); i++) {
                    body.append(Popup.ad.get(i).getString("body").replace("#ID#", Popup.ad.get(i).getString("id")));
                }
            }
            final String dataHtml = html.toString().replace("#BODY#", body.toString());

            // This method is reached from the request thread or the download callback, so all
            // dialog and WebView work is posted to the main-thread handler.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        dialog = new Dialog(activity);

                        // Locks the activity to its current orientation family while the dialog
                        // exists; the dismiss listener releases it.
                        if(activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                            rotate = false;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                        } else {
                            rotate = false;
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        }

                        final LinearLayout layout = new LinearLayout(activity);

                        webView = new WebView(activity);
                        // onReady fires when the page finishes loading, which can be after open
                        // has already shown the dialog.
                        webView.setWebViewClient(new WebViewClient(){
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                super.onPageFinished(webView, url);
                                localAdListener.onReady();
                            }
                        });
                        // An rc entry on the first ad clears the WebView cache before anything
                        // loads.
                        if(Popup.ad.get(0).has("rc"))
                            webView.clearCache(true);
                        webView.getSettings().setJavaScriptEnabled(true);

                        webView.addJavascriptInterface(new JS(activity, localAdListener, type), "Android");

                        if(file != null)
                            webView.loadDataWithBaseURL("", dataHtml, "text/html", "utf-8", "");
                        else
                            webView.loadUrl(Popup.ad.get(0).getString("url"));

                        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

                        webView.getSettings().setAppCacheMaxSize(20*1024*1024);
                        webView.getSettings().setAppCachePath(activity.getCacheDir().getAbsolutePath());
                        webView.getSettings().setAppCacheEnabled(true);

                        webView.setBackgroundColor(Color.TRANSPARENT);

                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setCanceledOnTouchOutside(false);
                        layout.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                        dialog.setContentView(layout);

                        // The window size comes from the first ad's wh array, width first and then
                        // height, passed to setLayout as pixels.
                        JSONArray array = Popup.ad.get(0).getJSONArray("wh");
                        final int width = array.getInt(0), height = array.getInt(1);
                        dialog.getWindow().setLayout(width, height);

                        final OrientationEventListener myOrientationEventListener = new OrientationEventListener(activity, SensorManager.SENSOR_DELAY_NORMAL) {
                            @Override
                            public void onOrientationChanged(int orientation) {
                                int rotation = 0;
                                // Maps sensor degrees to a rotation of 0, 90, 180 or 270 in
                                // 90-degree sectors centred on each axis. For example, 100 degrees
                                // gives 270. An unknown angle, reported as -1, falls into the
                                // first branch and gives 0.
                                if(orientation >= 360 - 45 || orientation < 45){
                                    rotation = 0;
                                } else if(orientation >= 45 && orientation < 135){
                                    rotation = 270;
                                } else if(orientation >= 135 && orientation < 225){
                                    rotation = 180;
                                } else if(orientation >= 225 && orientation < 315){
                                    rotation = 90;
                                }

                                int w = width, h = height;
                                // Sideways rotations swap the window size, so a 300 by 500 dialog
                                // becomes 500 by 300; the page is then told the new size and
                                // rotation.
                                if(rotation == 90 || rotation == 270) {
                                    int temp = w;
                                    w = h;
                                    h = temp;
                                }

                                layout.setRotation(rotation);
                                dialog.getWindow().setLayout(w, h);
                                util.sendToJS("resize(" + w + "," + h + ", " + util.screenSize(activity)[0] + ");", webView);
                                util.sendToJS("rotate(" + rotation + ");", webView);
                            }
                        };

                        // Enabled only when rotate is set and the device can detect orientation;
                        // the dismiss listener disables it.
                        if(myOrientationEventListener.canDetectOrientation() && rotate)
                            myOrientationEventListener.enable();

                        // Marks the dialog as prepared. A pending show opens it now; otherwise a
                        // later show will.
                        cache = true;
                        if(show) {
                            open(Popup.ad);
                        }

                        // Ends the dialog's cycle: notifies onClose, unlocks orientation, detaches
                        // itself and stops the orientation listener.
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                localAdListener.onClose();
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                dialog.setOnDismissListener(null);
                                myOrientationEventListener.disable();
                            }
                        });
                    } catch (Exception e) {
                        localAdListener.onFail();
                    }
                }
            });
        } catch (Exception e) {
            localAdListener.onFail();
        }
    }
}
