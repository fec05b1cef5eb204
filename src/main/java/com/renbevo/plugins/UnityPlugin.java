package com.renbevo.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayer;

/**
 * Base class for Unity Android plugins. The original Activity is stored as unityActivity and
 * the top-most Activity context should be obtained with getRootContext().
 */
public class UnityPlugin {
    protected String TAG = "UnityPlugin";

    // Store whatever is reported during onCreate() here
    protected UnityPlayer unityPlayer;
    protected Activity unityActivity;
    protected boolean hd = false;

    /**
     * Subclasses receive the forwarded Activity callbacks. Every default here does nothing.
     */
    protected UnityPlugin() {
    }

    public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
        this.unityActivity = unityActivity;
        this.unityPlayer = unityPlayer;

        determineHD();
    }

    /**
     * hd comes from the package of the Activity class. A class in package "x.y.hd" sets it to
     * true, while "x.y.hdx" does not.
     */
    private void determineHD() {
        String packageName = unityActivity.getClass().getPackage().getName();
        hd = packageName.endsWith(".hd");
    }

    /**
     * @return true if the Activity's package name ends with ".hd"
     */
    public boolean isHD() {
        return hd;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onClick(View v) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Walks up the Activity parent chain to the top-most Activity.
     *
     * @return the top-most parent Activity, or null if no Activity was reported
     */
    protected Context getRootContext() {

        // Returns null when called before onCreate, so callers that store the result must allow
        // for null.
        Activity activity = unityActivity;
        if (activity == null) {
            Log.w(TAG, "UnityActivity is null, can't getRootContext()");
            return (null);
        }

        while (activity.getParent() != null) {
            activity = activity.getParent();
        }

        return activity;
    }

    /**
     * True when the device runs this SDK level or lower, e.g. allowedSDK(28) is true on API 28 and
     * false on 29.
     */
    protected boolean allowedSDK(int sdkVersion) {
        return Build.VERSION.SDK_INT <= sdkVersion;
    }
}
