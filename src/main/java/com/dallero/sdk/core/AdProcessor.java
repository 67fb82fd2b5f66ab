/*
 * Runs the interstitial SDK's ad flow from one shared instance. loadAd fetches an ad for a unit
 * and keeps it, building a WebController for it unless its type is 1 or the context is not an
 * Activity. showAd launches that kept ad when it matches the unit, or fetches a fresh one first.
 * launch records the ad as current, resets its progress record and starts ADView. Results and
 * rewards go to the listener from the latest showAd, and dropAd and AdState.release forget ads.
 * fetchAd fetches on a background thread and runs its callbacks on the main thread.
 */
package com.dallero.sdk.core;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import com.dallero.sdk.adview.ADView;
import com.dallero.sdk.adview.adutils.ADResultListener;
import com.dallero.sdk.adview.adutils.AdLoadListener;
import com.dallero.sdk.data.local.store.AdStore;
import com.dallero.sdk.data.local.tracking.Tracker;
import com.dallero.sdk.data.model.Ad;
import com.dallero.sdk.data.model.AdObject;
import com.dallero.sdk.data.model.AdUnit;
import com.dallero.sdk.display.image.WebController;
import com.dallero.sdk.display.util.OrientationUtils;

import org.json.JSONException;

import java.io.IOException;

/**
 * The hub of the interstitial SDK, one shared instance: it holds the config, the ad kept by
 * loadAd, the ad on screen and the listener that showAd was given.
 */
public class AdProcessor {
    private static final String TAG = "AdProcessor";
    /**
     * create and destroy both read and write this field under the class lock.
     */
    private static AdProcessor instance;

    private final Context context;
    private final Config config = new Config();
    private final AdConfig adConfig = new AdConfig();
    private final Session session = new Session();
    private final AdState adState = new AdState();
    private final CloseHandler closeHandler = new CloseHandler();
    private final AdStore store;
    private final Tracker tracker;
    private final ErrorReporter errorReporter;

    private AdUnit adUnit;
    private Ad ad;
    /**
     * Stays -1 until launch parses the first shown ad's id.
     */
    private long adId = -1;
    private AdObject keptAd;
    private WebController webController;
    private boolean active;
    private ADResultListener resultListener;

    private AdProcessor(Context context) {
        this.context = context;
        store = AdStore.create(context);
        tracker = Tracker.getInstance(context);
        errorReporter = new ErrorReporter();
    }

    /** Makes the shared processor on the first call and hands back the same one after. */
    public static synchronized AdProcessor create(Context context) {
        // Only the first call's context is kept; later contexts are ignored, so loadAd's Activity
        // check depends on that first caller.
        if (instance == null) {
            instance = new AdProcessor(context);
        }
        return instance;
    }

    /** Drops the shared processor; the next create() makes a fresh one. */
    public void destroy() {
        synchronized (AdProcessor.class) {
            // Another instance made after this one was destroyed is left in place.
            if (instance == this) {
                instance = null;
            }
        }
        keptAd = null;
        webController = null;
        resultListener = null;
        // The store is closed, so this instance must not be used after destroy.
        store.close();
    }

    public Context getContext() {
        return context;
    }

    public Config getConfig() {
        return config;
    }

    public AdConfig getAdConfig() {
        return adConfig;
    }

    public Session getSession() {
        return session;
    }

    public AdStore getStore() {
        return store;
    }

    public Tracker getTracker() {
        return tracker;
    }

    public ErrorReporter getErrorReporter() {
        return errorReporter;
    }

    public AdUnit getAdUnit() {
        return adUnit;
    }

    public void setAdUnit(AdUnit adUnit) {
        this.adUnit = adUnit;
    }

    /** The parsed ad the video panel works with; null until the panel sets it. */
    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public AdState getAdState() {
        return adState;
    }

    /** The id of the ad last handed to ADView (-1 before any). */
    public long getAdId() {
        return adId;
    }

    /** The id of the ad on screen (-1 when none). */
    public long getCurrentAdId() {
        return adState.getId();
    }

    /** The controller of the image ad that loadAd kept, already loading its page; or null. */
    public WebController getWebController() {
        return webController;
    }

