/*
 * Keeps one int flag in the "dallero_video" preferences, read back as text. PrefReader shares the
 * same file under another key.
 */
package com.dallero.sdk.display.util;

import android.content.Context;

/**
 * Whether a video ad has been watched to its end on this device: 0 until then, 1 after (the value
 * the completion event carries).
 */
public class VideoPreferences {
    static final String PREFS = "dallero_video";
    private static final String KEY_ENDED = "video_ended";

    /** The stored value as text, "0" when none. */
    public static String read(Context context) {
        return String.valueOf(context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getInt(KEY_ENDED, 0));
    }

    public static void write(Context context, int value) {
        // apply stores the value asynchronously; nothing checks that it is 0 or 1.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putInt(KEY_ENDED, value).apply();
    }
}
