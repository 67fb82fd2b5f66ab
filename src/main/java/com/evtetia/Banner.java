/*
 * Shows one image ad as a horizontal banner view. A background thread requests an ad for the
 * "banner" type and the zone, and keeps the first ad that passes the target check in ad. Its image
 * is downloaded and shown in a WebView as a base64 data URI. A tap in the page goes through the JS
 * bridge and the main-thread handler to the same click listener the secondary button uses. The
 * listener is static and shared by every Banner, each completed click starts a new request through
 * start, and the inner root is sized to a 468 by 60 ratio when the view is attached.
 */
package com.evtetia;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner extends LinearLayout implements NoProguard {
    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the Banner. Work from the request thread and from the JS bridge returns through
     * it.
     */
    Handler handler = new Handler();
    /**
     * Static, so setListener changes the listener for every Banner, including ones already
     * loading. Every use checks it for null first.
     */
    private static AdListener adListener;
    private String type = "banner";
    /**
     * Empty unless the zone constructor is used. It is sent with the request, the view report and
     * the click report.
     */
    private String zone = "";
    WebView webView;
    Button twoBtn;
    Context context;
    LinearLayout root;
    /**
     * Set on the request thread by each start run. The click listener reads the field when the tap
     * happens, so it uses the ad current at that moment.
     */
    JSONObject ad;

    public Banner(Context context){
        super(context);
        this.context = context;
        init();
    }

    public Banner(Context context, AttributeSet attributeSet){
        super(context, attributeSet);
        this.context = context;
        init();
    }

    public Banner(Context context, AttributeSet attributeSet, int style){
        super(context, attributeSet, style);
        this.context = context;
        init();
    }

    public Banner(Context context, AttributeSet attributeSet, int style, int res){
        super(context, attributeSet, style, res);
        this.context = context;
        init();
    }

    /**
     * The only constructor that sets zone. It must be assigned before init, because init starts
     * the request that reads it.
     */
    public Banner(Context context, String zone){
        super(context);

        this.context = context;
        this.zone = zone;
        init();
    }

    public static void setListener(AdListener listener){
        adListener = listener;
    }

    /**
     * Builds root with the WebView and the second button, all hidden. root is only added to this
     * view in onAttachedToWindow, while the request starts at once, before attach.
     */
    void init(){
        root = new LinearLayout(context);
        root.setVisibility(GONE);
        root.setOrientation(HORIZONTAL);
        root.setGravity(Gravity.CENTER);

        webView = new WebView(context);
        webView.setVisibility(GONE);
        root.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        twoBtn = new Button(context);
        twoBtn.setVisibility(GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        root.addView(twoBtn, params);

        start(context);
    }

    /**
     * Each call starts a new thread. Any exception there hides the views and reports onFail,
     * including get(0) throwing when checkTarget returns an empty list.
     */
    void start(final Context context){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if(adListener != null)
                        adListener.onRequest();

                    JSONObject json = new JSONObject(util.request(context, type, zone));
                    // Only the first ad that passes the target check is used; the rest of the
                    // array is ignored.
                    ad = util.checkTarget(context, json.getJSONArray("ad")).get(0);

                    // The download, the WebView setup and all listeners are created through the
                    // handler, not on the request thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                new Downloader(context, new DownloadListener() {
                                    @Override
                                    public void onSuccess(File file) {
                                        try {
                                            // The whole file goes into one buffer sized from
                                            // file.length() and is then base64-encoded, so the
                                            // image is embedded in the page instead of being
                                            // loaded by path.
                                            byte[] buffer = new byte[(int) file.length()];
                                            try {
                                                BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
                                                reader.read(buffer, 0, buffer.length);
                                                reader.close();
                                            } catch (Exception e) {

                                            }

                                            String encodedString = Base64.encodeToString(buffer, Base64.DEFAULT);

                                            webView.setBackgroundColor(Color.TRANSPARENT);
                                            // The onclick calls the bridge registered below under
                                            // the name Android. That bridge's onClick ignores its
                                            // id and click arguments and just runs the shared
                                            // click listener.
                                            webView.loadData("<style>*{margin: 0px; padding: 0px; text-align: center; background-color: transparent;}</style><img onclick='Android.click(1,1)' height='100%' src='data:image/gif;base64," + encodedString + "'></img>", "text/html", "UTF-8");

                                            if (adListener != null) {
                                                adListener.onReady();
                                                adListener.onShow();
                                            }

                                            root.setVisibility(VISIBLE);
                                            webView.setVisibility(VISIBLE);
                                            // The view is reported with the ad's id and key only
                                            // after the page is loaded and the listener has been
                                            // told onReady and onShow.
                                            util.sendView(context, type, ad.getString("id"), ad.getString("key"), zone);
                                        } catch (Exception e) {

                                        }
                                    }

                                    @Override
                                    public void onFailed() {
                                        util.Log("Fail");
                                        root.setVisibility(GONE);
                                        webView.setVisibility(GONE);

                                        if (adListener != null)
                                            adListener.onFail();
                                    }
                                }).execute(ad.getString("image"));

                                // Two-step click. If the ad has a "two" entry and the button is
                                // not yet shown, the first tap swaps the image for the button,
                                // labelled with that entry or a fixed default when it is empty.
                                // The next tap, on the button, reports the click, hides everything
                                // and requests a new ad. Without "two", a single tap reports at
                                // once.
                                final View.OnClickListener onClick = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        try {
                                            if (ad.has("two") && twoBtn.getVisibility() != VISIBLE) {
                                                if (ad.getString("two").isEmpty())
                                                    twoBtn.setText("مشاهده تبلیغ");
                                                else
                                                    twoBtn.setText(ad.getString("two"));

                                                twoBtn.setVisibility(VISIBLE);
                                                webView.setVisibility(GONE);
                                            } else {
                                                util.click(context, ad, type, zone);

                                                if (adListener != null)
                                                    adListener.onClick();

                                                // The views are hidden before start is called again,
                                                // so the old ad disappears while the next one loads.
                                                root.setVisibility(INVISIBLE);
                                                webView.setVisibility(GONE);
                                                root.setVisibility(GONE);
                                                twoBtn.setVisibility(GONE);

                                                start(context);
                                            }
                                        } catch (Exception e) {
                                            root.setVisibility(GONE);
                                            webView.setVisibility(GONE);

                                            if (adListener != null)
                                                adListener.onFail();
                                        }
                                    }
                                };

                                webView.getSettings().setJavaScriptEnabled(true);
                                // Bridge calls arrive off the UI thread, so onClick posts to the
                                // handler before touching views. All other callbacks are
                                // deliberately empty for the banner.
                                webView.addJavascriptInterface(new JS(context, new LocalAdListener() {
                                    @Override
                                    public void onRequest() {

                                    }

                                    @Override
                                    public void onReady() {

                                    }

                                    @Override
                                    public void onFail() {

                                    }

                                    @Override
                                    public void onShow() {

                                    }

                                    @Override
                                    public void onClick(String id, String click) {
                                        handler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Passing null is fine because the listener never
                                                // reads its view argument.
                                                onClick.onClick(null);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onClose() {

                                    }

                                    @Override
                                    public void mute(boolean mute) {

                                    }

                                    @Override
                                    public void setOrientation(int orientation) {

                                    }

                                    @Override
                                    public void onVideoViewPass(String status, String time) {

                                    }

                                    @Override
                                    public void onBackPressedResult(String result) {

                                    }
                                }, ""), "Android");
                                // The page tap and the button share one listener, so the button's
                                // visibility decides which step a tap counts as.
                                twoBtn.setOnClickListener(onClick);
                            } catch (JSONException e) {
                                root.setVisibility(GONE);
                                webView.setVisibility(GONE);

                                if (adListener != null)
                                    adListener.onFail();
                            }
                        }
                    });
                } catch (Exception e) {
                    root.setVisibility(GONE);
                    webView.setVisibility(GONE);

                    if (adListener != null)
                        adListener.onFail();
                }
            }
        }).start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The box keeps a 468 by 60 ratio. multi starts as size[0] and is lowered so that
        // multi*468 never exceeds size[1]. With {3, 1080}, 1404 > 1080, so multi is about 2.31 and
        // the box is 1080 by 138. With {2, 1080}, 936 fits, so the box is 936 by 120.
        float[] size = util.screenSize(context);

        float multi = size[0];
        if(size[0] * 468 > size[1])
            multi = size[1] / 468;

        // A view attached again still holds root from the last attach.
        removeView(root);
        addView(root, new LinearLayout.LayoutParams((int) (multi * 468), (int) (multi * 60)));
    }
}
