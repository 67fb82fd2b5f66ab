/*
 * Writes a message to the debug log under the tag Dallero.
 */
package com.dallero.sdk.core;

import android.util.Log;

public class DebugLog {

    public static void log(String message) {
        Log.d("Dallero", message);
    }
}