    /** Forgets the kept image controller, once its ad was shown. */
    public void releaseImage() {
        webController = null;
    }

    public CloseHandler getCloseHandler() {
        return closeHandler;
    }

    /** Whether an ad is on screen; showAd opens no second one meanwhile. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** Hands a result to the listener that showAd was given. */
    public void notifyResult(ADResultListener.ADResult result, String message) {
        // Before any showAd, or after destroy, there is no listener and the result is dropped.
        if (resultListener != null) {
            resultListener.onAdResult(result, message);
        }
    }

    /** Tells the listener that showAd was given that the ad's reward is earned. */
    public void notifyReward(String message) {
        if (resultListener != null) {
            resultListener.onRewardReady(message);
        }
    }

    /** Drops the kept ad when it is the one with this id, so it is not shown again. */
    void dropAd(long id) {
        // parseId gives -1 for an id that does not parse, so dropAd(-1) also drops a kept ad whose
        // id is not a number.
        if (keptAd != null && id == parseId(keptAd)) {
            keptAd = null;
            webController = null;
        }
        if (ad != null && ad.getId() == id) {
            ad = null;
        }
    }

    /**
     * Fetches an ad of the unit and keeps it (an image ad with its page already loading), so
     * that showAd of that unit shows it at once.
     */
    public void loadAd(final String unitId, final AdLoadListener listener) {
        fetchAd(unitId, new AdCallback() {
            @Override
            public void onAd(AdObject fetched) {
                // A new load replaces any kept ad and its controller, even one of another unit.
                keptAd = fetched;
                webController = null;
                if (fetched.getAdType() != 1 && context instanceof Activity) {
                    Activity activity = (Activity) context;
                    webController = new WebController(activity, OrientationUtils.getOrientation(activity), fetched, AdProcessor.this);
                }
                // This runs on the main thread, because fetchAd delivers its callbacks there.
                listener.onAdReady(fetched.getMessage(), unitId);
            }

            @Override
            public void onNoAd(String message) {
                listener.onLoadError(message, AdLoadListener.LoadErrorStatus.noAd);
            }

            @Override
            public void onFailure(String message) {
                listener.onLoadError(message, AdLoadListener.LoadErrorStatus.networkError);
            }
        });
    }

    /** Shows the kept ad of the unit in ADView, or fetches one first when none is kept. */
    public void showAd(String unitId, final boolean autoClose, ADResultListener listener) {
        // While an ad is active, the call is ignored: the listener is neither replaced nor told.
        if (active) {
            Log.w(TAG, "an ad is on screen already");
            return;
        }
        // The listener is set before any fetch, so this showing's results reach it.
        resultListener = listener;
        // A kept ad is used only for its own unit: an ad kept for "image-unit" is shown by
        // showAd("image-unit"), while showAd("video-unit") discards it and fetches. The kept
        // controller is left in place so that ADView can take it.
        if (keptAd != null && unitId.equals(keptAd.getAdUnitId())) {
            AdObject kept = keptAd;
            keptAd = null;
            launch(kept, autoClose);
            return;
        }
        // Any kept ad of another unit is discarded together with its controller.
        keptAd = null;
        webController = null;
        fetchAd(unitId, new AdCallback() {
            @Override
            public void onAd(AdObject fetched) {
                launch(fetched, autoClose);
            }

            @Override
            public void onNoAd(String message) {
                // On noAd or failure the listener hears it at once, and active stays false.
                notifyResult(ADResultListener.ADResult.noAd, message);
            }

            @Override
            public void onFailure(String message) {
                notifyResult(ADResultListener.ADResult.internalError, message);
            }
        });
    }

    private void launch(AdObject shown, boolean autoClose) {
        // The ad is recorded as current before ADView starts, so getCurrentAdId answers while
        // ADView is on screen.
        adState.current = shown;
        adId = parseId(shown);
        // A showing starts without the close record an earlier showing of this ad left.
        store.getProgressStore().save(adId, 0, 0);
        // The parsed ad and unit of an earlier showing are cleared.
        ad = null;
        adUnit = null;
        // The ad starts out not closable.
        closeHandler.setClosable(false);
        // active stays true until setActive(false) is called.
        active = true;
        context.startActivity(ADView.newIntent(context, shown, autoClose));
    }

