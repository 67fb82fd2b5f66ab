/*
 * Handles package add and remove broadcasts. It first stores fresh client info in the shared
 * AdManager. It then looks up the changed package in InstalledAppRegistry's DAO. For a tracked
 * package it marks the record installed or removed and passes it to AdPackageHandler. Packages
 * with no record, and intents with no data, stop after the client-info refresh.
 */
package com.dallero.sdk.nativead;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dallero.sdk.nativead.InstalledApp;
import com.dallero.sdk.nativead.core.AdPackageHandler;
import com.dallero.sdk.nativead.core.AdManager;
import com.dallero.sdk.nativead.InstalledAppRegistry;
import com.dallero.sdk.nativead.util.ClientInfo;

public class ADsReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Uri data = intent.getData();
        AdManager adManager = AdManager.getInstance(context.getApplicationContext());
        adManager.setClientInfo(ClientInfo.create(context));
        if (data != null) {
            // For a package:com.example Uri, the scheme-specific part is the bare package name
            // com.example.
            String pkg = data.getSchemeSpecificPart();
            InstalledAppRegistry appRegistry = InstalledAppRegistry.getInstance(context);
            InstalledApp installedApp = appRegistry.getDao()
                    .findByPackage(pkg);
            if (installedApp != null) {
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    appRegistry.getDao().markInstalled(installedApp.getId());
                    AdPackageHandler.onPackageInstalled(adManager, installedApp, false);
                } else {
                    appRegistry.getDao().markRemoved(installedApp.getId());
                    AdPackageHandler.onPackageRemoved(adManager, installedApp);
                }
            }
        }
    }
}
