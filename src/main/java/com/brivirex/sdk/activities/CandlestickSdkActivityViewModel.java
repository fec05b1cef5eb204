/*
 * Backs the SDK activity by turning SDK callbacks and portal requests into Event objects on an
 * event bus that the activity observes. The constructor attaches the flow lifecycle and registers
 * the reCAPTCHA and custom-tabs listeners, and onCleared removes both listeners and detaches the
 * lifecycle. A portal request goes from showPortal to startPortal, which waits for the flow
 * manager to be ready and for the terms step, then combines config, source and request values. On
 * the main thread presentPortal then calls buildPortalIntent and emits a navigation or dismiss
 * event. flowStep, disposables and the bus are shared by all of these calls.
 */
package com.brivirex.sdk.activities;

import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.internal.bus.MutableEventBus;
import com.brivirex.sdk.internal.common.EventBus;
import com.brivirex.sdk.internal.completable.ChainedCompletable;
import com.brivirex.sdk.internal.config.ConfigStore;
import com.brivirex.sdk.internal.config.PortalConfiguration;
import com.brivirex.sdk.internal.convert.SingleAdapter;
import com.brivirex.sdk.internal.disposable.DisposableBag;
import com.brivirex.sdk.internal.flow.FlowLifecycle;
import com.brivirex.sdk.internal.flow.FlowManager;
import com.brivirex.sdk.internal.functions.TriFunction;
import com.brivirex.sdk.internal.launcher.PortalLauncher;
import com.brivirex.sdk.internal.model.SdkState;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.portal.CustomTabsListener;
import com.brivirex.sdk.internal.portal.ListenerRegistry;
import com.brivirex.sdk.internal.portal.PortalEventHandler;
import com.brivirex.sdk.internal.portal.PortalRequest;
import com.brivirex.sdk.internal.portal.PortalRequestBuilder;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.internal.portal.RecaptchaListener;
import com.brivirex.sdk.internal.request.RequestFactory;
import com.brivirex.sdk.internal.request.SourceHolder;
import com.brivirex.sdk.internal.result.PortalContext;
import com.brivirex.sdk.internal.routing.FlowRouter;
import com.brivirex.sdk.internal.scheduler.UiSchedulers;
import com.brivirex.sdk.internal.session.SessionStore;
import com.brivirex.sdk.internal.settings.DefaultSourceHolder;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.internal.settings.UrlConfig;
import com.brivirex.sdk.internal.single.DelayedSingle;
import com.brivirex.sdk.internal.single.ZippedSingle;
import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.state.StateProvider;
import com.brivirex.sdk.internal.subject.CompletionSubject;
import com.brivirex.sdk.internal.subject.SingleValueSubject;
import com.brivirex.sdk.internal.subscription.Subscription;
import com.brivirex.sdk.internal.zip.ArrayZipper;
import com.brivirex.sdk.utils.Logger;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Instances come from Factory, so each one gets the Arguments and Dependencies held by that
 * factory.
 */
public final class CandlestickSdkActivityViewModel extends ViewModel {
  
  public final Arguments arguments;
  public final Dependencies dependencies;
  
  /**
   * Collects every subscription made by startPortal so that onCleared can dispose them all at
   * once.
   */
  public final DisposableBag disposables = new DisposableBag();
  /**
   * Completed by userAgreedWithTosAndPp, and startPortal waits on it before it presents any
   * portal.
   */
  public final CompletionSubject flowStep = new CompletionSubject();
  public final MutableEventBus mutableEventBus = new MutableEventBus();
  /**
   * Same object as mutableEventBus, typed as the read side, so observers get every emit made in
   * this class.
   */
  public final EventBus eventBus = mutableEventBus;
  
  public final RecaptchaListener recaptchaListener;
  /**
   * Each URI this listener receives becomes a PresentCustomTabs event on the bus.
   */
  public final CustomTabsListener customTabsListener;
  { this.customTabsListener = uri -> this.mutableEventBus.emit(new Event.PresentCustomTabs(uri));
    // Instance initializers run before the constructor body, so recaptchaListener is already set
    // when the constructor registers it. Every challenge it receives opens reCAPTCHA with
    // addToBackStack true.
    this.recaptchaListener = challengeId -> navigateToRecaptcha(challengeId, true);
  }
  
