package com.brivirex.sdk.internal.settings;

import android.content.Context;

import com.brivirex.sdk.BuildConfig;
import com.brivirex.sdk.R;

/**
 * Where the portal is: its base URL is the app's setting candlestick_portal_base_url (a string
 * resource); the app is the client.
 */
public class UrlConfig {
    public final String baseUrl;
    public final String clientId;
    public final String sdkVersion = BuildConfig.SDK_VERSION_NAME;

    public UrlConfig(Context context) {
        this.baseUrl = context.getString(R.string.candlestick_portal_base_url);
        this.clientId = context.getPackageName();
    }
}
