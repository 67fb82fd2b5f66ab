/*
 * STAND-IN for the shaded player library that TapPlayer and VideoView call (not served anywhere):
 * utilities (the user agent).
 */
package com.dallero.sdk.display.exoplayer2.hAHA;

import android.content.Context;
import android.os.Build;

public class da {

    /** "appName/versionName (Linux;Android release)". */
    public static String oops(Context context, String appName) {
        String version = "?";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            // unknown package: keep "?"
        }
        return appName + "/" + version + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
