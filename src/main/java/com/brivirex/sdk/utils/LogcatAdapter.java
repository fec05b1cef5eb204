/*
 * Sends each Logger level to the matching android.util.Log method with the same tag and message;
 * warnings and errors also pass their Throwable along.
 */
package com.brivirex.sdk.utils;

import android.util.Log;

/**
 * Writes the Logger's messages to Logcat.
 */
public class LogcatAdapter implements Logger.Adapter {
    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void i(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void w(String tag, String message, Throwable t) {
        Log.w(tag, message, t);
    }

    @Override
    public void e(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