  /**
   * The listeners registered here are removed in onCleared, and attach is paired with the detach
   * there.
   */
  public CandlestickSdkActivityViewModel(Arguments arguments, Dependencies dependencies) {
    this.arguments = arguments;
    this.dependencies = dependencies;
    this.dependencies.lifecycle.attach();
    this.dependencies.listeners.callbacks.add(this.recaptchaListener);
    this.dependencies.listeners.customTabs.add(this.customTabsListener);
    // A user who agreed before has done the terms step; anyone else is asked by startPortal, and
    // flowStep completes when they agree.
    if (this.dependencies.preferences.sharedPreferences.getBoolean(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP, false)) {
      userAgreedWithTosAndPp();
    }
  }
  
  /**
   * Emits DismissPortal for any type, then dispatches finish events. For example, SIGN_UP_FLOW
   * dispatches sign-up-flow-did-finish and then flow-did-finish, FLOW dispatches only the second,
   * and any other type dispatches neither.
   */
  public void dismissPortal(PortalType portal) {
    this.mutableEventBus.emit(new Event.DismissPortal(portal));
    FlowRouter router = this.dependencies.router;
    // The sign-up flow reports its own finish before the common flow finish
    if (portal == PortalType.SIGN_UP_FLOW) {
      router.eventDispatcher.dispatchEvent("com.brivirex.sdk.flow-manager.sign-up-flow-did-finish", new HashMap());
    }
    if (portal == PortalType.FLOW || portal == PortalType.SIGN_UP_FLOW) {
      router.eventDispatcher.dispatchEvent("com.brivirex.sdk.flow-manager.flow-did-finish", new HashMap());
    }
    PortalLauncher portalLauncher = this.dependencies.portalLauncher;
    // A relaunch needs both offerId and originalOfferDeeplinkUri. initialDeeplink is passed as it
    // is and may be null.
    if (portal == PortalType.SIGN_UP_FLOW && arguments.offerId != null && arguments.originalOfferDeeplinkUri != null) {
      portalLauncher.launch(arguments.offerId, arguments.originalOfferDeeplinkUri, arguments.initialDeeplink, false);
    }
  }
  
  /**
   * Builds a RE_CAPTCHA request for /recaptcha.html that carries the challenge id, and emits it.
   * addToBackStack is only passed through to the event.
   */
  public void navigateToRecaptcha(String challengeId, boolean addToBackStack) {
    // Uses the same base URL, client id and SDK version as buildPortalIntent, so reCAPTCHA
    // requests share the portal endpoint settings.
    UrlConfig urlConfig = this.dependencies.urlConfig;
    PortalRequestBuilder builder = new PortalRequestBuilder(
      urlConfig.baseUrl,
      urlConfig.clientId,
      urlConfig.sdkVersion
    );
    builder.portalType = PortalType.RE_CAPTCHA;
    builder.recaptchaChallengeId = challengeId;
    PortalRequest request = builder
      .path("/recaptcha.html")
      .build();
    
    this.mutableEventBus.emit(new Event.NavigateToRecaptcha(request.intent, addToBackStack));
  }
  
  /**
   * Disposes the collected subscriptions first, so presentPortal is not reached through them
   * during teardown, and then unregisters the listeners and detaches.
   */
  @Override public void onCleared() {
    super.onCleared();
    this.disposables.dispose();
    this.dependencies.listeners.callbacks.remove(this.recaptchaListener);
    this.dependencies.listeners.customTabs.remove(this.customTabsListener);
    this.dependencies.lifecycle.detach();
  }
  
  /**
   * Forwards every argument to startPortal, reordering them to its parameter list: triggerName
   * comes before remoteLocationUri, which comes before remoteLocationName. Keep this mapping in
   * step if either signature changes.
   */
  public void showPortal(
    PortalType portal,
    String path,
    String query,
    String remoteLocationName,
    Uri remoteLocationUri,
    String triggerName,
    Boolean isEmbeddedPortalFallbackEnabledForce,
    Boolean isRemotePortalAllowedForce,
    String initialDeeplinkPath,
    String initialDeeplinkQuery,
    Uri initialDeeplink
  ) {
    startPortal(
        portal, path, query, triggerName, remoteLocationUri, remoteLocationName,
        isEmbeddedPortalFallbackEnabledForce, isRemotePortalAllowedForce, initialDeeplinkPath,
        initialDeeplinkQuery, initialDeeplink
    );
  }
  
