// Stand-in for the Unity engine's player (the engine is not rebuilt here): it keeps the current
// activity and logs each message sent to Unity under the tag "UnitySendMessage", so a run or a
// test can read what reached Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnitySendMessage", gameObject + "." + method + "(" + arg + ")");
    }

    public void quit() {
        Log.i("UnityPlayer", "quit");
    }
}
