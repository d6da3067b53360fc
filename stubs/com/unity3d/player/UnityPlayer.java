// Stand-in for Unity's UnityPlayer, which only the Unity engine provides: it holds the game's activity and
// delivers each message to a GameObject as one line in the Android log under tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    /**
     * Only tests set this here, unlike Unity's player.
     */
    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        Log.i("Unity", gameObject + "." + methodName + ": " + message);
    }
}