  /**
   * Saves the agreement flag and then releases any startPortal call waiting on flowStep. The
   * constructor also calls it when the flag is already stored, which writes the flag again.
   */
  public void userAgreedWithTosAndPp() {
    this.dependencies.preferences.setFlag(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP);
    this.flowStep.complete();
  }
  
  public final void startPortal(
    final PortalType portal,
    final String path,
    final String query,
    final String triggerName,
    final Uri remoteLocationUri,
    final String remoteLocationName,
    final Boolean isEmbeddedPortalFallbackEnabledForce,
    final Boolean isRemotePortalAllowedForce,
    final String initialDeeplinkPath,
    final String initialDeeplinkQuery,
    final Uri initialDeeplink
  ) {
    
    // Read on every call, so an agreement recorded after construction skips the dialog here.
    boolean userAgreedWithTosAndPp = this.dependencies.preferences.sharedPreferences
      .getBoolean(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP, false);
    
    if (!userAgreedWithTosAndPp) {
      // Emitting the dialog does not return early, so the subscription below is still made and
      // waits on flowStep until the user agrees.
      this.mutableEventBus.emit(new Event.ShowTosAndPpDialog());
    }
    
    // Completes once the flow manager is ready and the terms step is done
    CompletionSubject flowReady = this.dependencies.flowManager.ready;
    ChainedCompletable preconditions = new ChainedCompletable(flowReady, this.flowStep);
    
    // The first of the three zipped sources. It wraps the config store's configs as a single
    // value.
    SingleAdapter configSource = new SingleAdapter(this.dependencies.configStore.configs);
    SingleValueSubject holderSource = ((DefaultSourceHolder) this.dependencies.sourceHolder).source;
    RequestFactory requestFactory = this.dependencies.requestFactory;
    // The loader is asked to load on every startPortal call, before requestSource is subscribed
    // through the zip.
    requestFactory.loader.load();
    SingleValueSubject requestSource = requestFactory.source;
    // The casts assume the argument order config, source, request, so the sources array below must
    // keep that same order.
    TriFunction zipper = (config, source, request) ->
      new PortalContext((SdkOptional) config, (SdkOptional) source, (String) request);
    ArrayZipper arrayZipper = new ArrayZipper(zipper);
    // Order matters: index 0 feeds config, index 1 feeds source and index 2 feeds request in the
    // zipper above.
    SingleSource[] sources = { configSource, holderSource, requestSource };
    ZippedSingle portalContextSource = new ZippedSingle(sources, arrayZipper);
    
    // Combines the three sources after the preconditions and presents the portal on the main thread
    Subscription subscription = new DelayedSingle(portalContextSource, preconditions)
      .receiveOn(UiSchedulers.mainThread())
      .subscribe(result -> {
        PortalContext context = (PortalContext) result;
        presentPortal(
          portal, context.config, triggerName, remoteLocationName, remoteLocationUri,
          path, query,
          isEmbeddedPortalFallbackEnabledForce, isRemotePortalAllowedForce,
          context.source, context.request, initialDeeplinkPath,
          initialDeeplinkQuery, initialDeeplink
        );
      });
    
    // Each call adds its own subscription, so two showPortal calls made before the preconditions
    // complete lead to two presentPortal calls.
    this.disposables.add(subscription);
  }
  
