package com.brivirex.sdk.internal.core;

import android.content.Context;

import com.brivirex.sdk.internal.config.DeeplinkConfig;

/**
 * The SDK's settings that follow from the app.
 */
public class CoreConfig {
    public final DeeplinkConfig deeplinkConfig;

    public CoreConfig(Context context) {
        this.deeplinkConfig = new DeeplinkConfig(context);
    }
}
