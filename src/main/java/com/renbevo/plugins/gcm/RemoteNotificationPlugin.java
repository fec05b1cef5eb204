/*
 * Keeps the Firebase Cloud Messaging registration token for the Unity side.
 * UpdateNotificationToken asks FirebaseMessaging for the token and, on success,
 * cacheAndDispatchToken writes it to private SharedPreferences, stores it on the singleton and
 * sends it to Unity as "OnFcmToken". getRegistrationToken serves the in-memory copy and falls back
 * to the stored preference. Because context is only set in onCreate, both the token request and
 * the preference fallback do nothing until onCreate has run.
 */
package com.renbevo.plugins.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;
import com.renbevo.plugins.UnityJavaBridge;
import com.renbevo.plugins.UnityPlugin;
import com.unity3d.player.UnityPlayer;

public class RemoteNotificationPlugin extends UnityPlugin {
    private static final String TOKEN_PREF = "TOKEN_PREF";

    /**
     * Single shared instance, created lazily by instance(); the static cacheToken writes the token
     * into it.
     */
    private static RemoteNotificationPlugin instance;
    private static final String UNITY_FCM_TOKEN_METHOD = "OnFcmToken";
    private String token = "";

    private Context context;

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onCreate(Activity activity, UnityPlayer player) {
        super.onCreate(activity, player);
        context = getRootContext();
    }

    private RemoteNotificationPlugin() {
        // Private so instances come only from instance(); sets the inherited log tag.
        TAG = "[ RemoteNotificationPlugin ]";
    }

    public void UpdateNotificationToken() {
        if (context == null) {
            return;
        }

        // Only request a token when FirebaseApp has been initialized in this process
        if (!FirebaseApp.getApps(context).isEmpty()) {
            // The listener runs asynchronously once the request completes; a failed task is only
            // logged, leaving any cached token unchanged.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    if (!task.isSuccessful()) {
                        Log.w(TAG, "getInstanceId failed", task.getException());
                        return;
                    }

                    String newToken = task.getResult();
                    Log.d(TAG, "NewToken:" + newToken);
                    if (newToken != null) {
                        cacheAndDispatchToken(context, newToken);
                    }
                }
            });
        } else {
            Log.e(TAG, "FirebaseApp is not initialized in this process");
        }
    }

    /**
     * An empty in-memory token means nothing has been loaded yet; once a non-empty value is read
     * from the "token" key it is kept and preferences are not read again.
     */
    public String getRegistrationToken() {
        if (token != null && !token.isEmpty()) {
            return token;
        }

        if (context == null) {
            return token;
        }

        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREF, Context.MODE_PRIVATE);
        token = preferences.getString("token", "");
        return token;
    }

    /**
     * Both steps skip null or empty tokens on their own, so an empty token is neither stored nor
     * sent.
     */
    public static void cacheAndDispatchToken(Context context, String newToken) {
        cacheToken(context, newToken);
        dispatchTokenToUnity(newToken);
    }

    public static void cacheToken(Context context, String newToken) {
        if (context == null) {
            return;
        }

        if (newToken == null || newToken.isEmpty()) {
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences(TOKEN_PREF, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("token", newToken);
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
        instance().token = newToken;
    }

    private static void dispatchTokenToUnity(String newToken) {
        if (newToken == null || newToken.isEmpty()) {
            return;
        }

        UnityJavaBridge.sendToUnity(UNITY_FCM_TOKEN_METHOD, newToken);
    }

    /**
     * Lazy creation without synchronization.
     */
    public static RemoteNotificationPlugin instance() {
        if (instance == null) {
            instance = new RemoteNotificationPlugin();
        }
        return instance;
    }
}