  /**
   * Resolves the two nullable overrides, builds the intent, saves the session for sign-up, and
   * chooses the event to emit. The intent is built for every portal type, even for those that use
   * no intent.
   */
  public final void presentPortal(
    PortalType portal,
    SdkOptional config,
    String triggerName,
    String remoteLocationName,
    Uri remoteLocationUri,
    String path,
    String query,
    Boolean isEmbeddedPortalFallbackEnabledForce,
    Boolean isRemotePortalAllowedForce,
    SdkOptional source,
    String raw,
    String initialDeeplinkPath,
    String initialDeeplinkQuery,
    Uri initialDeeplink
  ) {
    // A null override falls back to the config value, and an absent config falls back to true. For
    // example, a null isEmbeddedPortalFallbackEnabledForce with an empty config gives true.
    Intent intent = buildPortalIntent(
      portal, config, triggerName, remoteLocationName, remoteLocationUri, path,
      query, isEmbeddedPortalFallbackEnabledForce != null
        ? isEmbeddedPortalFallbackEnabledForce
        : (Boolean) config.map(e -> ((PortalConfiguration) e).isBackAllowed()).orElse(true),
      isRemotePortalAllowedForce != null
        ? isRemotePortalAllowedForce
        : (Boolean) config.map(e -> ((PortalConfiguration) e).isCloseAllowed()).orElse(true),
      source, raw, initialDeeplinkPath, initialDeeplinkQuery, initialDeeplink
    );
    
    if (portal == PortalType.SIGN_UP_FLOW) {
      // Runs before the navigation event is emitted, so the session for this trigger and config is
      // already stored when the flow portal opens.
      this.dependencies.sessionStore.save(triggerName, config);
    }
    
    // DISMISS only emits Dismiss, and FLOW and SIGN_UP_FLOW open the flow portal. Any other type
    // emits nothing.
    switch (portal) {
      case DISMISS:
        this.mutableEventBus.emit(new Event.Dismiss());
        break;
      
      case FLOW:
      case SIGN_UP_FLOW:
        this.mutableEventBus.emit(new Event.NavigateToFlowPortal(intent));
        break;
        
      default: break;
    }
  }
  
  /**
   * Fills a PortalRequestBuilder from the arguments and the current SDK state and returns the
   * built request's intent. The caller has already resolved both boolean flags.
   */
  public final Intent buildPortalIntent(
      PortalType portal,
      SdkOptional config,
      String triggerName,
      String remoteLocationName,
      Uri remoteLocationUri,
      String path,
      String query,
      boolean isEmbeddedPortalFallbackEnabled,
      boolean isRemotePortalAllowed,
      SdkOptional source,
      String raw,
      String initialDeeplinkPath,
      String initialDeeplinkQuery,
      Uri initialDeeplink
  ) {
    
    // Read at build time, not when startPortal was called, so the connection reflects the state at
    // presentation.
    SdkState state = this.dependencies.stateProvider.getState();
    UrlConfig urlConfig = this.dependencies.urlConfig;
    PortalRequestBuilder builder = new PortalRequestBuilder(
        urlConfig.baseUrl,
        urlConfig.clientId,
        urlConfig.sdkVersion
    );
    builder.triggerName = triggerName;
    builder.portalType = portal;
    builder.path(path);
    builder.query = query;
    // An absent config gives an empty JSONObject, never null. For example, config empty gives a
    // configuration of {}.
    builder.configuration = (JSONObject) config.map(e -> ((PortalConfiguration) e).toJson())
        .orElse(new JSONObject());
    builder.isRemotePortalAllowed = isRemotePortalAllowed;
    builder.remoteLocationName = remoteLocationName;
    builder.embeddedPortalUri = remoteLocationUri;
    builder.isEmbeddedPortalFallbackEnabled = isEmbeddedPortalFallbackEnabled;
    builder.source = source;
    builder.raw = raw;
    builder.initialDeeplinkPath = initialDeeplinkPath;
    builder.initialDeeplinkQuery = initialDeeplinkQuery;
    builder.initialDeeplink = initialDeeplink;
    
    // The connection is set only when the status is CONNECTED. Otherwise the builder keeps its own
    // default for connection.
    if(state.status == AppConnectStatus.CONNECTED) {
      builder.connection = state.connection;
    }
    
    return builder.build().intent;
  }
  
  /**
   * Every create call returns a new view model with the same Arguments and Dependencies. The
   * requested class is not checked, and the unchecked cast assumes it is this class.
   */
  public static final class Factory implements ViewModelProvider.Factory {
    
    public final Arguments arguments;
    public final Dependencies dependencies;
    
    public Factory(Arguments arguments, Dependencies dependencies) {
      this.arguments = arguments;
      this.dependencies = dependencies;
    }
    
