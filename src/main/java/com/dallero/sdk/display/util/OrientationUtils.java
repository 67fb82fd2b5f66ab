/*
 * Returns the orientation of the activity's current resource configuration.
 */
package com.dallero.sdk.display.util;

import android.app.Activity;

public class OrientationUtils {

    /** The current configuration's orientation (Configuration.ORIENTATION_*). */
    public static int getOrientation(Activity activity) {
        return activity.getResources().getConfiguration().orientation;
    }
}
