// Stand-in for the AppLovin ad SDK's logger: its lines go to Logcat under the tag "AppLovinSdk".
package com.applovin.impl.sdk;

import android.util.Log;

public class t {
    public static final String TAG = "AppLovinSdk";

    /** Whether the SDK logs at all. */
    public static boolean a() {
        return Log.isLoggable(TAG, Log.INFO);
    }

    public void a(String tag, String message) {
        Log.i(TAG, "[" + tag + "] " + message);
    }
}
