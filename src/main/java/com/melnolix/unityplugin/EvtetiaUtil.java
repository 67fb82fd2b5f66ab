/*
 * Static entry points that start EvtetiaActivity with a zone, register one evtetiaCallback for
 * popup and video events, and add banners to an activity. setCallBackListener stores the callback
 * in EvtetiaActivity.cb right away, but it registers the SDK listeners later, on the main thread
 * through UIHandler. showBanner also builds its views through UIHandler. Call setCallBackListener
 * before gotoVideo so the activity has a callback when its result arrives.
 */
package com.melnolix.unityplugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.evtetia.AdListener;
import com.evtetia.Banner;
import com.evtetia.Evtetia;
import com.evtetia.VideoAdListener;

/**
 * Static bridge that forwards Evtetia ad events to a evtetiaCallback and runs SDK calls on the
 * main thread.
 */
public class EvtetiaUtil {
    /**
     * Bound to the main looper, so each posted Runnable runs on the UI thread whichever thread
     * called the static method.
     */
    public static Handler UIHandler = new Handler(Looper.getMainLooper());
    /**
     * activityClass is the activity class to start; EvtetiaActivity reads the zone from the "zone" extra.
     */
    public static void gotoVideo(Activity activity, Class activityClass, String zone) {
        // The zone may be null, because EvtetiaActivity replaces a null zone with an empty string.
        Intent intent = new Intent(activity, activityClass);
        intent.putExtra("zone", zone);
        // Uses startActivity, not startActivityForResult, so the caller gets no result here; the
        // outcome reaches the callback only through the activity's own onActivityResult and cb.
        activity.startActivity(intent);

    }

    public static void setCallBackListener(final evtetiaCallback callback, final Activity activity) {
        // Assigned on the calling thread before the post, so cb is already set even if the SDK
        // listeners have not yet been registered.
        EvtetiaActivity.cb = callback;

        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each popup event is logged under the "Unity" tag and forwarded to the matching
                // callback method, one to one.
                Evtetia.popupSetListener(activity, new AdListener() {
                    @Override
                    public void onRequest() {
                        Log.e("Unity", "onRequest");
                        callback.onPopupRequest();
                    }

                    @Override
                    public void onReady() {
                        Log.e("Unity", "onReady");
                        callback.onPopupReady();
                    }

                    @Override
                    public void onFail() {
                        Log.e("Unity", "onFail");
                        callback.onPopupFail();
                    }

                    @Override
                    public void onShow() {
                        Log.e("Unity", "onShow");
                        callback.onPopupShow();
                    }

                    @Override
                    public void onClick() {
                        Log.e("Unity", "onClick");
                        callback.onPopupClick();
                    }

                    @Override
                    public void onClose() {
                        Log.e("Unity", "onClose");
                        callback.onPopupClose();
                    }
                });

                // Video completion is not reported here; it arrives through
                // EvtetiaActivity.onActivityResult via the stored cb.
                Evtetia.setVideoListener(new VideoAdListener() {
                    @Override
                    public void onRequest() {
                        callback.onVideoRequest();
                    }

                    @Override
                    public void onReady() {
                        Log.e("Unity", "onReadyVideo");
                        callback.onVideoReady();
                    }

                    @Override
                    public void onFail() {
                        Log.e("Unity", "onFailVideo");
                        callback.onVideoFail();
                    }

                    @Override
                    public void onStart() {
                        callback.onVideoStart();
                    }

                    @Override
                    public void onClick() {
                        callback.onVideoClick();
                    }
                });
            }
        });
    }
    /**
     * position must be non-null, since isEmpty is called on it inside the Runnable. A null
     * position therefore throws on the main thread, not in the caller.
     */
    public static void showBanner(final String position, final Activity activity) {
        UIHandler.post(new Runnable() {
            @Override
            public void run() {
                if (position.isEmpty()) {
                    // An empty position uses the one-argument Banner constructor, so the placement
                    // is left to the SDK.
                    Banner banner = new Banner(activity.getApplicationContext());
                    banner.setEnabled(true);
                    banner.setBaselineAligned(true);
                    banner.setPadding(0, 0, 0, 0);
                    banner.bringToFront();
                    // The banner is wrapped in a centred LinearLayout. addContentView lays it over
                    // the existing content at full width and the banner's height. Each call adds
                    // another layout, and nothing here removes one.
                    LinearLayout layout = new LinearLayout(activity.getApplicationContext());
                    layout.addView(banner);
                    layout.bringToFront();
                    layout.setGravity(Gravity.CENTER);

                    layout.setPadding(0, 0, 0, 0);
                    activity.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                } else {
                    // A non-empty position is passed to the Banner constructor; apart from that,
                    // the view setup matches the empty branch.
                    Banner banner = new Banner(activity.getApplicationContext(), position);
                    banner.setEnabled(true);
                    banner.setBaselineAligned(true);
                    banner.setPadding(0, 0, 0, 0);
                    banner.bringToFront();
                    LinearLayout layout = new LinearLayout(activity.getApplicationContext());
                    layout.addView(banner);
                    layout.bringToFront();
                    layout.setGravity(Gravity.CENTER);

                    layout.setPadding(0, 0, 0, 0);
                    activity.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        });
    }
}
