/*
 * Stores the playback position as an int in the same preferences file VideoPreferences uses,
 * through its package-private PREFS name. It reads the position back as decimal text, so a missing
 * value gives "0".
 */
package com.dallero.sdk.display.util;

import android.content.Context;

/**
 * The playback position (ms) of the video on screen, saved by the video controller while it
 * plays and read when the ad is paused.
 */
public class PrefReader {
    private static final String KEY_POSITION = "video_position";

    /** The saved position as text, "0" when none. */
    public static String getPosition(Context context) {
        return String.valueOf(context.getSharedPreferences(VideoPreferences.PREFS, Context.MODE_PRIVATE)
                .getInt(KEY_POSITION, 0));
    }

    /**
     * apply writes in the background, so a read right after sees the new value in memory.
     */
    public static void setPosition(Context context, int position) {
        context.getSharedPreferences(VideoPreferences.PREFS, Context.MODE_PRIVATE).edit()
                .putInt(KEY_POSITION, position).apply();
    }
}
