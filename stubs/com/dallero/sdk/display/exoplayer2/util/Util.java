/*
 * STAND-IN for the shaded player library (ExoPlayer 2) that TapPlayer and VideoView call:
 * utilities (the user agent).
 */
package com.dallero.sdk.display.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public class Util {

    /** "appName/versionName (Linux;Android release)". */
    public static String getUserAgent(Context context, String appName) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // unknown package: keep "?"
        }
        // Lacks the library version that ExoPlayer appends at the end.
        return appName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
