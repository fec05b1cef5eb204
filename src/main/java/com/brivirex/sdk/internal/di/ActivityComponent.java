/*
 * Gathers what the SDK's Android components use: some fields reuse SdkCore's process-wide objects,
 * others are built fresh for each ActivityComponent. The same DefaultMessageBus from SdkCore is
 * exposed under several names, so handlers added through one are seen through all. Field
 * initializers run before the constructor body, in declaration order.
 */
package com.brivirex.sdk.internal.di;

import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.internal.auth.AccessTokens;
import com.brivirex.sdk.internal.config.ConfigStore;
import com.brivirex.sdk.internal.core.SdkCore;
import com.brivirex.sdk.internal.core.SdkInitializer;
import com.brivirex.sdk.internal.flow.FlowLifecycle;
import com.brivirex.sdk.internal.flow.FlowManager;
import com.brivirex.sdk.internal.launcher.PortalLauncher;
import com.brivirex.sdk.internal.network.NetworkStateMonitor;
import com.brivirex.sdk.internal.ota.OtaUpdateManager;
import com.brivirex.sdk.internal.portal.ExternalAppLauncher;
import com.brivirex.sdk.internal.portal.ListenerRegistry;
import com.brivirex.sdk.internal.portal.PortalEventHandler;
import com.brivirex.sdk.internal.portal.RecaptchaChallengeRegistry;
import com.brivirex.sdk.internal.request.RequestFactory;
import com.brivirex.sdk.internal.request.SourceHolder;
import com.brivirex.sdk.internal.routing.FlowRouter;
import com.brivirex.sdk.internal.session.SessionStore;
import com.brivirex.sdk.internal.settings.DefaultSourceHolder;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.internal.settings.UrlConfig;
import com.brivirex.sdk.internal.state.StateProvider;
import com.brivirex.sdk.messagebus.MessageBus;
import com.brivirex.sdk.messagebus.MessageBusMessageHandler;
import com.brivirex.sdk.utils.Logger;

/**
 * What the SDK's Android components (its initializer, activities and fragments) take from the
 * SDK.
 */
public class ActivityComponent {
    public final Logger logger;
    public final SdkInitializer sdkInitializer;

    /**
     * Fresh objects like this one, FlowManager, the registries and the launchers are not shared
     * between two ActivityComponent instances; the SdkCore-backed fields are.
     */
    public final ConfigStore configRepository = new ConfigStore();
    public final SessionStore userSessionManager;
    public final StateProvider stateProvider;
    public final UrlConfig urlConfig;
    public final FlowManager flowManager = new FlowManager();
    public final FlowLifecycle flowLifecycle;
    public final PortalEventHandler portalEventHandler = new PortalEventHandler();
    public final ListenerRegistry listenerRegistry = new ListenerRegistry();
    public final SdkPreferences sdkPreferences;
    public final FlowRouter flowRouter;
    public final SourceHolder sourceHolder = new DefaultSourceHolder();
    public final RequestFactory requestFactory;
    public final PortalLauncher portalLauncher = new PortalLauncher();

    public final MessageBus eventTracker;
    public final NetworkStateMonitor networkStateMonitor;
    public final AccessTokens accessTokenProvider;
    public final MessageBus earningsManager;
    public final OtaUpdateManager portalUriProvider;
    /**
     * Relies on listenerRegistry being declared above: initializers run top to bottom, so the
     * registry is set before this registry and the external app launcher receive it.
     */
    public final RecaptchaChallengeRegistry recaptchaChallengeRegistry = new RecaptchaChallengeRegistry(listenerRegistry);
    public final MessageBus webMessageHandler;
    public final CandlestickSdk deeplinkHandler;
    public final ExternalAppLauncher externalAppLauncher = new ExternalAppLauncher(listenerRegistry);
    /** Channels of the portal page that this build has none of. */
    public final MessageBusMessageHandler deviceInfoProvider = null;
    public final MessageBusMessageHandler permissionManager = null;
    public final MessageBusMessageHandler paymentHandler = null;
    public final MessageBusMessageHandler locationProvider = null;
    public final MessageBusMessageHandler fileChooserHandler = null;

    public ActivityComponent(SdkCore sdk, CandlestickSdk candlestickSdk) {
        this.logger = sdk.logger;
        this.sdkInitializer = new SdkInitializer(sdk.context, sdk.logger);
        // A new SessionStore per component, though it reads the shared SdkPreferences.
        this.userSessionManager = new SessionStore(sdk.preferences);
        // These reuse SdkCore's instances, so state, flow lifecycle, preferences and tokens are
        // the same in every component.
        this.stateProvider = sdk.state;
        this.urlConfig = new UrlConfig(sdk.context);
        this.flowLifecycle = sdk.flowLifecycle;
        this.sdkPreferences = sdk.preferences;
        this.flowRouter = new FlowRouter(sdk.messageBus);
        this.requestFactory = new RequestFactory(sdk.context);
        // eventTracker, earningsManager and webMessageHandler are one and the same bus, the one
        // flowRouter was built on.
        this.eventTracker = sdk.messageBus;
        this.networkStateMonitor = new NetworkStateMonitor(sdk.context);
        this.accessTokenProvider = sdk.accessTokens;
        this.earningsManager = sdk.messageBus;
        // Portal URIs come from the OTA update manager in SdkCore's services.
        this.portalUriProvider = sdk.services.otaUpdateManager;
        this.webMessageHandler = sdk.messageBus;
        // The CandlestickSdk passed in serves as the deeplink handler.
        this.deeplinkHandler = candlestickSdk;
    }
}
