/*
 * Forwards named callbacks with string data to the Unity game object "UnityJavaBridge", dropping
 * them until setUnityReady(true) has been called.
 */
package com.renbevo.plugins;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

public class UnityJavaBridge {
    private static final String UNITY_BRIDGE_GAME_OBJECT = "UnityJavaBridge";
    private static final String LOG_TAG = "[ UnityJavaBridge ]";
    public static boolean unityReady = false;

    public static boolean isUnityReady() {
        return unityReady;
    }

    public static void setUnityReady(boolean unityReady) {
        UnityJavaBridge.unityReady = unityReady;
        Log.d(LOG_TAG, "setUnityReady: " + unityReady);
    }

    public static void sendToUnity(String callbackMethod, String callbackData) {
        // Messages sent before Unity reports ready are discarded, not queued for later.
        if (!UnityJavaBridge.unityReady) {
            Log.d(LOG_TAG, "sendToUnity skipped, Unity not ready method=" + callbackMethod);
            return;
        }
        Log.d(LOG_TAG, "sendToUnity method=" + callbackMethod);
        UnityPlayer.UnitySendMessage(UNITY_BRIDGE_GAME_OBJECT, callbackMethod, callbackData);
    }
}
