package com.dallero.sdk.util;

import android.util.Log;

public class Logger {
    private static final String TAG = "Dallero";

    public static void log(String message, int priority) {
        Log.println(priority, TAG, message);
    }

    public static void log(String message) {
        log(message, Log.DEBUG);
    }
}
