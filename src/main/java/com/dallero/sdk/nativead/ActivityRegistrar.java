/*
 * Static setup call that sets the AdManager's test mode on every version. From API 26 on, it also
 * registers a new ADsReceiver with the application for package added and removed broadcasts.
 */
package com.dallero.sdk.nativead;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.dallero.sdk.nativead.core.AdManager;

/**
 * Puts the test mode on the AdManager and, from Android 8 on (where the manifest's receiver no
 * longer gets package broadcasts), registers ADsReceiver with the application.
 */
public final class ActivityRegistrar {
    private ActivityRegistrar() {
    }

    public static void register(Application application, boolean testMode) {
        AdManager.getInstance(application).setTestMode(testMode);
        // Below API 26 only the test mode is set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI, so without this scheme the filter would match
        // none of them.
        filter.addDataScheme("package");
        // From API 33 the three-argument form is used, and it marks the receiver as exported.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(new ADsReceiver(), filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(new ADsReceiver(), filter);
        }
    }
}
