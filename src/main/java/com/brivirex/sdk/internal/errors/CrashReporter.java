package com.brivirex.sdk.internal.errors;

import android.util.Log;

/**
 * Reports failures that should not happen.
 */
public final class CrashReporter {
    private CrashReporter() {
    }

    public static void report(Throwable error) {
        Log.e("CrashReporter", "Unexpected failure.", error);
    }
}
