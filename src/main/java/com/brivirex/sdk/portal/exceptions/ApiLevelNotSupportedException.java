package com.brivirex.sdk.portal.exceptions;

import android.os.Build;

/**
 * Thrown when the Android API level isn't supported.
 */
public class ApiLevelNotSupportedException extends Exception {

    /**
     * The message includes the API level of the device the code is running on.
     */
    public ApiLevelNotSupportedException() {
        super("Android API level " + Build.VERSION.SDK_INT + " is not supported.");
    }

}
