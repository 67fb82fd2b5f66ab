package com.dallero.sdk.nativead.logging;

import android.util.Log;

public final class SdkLog {
    private static final String TAG = "DalleroNative";

    private SdkLog() {
    }

    public static void logDebug(String message) {
        log(message, Log.DEBUG);
    }

    public static void logDebug(String message, int priority) {
        log(message, priority);
    }

    public static void log(String message, int priority) {
        Log.println(priority, TAG, message);
    }
}
