/*
 * STAND-IN for Unity's player (com.unity3d.player.UnityPlayer), which the Unity engine provides at
 * run time. It only records the messages the bridges send, so a caller can read them.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as "gameObject.method(message)". */
    public static final List<String> messages = new ArrayList<>();

    /**
     * Unity would call the method on the named GameObject; this only records the call.
     */
    public static void UnitySendMessage(String gameObject, String method, String message) {
        String line = gameObject + "." + method + "(" + message + ")";
        synchronized (messages) {
            messages.add(line);
        }
        Log.i("UnityPlayer", line);
    }
}
