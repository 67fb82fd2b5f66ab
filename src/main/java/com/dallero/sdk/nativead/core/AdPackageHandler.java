package com.dallero.sdk.nativead.core;

import android.content.pm.PackageManager;
import android.net.Uri;

import com.dallero.sdk.nativead.InstalledApp;
import com.dallero.sdk.nativead.InstalledAppRegistry;
import com.dallero.sdk.nativead.logging.SdkLog;

/**
 * The SDK's reports to the server about ads (impressions) and promoted packages.
 */
public final class AdPackageHandler {
    private AdPackageHandler() {
    }

    /**
     * Marks and reports each recorded app that was installed while the app did not run.
     */
    public static void start(AdManager manager, String unitCode) {
        SdkLog.logDebug("Package check at start for " + unitCode);
        InstalledAppRegistry.Dao dao = InstalledAppRegistry.getInstance(manager.getContext()).getDao();
        PackageManager packageManager = manager.getContext().getPackageManager();
        for (InstalledApp app : dao.findNotInstalled()) {
            try {
                packageManager.getPackageInfo(app.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            }
            dao.markInstalled(app.getId());
            onPackageInstalled(manager, app, true);
        }
    }

    public static void onPackageInstalled(AdManager manager, InstalledApp app, boolean atStart) {
        manager.post("install", params(app).appendQueryParameter("at_start", String.valueOf(atStart)));
    }

    public static void onPackageRemoved(AdManager manager, InstalledApp app) {
        manager.post("remove", params(app));
    }

    public static void sendImpression(AdManager manager, String token, String adToken) {
        manager.post("impression", new Uri.Builder().appendQueryParameter("token", token)
                .appendQueryParameter("ad_token", adToken));
    }

    private static Uri.Builder params(InstalledApp app) {
        return new Uri.Builder().appendQueryParameter("token", app.getToken())
                .appendQueryParameter("ad_token", app.getAdToken())
                .appendQueryParameter("package", app.getPackageName());
    }
}
