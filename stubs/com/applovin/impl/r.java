// Stand-in for the AppLovin ad SDK's activity check.
package com.applovin.impl;

import android.app.Activity;

public class r {
    /** True when the activity can't be used: there is none, or it is finishing or gone. */
    public static boolean a(Activity activity) {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }
}
