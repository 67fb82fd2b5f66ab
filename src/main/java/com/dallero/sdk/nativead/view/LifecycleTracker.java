package com.dallero.sdk.nativead.view;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Knows whether an activity of the app is resumed, i.e. whether the app is in front.
 */
public class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private static boolean resumed;

    public static boolean isAppInFront() {
        return resumed;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        resumed = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        resumed = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
