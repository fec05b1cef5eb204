package com.brivirex.sdk.internal.config;

import android.content.Context;
import android.net.Uri;

/**
 * The SDK's own deeplinks: those of the app's SDK scheme, "candlestick-" and the package name.
 * The debugger has one of them; the app registers it to be reachable.
 */
public class DeeplinkConfig {
    public final Context context;
    public final String scheme;
    public final Uri debuggerUri;

    public DeeplinkConfig(Context context) {
        this.context = context;
        this.scheme = "candlestick-" + context.getPackageName();
        this.debuggerUri = Uri.parse(scheme + "://debugger");
    }

    public boolean isSdkDeeplink(Uri uri) {
        return uri != null && scheme.equalsIgnoreCase(uri.getScheme());
    }
}
