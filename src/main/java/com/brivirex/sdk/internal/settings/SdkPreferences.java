/*
 * Opens the SDK's private SharedPreferences file, named from the library package plus a
 * build-config suffix, and sets boolean flags in it.
 */
package com.brivirex.sdk.internal.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.brivirex.sdk.BuildConfig;

/**
 * The SDK's key-value store.
 */
public class SdkPreferences {
    public static final String USER_AGREED_WITH_TOS_AND_PP = "candlestick.sdk.user-agreed-with-tos-and-pp";

    public final SharedPreferences sharedPreferences;

    public SdkPreferences(Context context) {
        this.sharedPreferences = context.getSharedPreferences(
                BuildConfig.LIBRARY_PACKAGE_NAME + BuildConfig.KEY_VALUE_REPOSITORY_NAME_SUFFIX, Context.MODE_PRIVATE);
    }

    public void setFlag(String key) {
        // Flags are only ever set to true here, and apply saves them asynchronously.
        sharedPreferences.edit().putBoolean(key, true).apply();
    }
}
