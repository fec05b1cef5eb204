// Stand-in for the Unity engine's player, which hosts the game and its plug-ins. Not the engine:
// it keeps the current activity and shows each message that the plug-ins send to Unity.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
    public static final String TAG = "UnitySendMessage";

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        currentActivity = activity;
    }

    /** Unity would call the method on the named GameObject; here the call is logged under TAG. */
    public static void UnitySendMessage(String gameObject, String method, String data) {
        Log.i(TAG, gameObject + "." + method + "(" + data + ")");
    }
}
