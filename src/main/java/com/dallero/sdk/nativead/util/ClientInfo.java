package com.dallero.sdk.nativead.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

/**
 * What requests say about this app and device.
 */
public class ClientInfo {
    public static final String SDK_VERSION = "1.0";

    private final String packageName;
    private final int androidVersion;
    private final float density;

    private ClientInfo(String packageName, int androidVersion, float density) {
        this.packageName = packageName;
        this.androidVersion = androidVersion;
        this.density = density;
    }

    public static ClientInfo create(Context context) {
        return new ClientInfo(context.getPackageName(), Build.VERSION.SDK_INT,
                context.getResources().getDisplayMetrics().density);
    }

    public Uri.Builder appendTo(Uri.Builder params) {
        return params.appendQueryParameter("app", packageName)
                .appendQueryParameter("android", String.valueOf(androidVersion))
                .appendQueryParameter("sdk", SDK_VERSION)
                .appendQueryParameter("density", String.valueOf(density));
    }
}
