package com.brivirex.sdk.internal.settings;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brivirex.sdk.BuildConfig;

/**
 * Where the portal is: its base URL comes from the app's manifest (meta-data
 * com.brivirex.sdk.PORTAL_BASE_URL); the app is the client.
 */
public class UrlConfig {
    public static final String META_DATA_PORTAL_BASE_URL = "com.brivirex.sdk.PORTAL_BASE_URL";

    public final String baseUrl;
    public final String clientId;
    public final String sdkVersion = BuildConfig.SDK_VERSION_NAME;

    public UrlConfig(Context context) {
        String url = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            url = info.metaData == null ? null : info.metaData.getString(META_DATA_PORTAL_BASE_URL);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        this.baseUrl = url;
        this.clientId = context.getPackageName();
    }
}
