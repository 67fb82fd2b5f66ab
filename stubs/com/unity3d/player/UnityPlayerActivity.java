/*
 * STAND-IN for Unity's player activity (com.unity3d.player.UnityPlayerActivity), which the Unity
 * engine provides at run time. Like the player, it makes itself the current activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes no UnityPlayer view, unlike Unity's activity.
        UnityPlayer.currentActivity = this;
    }
}
