/*
 * Holds the one set of process-wide objects the SDK shares: get builds it on the first call from
 * the application context and returns that same instance afterwards, ignoring later contexts. The
 * constructor wires dependencies in order, so the preferences exist before the consent manager and
 * the token store that read them.
 */
package com.brivirex.sdk.internal.core;

import android.content.Context;

import com.brivirex.sdk.internal.auth.AccessTokens;
import com.brivirex.sdk.internal.auth.TokenService;
import com.brivirex.sdk.internal.bus.DefaultMessageBus;
import com.brivirex.sdk.internal.consent.SdkConsentFlowManager;
import com.brivirex.sdk.internal.flow.FlowLifecycle;
import com.brivirex.sdk.internal.ota.OtaUpdateManager;
import com.brivirex.sdk.internal.ota.PortalUpdateSource;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.internal.state.StateProvider;
import com.brivirex.sdk.utils.Logger;

import java.io.File;

/**
 * The SDK's process-wide parts, wired once per process.
 */
public final class SdkCore {
    private static SdkCore instance;

    public final Context context;
    public final Logger logger = new Logger();
    public final SdkPreferences preferences;
    public final CoreConfig config;
    public final StateProvider state = new StateProvider();
    /**
     * Field initializers run in declaration order, so the logger above is set before the bus
     * receives it.
     */
    public final DefaultMessageBus messageBus = new DefaultMessageBus(logger);
    public final SdkConsentFlowManager consentFlowManager;
    public final FlowLifecycle flowLifecycle = new FlowLifecycle();
    public final AccessTokens accessTokens;
    public final SdkServices services;

    private SdkCore(Context context) {
        this.context = context;
        this.preferences = new SdkPreferences(context);
        this.config = new CoreConfig(context);
        this.consentFlowManager = new SdkConsentFlowManager(preferences, state);
        this.accessTokens = new AccessTokens(logger, preferences, new TokenService());
        // Downloaded portal files live in a candlestick-portal directory under the app's private
        // files directory.
        this.services = new SdkServices(new OtaUpdateManager(logger, new PortalUpdateSource(),
                new File(context.getFilesDir(), "candlestick-portal")));
    }

    public static synchronized SdkCore get(Context context) {
        if (instance == null) {
            // The application context is kept rather than the caller's, so passing an activity
            // first does not hold that activity for the life of the process.
            instance = new SdkCore(context.getApplicationContext());
        }
        return instance;
    }
}
