// Stand-in for the Unity engine's player: Unity sets currentActivity to the game's activity; with no
// engine to deliver to, UnitySendMessage logs gameObject.method(message) under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
