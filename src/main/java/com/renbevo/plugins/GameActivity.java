/*
 * Hosts the Unity game and creates four plug-ins in onCreate. Each activity callback then runs the
 * superclass first and afterwards calls the same UnityPlugin method on every plug-in, always in
 * array order. This includes focus changes, new intents, permission results and activity results.
 * Every plug-in therefore sees the same lifecycle the activity does, after Unity has handled it.
 */
package com.renbevo.plugins;

import android.content.Intent;
import android.os.Bundle;

import com.renbevo.plugins.billing.BillingPlugin;
import com.renbevo.plugins.gcm.RemoteNotificationPlugin;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity. It creates the plug-ins and hands each of them the Activity callbacks that
 * UnityPlugin declares, so they see the game's lifecycle as Unity runs it.
 */
public class GameActivity extends UnityPlayerActivity {
    /**
     * Stays null until onCreate fills it; every other callback loops over it and relies on
     * onCreate having run first.
     */
    protected UnityPlugin[] plugins;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The array order is the order in which plug-ins receive every callback.
        plugins = new UnityPlugin[]{
                LocalNotificationsPlugin.instance(),
                BillingPlugin.instance(),
                RemoteNotificationPlugin.instance(),
                AppIndexingPlugin.instance()
        };
        for (UnityPlugin plugin : plugins) {
            // Plug-ins get the activity and mUnityPlayer only after super.onCreate has run.
            plugin.onCreate(this, mUnityPlayer);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        for (UnityPlugin plugin : plugins) {
            plugin.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (UnityPlugin plugin : plugins) {
            plugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (UnityPlugin plugin : plugins) {
            plugin.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        for (UnityPlugin plugin : plugins) {
            plugin.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        // The superclass is destroyed before the plug-ins are told, in line with every other
        // callback here.
        super.onDestroy();
        for (UnityPlugin plugin : plugins) {
            plugin.onDestroy();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        for (UnityPlugin plugin : plugins) {
            plugin.onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        for (UnityPlugin plugin : plugins) {
            plugin.onNewIntent(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (UnityPlugin plugin : plugins) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (UnityPlugin plugin : plugins) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }
}
