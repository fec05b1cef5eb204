/*
 * Persists the sign-up flow's trigger name and its configuration, as JSON text, in the SDK's
 * shared preferences under two fixed keys.
 */
package com.brivirex.sdk.internal.session;

import com.brivirex.sdk.internal.config.PortalConfiguration;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.settings.SdkPreferences;

/**
 * Keeps the sign-up flow's session: the trigger that started it and its configuration.
 */
public class SessionStore {
    public static final String KEY_FLOW = "candlestick.sdk.session.flow";
    public static final String KEY_CONFIGURATION = "candlestick.sdk.session.configuration";

    private final SdkPreferences preferences;

    public SessionStore(SdkPreferences preferences) {
        this.preferences = preferences;
    }

    public void save(String triggerName, SdkOptional config) {
        // An empty configuration writes null, which SharedPreferences treats as removing that key.
        // Because apply writes asynchronously, the call returns before the data reaches disk.
        preferences.sharedPreferences.edit()
                .putString(KEY_FLOW, triggerName)
                .putString(KEY_CONFIGURATION, (String) config.map(c -> ((PortalConfiguration) c).toJson().toString()).orElse(null))
                .apply();
    }
}