    private static long parseId(AdObject object) {
        try {
            // "123" gives 123, while "abc" or null throws NumberFormatException and gives -1.
            return Long.parseLong(object.getAdId());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private interface AdCallback {
        void onAd(AdObject ad);

        void onNoAd(String message);

        void onFailure(String message);
    }

    /** GETs ad/&lt;unitId&gt; on a background thread; the callback runs on the main thread. */
    private void fetchAd(final String unitId, final AdCallback callback) {
        // Test mode asks for, for example, ad/image-unit?test=1.
        final String path = "ad/" + unitId + (config.isTestMode() ? "?test=1" : "");
        AdHelper.background(new Runnable() {
            @Override
            public void run() {
                AdObject fetched = null;
                String failure = null;
                try {
                    String json = AdHelper.get(path);
                    // A 404 gives null, so it counts as no ad; unparseable JSON counts the same
                    // way below, not as a failure.
                    if (json != null) {
                        fetched = new AdObject(json, unitId);
                    }
                } catch (JSONException e) {
                    fetched = null;
                } catch (IOException e) {
                    failure = "network error: " + e.getMessage();
                }
                final AdObject result = fetched;
                final String error = failure;
                // A network error wins, then a missing ad, and only then is the ad delivered.
                AdHelper.onMain(new Runnable() {
                    @Override
                    public void run() {
                        if (error != null) {
                            callback.onFailure(error);
                        } else if (result == null) {
                            callback.onNoAd("no ad for unit " + unitId);
                        } else {
                            callback.onAd(result);
                        }
                    }
                });
            }
        });
    }

    /** The token and the SDK's state. */
    public static class Config {
        /**
         * The fields are volatile so that values written on one thread are seen by the background
         * and main threads that read them.
         */
        private volatile String token = "";
        private volatile boolean testMode;
        private volatile boolean initialized;

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public boolean isTestMode() {
            return testMode;
        }

        public void setTestMode(boolean testMode) {
            this.testMode = testMode;
        }

        /** True once the token's config arrived. */
        public boolean isInitialized() {
            return initialized;
        }

        public void setInitialized(boolean initialized) {
            this.initialized = initialized;
        }
    }

    /** What the token's config gave besides its units. */
    public static class AdConfig {
        private volatile String loadingPageUrl = "";

        /** The URL of the page shown while a video loads. */
        public String getLoadingPageUrl() {
            return loadingPageUrl;
        }

        public void setLoadingPageUrl(String loadingPageUrl) {
            this.loadingPageUrl = loadingPageUrl;
        }
    }

    /** The display session whose length closeAd reports. */
    public static class Session {
        /**
         * startedAt 0 means not started, which reset() restores.
         */
        private long startedAt;
        private String name;

        public void start() {
            start(null);
        }

        public void start(String name) {
            this.name = name;
            startedAt = SystemClock.elapsedRealtime();
        }

        public void reset() {
            name = null;
            startedAt = 0;
        }

        public String getName() {
            return name;
        }

        /** Milliseconds since start, 0 when not started. */
        public long getLength() {
            // Started at 5000 with the clock now at 8000, the length is 3000.
            return startedAt == 0 ? 0 : SystemClock.elapsedRealtime() - startedAt;
        }
    }

    /** The ad on screen. */
    public class AdState {
        /**
         * AdState is an inner class so that release can also clear the processor's parsed ad.
         */
        private AdObject current;

        long getId() {
            return current == null ? -1 : parseId(current);
        }

        /** Forgets the ad on screen and its parsed form. */
        public void release() {
            current = null;
            // release leaves the kept ad and the active flag untouched.
            ad = null;
        }
    }

    /** Whether the ad on screen may be closed. */
    public static class CloseHandler {
        private boolean closable;

        public boolean isClosable() {
            return closable;
        }

        public void setClosable(boolean closable) {
            this.closable = closable;
        }
    }
}
