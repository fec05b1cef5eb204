// Stand-in for the AppLovin ad SDK's utilities.
package com.applovin.sdk;

import android.os.Handler;
import android.os.Looper;

public class AppLovinSdkUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void runOnUiThreadDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }
}