    @Override public <T extends ViewModel> T create(Class<T> clazz) {
      //noinspection unchecked
      return (T) new CandlestickSdkActivityViewModel(this.arguments, this.dependencies);
    }
  }
  
  /**
   * Carries the values dismissPortal uses to relaunch an offer after the sign-up flow. Any of the
   * three may be null, and a relaunch needs offerId and originalOfferDeeplinkUri.
   */
  public static final class Arguments {
    
    public final String offerId;
    public final Uri originalOfferDeeplinkUri;
    public final Uri initialDeeplink;
    
    public Arguments(String offerId, Uri originalOfferDeeplinkUri, Uri initialDeeplink) {
      this.offerId = offerId;
      this.originalOfferDeeplinkUri = originalOfferDeeplinkUri;
      this.initialDeeplink = initialDeeplink;
    }
  }
  
  /**
   * Groups the services this view model reads. The logger argument is accepted, but no field holds
   * it.
   */
  public static class Dependencies {
    
    public final ConfigStore configStore;
    public final SessionStore sessionStore;
    public final StateProvider stateProvider;
    public final UrlConfig urlConfig;
    public final FlowManager flowManager;
    
    public final FlowLifecycle lifecycle;
    public final PortalEventHandler eventHandler;
    public final ListenerRegistry listeners;
    
    public final SdkPreferences preferences;
    public final FlowRouter router;
    public final SourceHolder sourceHolder;
    public final RequestFactory requestFactory;
    public final PortalLauncher portalLauncher;
    
    /**
     * Stores each argument in its matching field, with no null checks.
     */
    public Dependencies(
      Logger logger,
      ConfigStore configStore,
      SessionStore sessionStore,
      StateProvider stateProvider,
      UrlConfig urlConfig,
      FlowManager flowManager,
      FlowLifecycle lifecycle,
      PortalEventHandler eventHandler,
      ListenerRegistry listeners,
      SdkPreferences preferences,
      FlowRouter router,
      SourceHolder sourceHolder,
      RequestFactory requestFactory,
      PortalLauncher portalLauncher
    ) {
      this.configStore = configStore;
      this.sessionStore = sessionStore;
      this.stateProvider = stateProvider;
      this.urlConfig = urlConfig;
      this.flowManager = flowManager;
      this.lifecycle = lifecycle;
      this.eventHandler = eventHandler;
      this.listeners = listeners;
      this.preferences = preferences;
      this.router = router;
      this.sourceHolder = sourceHolder;
      this.requestFactory = requestFactory;
      this.portalLauncher = portalLauncher;
    }
  }
  
  /**
   * Base type of every value emitted on the bus. Observers tell the actions apart by subclass, and
   * the payload fields come from the methods that emit them.
   */
  public static class Event {
    
    public static final class Dismiss extends Event {}
    
    public static final class PresentCustomTabs extends Event {
      
      public final Uri uri;
      
      public PresentCustomTabs(Uri uri) {
        this.uri = uri;
      }
    }
    
    /**
     * The intent comes from a RE_CAPTCHA PortalRequest built in navigateToRecaptcha, and
     * addToBackStack is passed through unchanged.
     */
    public static final class NavigateToRecaptcha extends Event {
      
      public final Intent intent;
      public final boolean addToBackStack;
      
      public NavigateToRecaptcha(Intent intent, boolean addToBackStack) {
        this.intent = intent;
        this.addToBackStack = addToBackStack;
      }
    }
    
    /**
     * Emitted by presentPortal for FLOW and SIGN_UP_FLOW with the intent from buildPortalIntent.
     */
    public static final class NavigateToFlowPortal extends Event {
      
      public final Intent intent;
      
      public NavigateToFlowPortal(Intent intent) {
        this.intent = intent;
      }
    }
    
    /**
     * Emitted first in dismissPortal for any portal type, before the router finish events.
     */
    public static final class DismissPortal extends Event {
      
      public final PortalType portalType;
      
      public DismissPortal(PortalType portalType) {
        this.portalType = portalType;
      }
    }
    
    /**
     * Emitted by startPortal each time it runs while the agreement flag is not stored.
     */
    public static final class ShowTosAndPpDialog extends Event {}
  }
}
