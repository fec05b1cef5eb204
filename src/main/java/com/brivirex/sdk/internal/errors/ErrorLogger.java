package com.brivirex.sdk.internal.errors;

import com.brivirex.sdk.utils.Logger;

/**
 * Tells the app's developer of an error in the SDK's log.
 */
public final class ErrorLogger {
    private ErrorLogger() {
    }

    public static void log(Throwable error) {
        Logger.userError("ErrorLogger", String.valueOf(error.getMessage()), error);
    }
}
