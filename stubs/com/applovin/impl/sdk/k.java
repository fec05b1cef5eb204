// Stand-in for the AppLovin ad SDK's core object (an ad SDK, not rebuilt here): it tracks the
// resumed activity, holds the settings and the server-side flags, and has the SDK's logger.
package com.applovin.impl.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.applovin.impl.oj;
import com.applovin.sdk.AppLovinSdkSettings;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class k {
    public static k A0;

    private final AppLovinSdkSettings settings;
    private final t logger = new t();
    private final Map<oj, Object> flags = new ConcurrentHashMap<>();
    private volatile Activity resumedActivity;

    public k(Application application, AppLovinSdkSettings settings) {
        this.settings = settings;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                resumedActivity = activity;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (resumedActivity == activity) {
                    resumedActivity = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        A0 = this;
    }

    public t L() {
        return logger;
    }

    /** The latest resumed activity, null before one resumed or after it was destroyed. */
    public Activity p0() {
        return resumedActivity;
    }

    public AppLovinSdkSettings g0() {
        return settings;
    }

    /** A server-side flag, as the ad SDK's server last sent it. */
    public Object a(oj flag) {
        Object value = flags.get(flag);
        return value != null ? value : flag.defaultValue;
    }

    public void a(oj flag, Object value) {
        flags.put(flag, value);
    }
}
