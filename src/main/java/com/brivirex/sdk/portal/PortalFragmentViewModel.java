/*
 * Holds the state a portal fragment renders and the requests it must act on. The constructor picks
 * the portal URI once, either remote or embedded, and watches the configuration so the close
 * button is hidden when closing is not allowed. Screen state goes out through LiveData fields,
 * while one-off requests such as dismissing, reloading, toasts and messages for the page go out as
 * Event objects on eventBus. A main-looper Handler drives the close-button countdown and moves
 * page events to the main thread, and onCleared stops a countdown that is still pending.
 */
package com.brivirex.sdk.portal;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.brivirex.sdk.internal.auth.AccessToken;
import com.brivirex.sdk.internal.auth.AccessTokens;
import com.brivirex.sdk.internal.bus.MutableEventBus;
import com.brivirex.sdk.internal.config.ConfigStore;
import com.brivirex.sdk.internal.config.PortalConfiguration;
import com.brivirex.sdk.internal.convert.SingleAdapter;
import com.brivirex.sdk.internal.network.NetworkStateMonitor;
import com.brivirex.sdk.internal.optional.SdkOptional;
import com.brivirex.sdk.internal.ota.OtaUpdateManager;
import com.brivirex.sdk.internal.portal.CloseButtonStyle;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.internal.portal.PortalTypeHolder;
import com.brivirex.sdk.internal.scheduler.UiSchedulers;
import com.brivirex.sdk.internal.session.SessionStore;
import com.brivirex.sdk.messagebus.MessageBus;
import com.brivirex.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * View model of a portal fragment: which portal URI to load, whether it is still loading, the
 * close button's state and style, and the events for the fragment. It also manages the close
 * button and the dismissal for the portal's messages.
 */
public class PortalFragmentViewModel extends ViewModel {
    /**
     * Topic under which trackUiClose reports a close to eventTracker.
     */
    public static final String EVENT_UI_CLOSE = "com.brivirex.sdk.portal.ui-close";
    private static final String TAG = "PortalFragmentViewModel";

    public final Arguments arguments;
    public final Dependencies dependencies;
    /**
     * Requests for the fragment go out here as Event subclasses instead of as LiveData state.
     */
    public final MutableEventBus eventBus = new MutableEventBus();
    public final MutableLiveData<Uri> portalUriLiveData = new MutableLiveData<>();
    /**
     * Starts true and only onPortalLoaded sets it to false; a failed load leaves it true.
     */
    public final MutableLiveData<Boolean> isPortalLoadingLiveData = new MutableLiveData<>(true);
    /**
     * Initial state: cross mark shown, no countdown.
     */
    public final MutableLiveData<CloseButtonState> closeButtonStateLiveData =
            new MutableLiveData<>(new CloseButtonState(true, false, 0));
    public final MutableLiveData<CloseButtonStyle> portalCloseButtonStyleLiveData = new MutableLiveData<>(CloseButtonStyle.DEFAULT);
    /**
     * Bound to the main looper, so both the countdown ticks and dispatchJsEvent run on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * A single Runnable instance, so removeCallbacks can cancel exactly the pending tick.
     */
    private final Runnable countdown = this::tick;

    public PortalFragmentViewModel(Arguments arguments, Dependencies dependencies) {
        this.arguments = arguments;
        this.dependencies = dependencies;
        // The URI is picked only here; reload reuses it even if connectivity has changed since.
        portalUriLiveData.setValue(choosePortalUri());
        new SingleAdapter(dependencies.configRepository.configs).subscribe(config -> {
            // If the configuration is present and forbids closing, both the cross mark and the
            // timer are hidden; an empty optional maps to true and leaves the state as it is.
            if (!(Boolean) ((SdkOptional) config).map(c -> ((PortalConfiguration) c).isCloseAllowed()).orElse(true)) {
                closeButtonStateLiveData.setValue(new CloseButtonState(false, false, 0));
            }
        });
    }

    /**
     * The remote portal, unless the embedded one may stand in and the remote one is not allowed or
     * can't be reached.
     */
    private Uri choosePortalUri() {
        // An embedded URI passed in the arguments takes precedence over the provider's.
        Uri embedded = arguments.embeddedPortalUri != null ? arguments.embeddedPortalUri : dependencies.portalUriProvider.embeddedPortalUri();
        boolean remoteUsable = arguments.isRemotePortalAllowed && dependencies.networkStateMonitor.isConnected();
        // Example: fallback enabled, not forced remote-only, embedded URI known and device offline
        // gives the embedded URI; the same case online with remote allowed gives portalUri. With
        // isForceRemoteOnly the result is portalUri even offline.
        if (!arguments.isForceRemoteOnly && arguments.isEmbeddedPortalFallbackEnabled && embedded != null && !remoteUsable) {
            return embedded;
        }
        return arguments.portalUri;
    }

    public PortalType getPortalType() {
        return dependencies.portalTypeHolder.portalType;
    }

    public Uri getInitialDeeplink() {
        return arguments.initialDeeplink;
    }

    /**
     * The same object serves as both the dismiss manager and the close-button manager.
     */
    public PortalFragmentViewModel getPortalDismissManager() {
        return this;
    }

    public PortalFragmentViewModel getPortalCloseButtonManager() {
        return this;
    }

    /** The page is told that it closes, then the portal is dismissed. */
    public void onCloseButtonClick(Uri url) {
        JSONObject payload = new JSONObject();
        try {
            // String.valueOf turns a null url into the text "null" instead of failing.
            payload.put("url", String.valueOf(url));
        } catch (JSONException e) {
            dependencies.logger.e(TAG, "Failed to create close payload.", e);
        }
        // The page's close event is emitted before the dismiss request, so the fragment receives
        // them in that order.
        eventBus.emit(new Event.DispatchOnCloseEvent(payload));
        dismiss("close-button", null);
    }

    public void dismiss(String source, String errorMsg) {
        eventBus.emit(new Event.Dismiss(source, errorMsg));
    }

    /**
     * Null arguments are stored as null; portalType goes through String.valueOf, so a missing type
     * is sent as "null".
     */
    public void trackUiClose(String url, String source, String errorMsg) {
        Map<String, Object> data = new HashMap<>();
        data.put("url", url);
        data.put("source", source);
        data.put("error", errorMsg);
        data.put("portalType", String.valueOf(getPortalType()));
        dependencies.eventTracker.dispatchEvent(EVENT_UI_CLOSE, data);
    }

    public void onPortalLoaded() {
        isPortalLoadingLiveData.setValue(false);
        // After the flag is cleared, the token refresh ends in a DispatchOnJwtRefresh event once a
        // token arrives.
        refreshJwt();
    }

    public void onPortalLoadFailed() {
        // A failure while online emits nothing; only an offline failure asks the user to check the
        // connection.
        if (!dependencies.networkStateMonitor.isConnected()) {
            eventBus.emit(new Event.ShowPleaseCheckYourInternetConnection());
        }
    }

    public void refreshJwt() {
        // receiveOn moves the token delivery to the main thread before the event is emitted.
        dependencies.accessTokenProvider.refresh(false).receiveOn(UiSchedulers.mainThread())
                .subscribe(token -> eventBus.emit(new Event.DispatchOnJwtRefresh((AccessToken) token)));
    }

    /** The event reaches the page on the main thread, whichever thread the answer came on. */
    public void dispatchJsEvent(String name, JSONObject payload) {
        handler.post(() -> eventBus.emit(new Event.DispatchJsEvent(name, payload)));
    }

    public void showToast(String message) {
        eventBus.emit(new Event.ShowToast(message));
    }

    public void reload() {
        // Reloads the URI picked in the constructor, read back from portalUriLiveData.
        eventBus.emit(new Event.ReloadWebView(portalUriLiveData.getValue()));
    }

    /** A timer counts down each second from timerSeconds; at 0 the cross mark shows. */
    public void setCloseButtonState(boolean crossMarkVisible, long timerSeconds) {
        // Any running countdown is cancelled first, so repeated calls never leave two ticks
        // scheduled.
        handler.removeCallbacks(countdown);
        if (timerSeconds > 0) {
            // While counting down, crossMarkVisible is ignored: the cross stays hidden and the
            // timer shows timerSeconds.
            closeButtonStateLiveData.setValue(new CloseButtonState(false, true, timerSeconds));
            // Example: timerSeconds 3 shows 3; ticks one second apart show 2 and then 1, and the
            // third tick passes 0, which shows the cross with no timer.
            handler.postDelayed(countdown, 1000);
        } else {
            closeButtonStateLiveData.setValue(new CloseButtonState(crossMarkVisible, false, 0));
        }
    }

    public void setCloseButtonStyle(CloseButtonStyle style) {
        portalCloseButtonStyleLiveData.setValue(style);
    }

    private void tick() {
        // Reads the remaining seconds from the current state and asks for the cross mark, which
        // only takes effect once the count reaches 0.
        setCloseButtonState(true, closeButtonStateLiveData.getValue().timer - 1);
    }

    @Override
    protected void onCleared() {
        // Removes a pending tick so the handler does not call into a cleared view model.
        handler.removeCallbacks(countdown);
    }

    /**
     * Immutable snapshot; this class produces four forms: the initial cross-only state, timer-only
     * while counting, cross-only after the countdown or at zero, and neither when closing is not
     * allowed.
     */
    public static class CloseButtonState {
        public final boolean crossMarkVisible;
        public final boolean timerVisible;
        public final long timer;

        public CloseButtonState(boolean crossMarkVisible, boolean timerVisible, long timer) {
            this.crossMarkVisible = crossMarkVisible;
            this.timerVisible = timerVisible;
            this.timer = timer;
        }
    }

    /**
     * Per-portal launch parameters; choosePortalUri reads the URI fields and the three flags that
     * decide between remote and embedded.
     */
    public static class Arguments {
        public final PortalType portalType;
        public final Uri portalUri;
        public final Uri embeddedPortalUri;
        public final boolean isEmbeddedPortalFallbackEnabled;
        public final boolean isRemotePortalAllowed;
        public final String earningsTriggerName;
        public final boolean isForceRemoteOnly;
        public final Uri initialDeeplink;

        public Arguments(PortalType portalType, Uri portalUri, Uri embeddedPortalUri, boolean isEmbeddedPortalFallbackEnabled,
                         boolean isRemotePortalAllowed, String earningsTriggerName, boolean isForceRemoteOnly, Uri initialDeeplink) {
            this.portalType = portalType;
            this.portalUri = portalUri;
            this.embeddedPortalUri = embeddedPortalUri;
            this.isEmbeddedPortalFallbackEnabled = isEmbeddedPortalFallbackEnabled;
            this.isRemotePortalAllowed = isRemotePortalAllowed;
            this.earningsTriggerName = earningsTriggerName;
            this.isForceRemoteOnly = isForceRemoteOnly;
            this.initialDeeplink = initialDeeplink;
        }
    }

    /**
     * Services the view model calls, passed in through Factory.
     */
    public static class Dependencies {
        public final Logger logger;
        public final PortalTypeHolder portalTypeHolder;
        public final MessageBus eventTracker;
        public final ConfigStore configRepository;
        public final NetworkStateMonitor networkStateMonitor;
        public final SessionStore userSessionManager;
        public final AccessTokens accessTokenProvider;
        public final MessageBus earningsManager;
        public final OtaUpdateManager portalUriProvider;

        public Dependencies(Logger logger, PortalTypeHolder portalTypeHolder, MessageBus eventTracker,
                            ConfigStore configRepository, NetworkStateMonitor networkStateMonitor,
                            SessionStore userSessionManager, AccessTokens accessTokenProvider,
                            MessageBus earningsManager, OtaUpdateManager portalUriProvider) {
            this.logger = logger;
            this.portalTypeHolder = portalTypeHolder;
            this.eventTracker = eventTracker;
            this.configRepository = configRepository;
            this.networkStateMonitor = networkStateMonitor;
            this.userSessionManager = userSessionManager;
            this.accessTokenProvider = accessTokenProvider;
            this.earningsManager = earningsManager;
            this.portalUriProvider = portalUriProvider;
        }
    }

    /**
     * Builds PortalFragmentViewModel whatever modelClass is, so callers must ask for that class.
     */
    public static class Factory implements ViewModelProvider.Factory {
        public final Arguments arguments;
        public final Dependencies dependencies;

        public Factory(Arguments arguments, Dependencies dependencies) {
            this.arguments = arguments;
            this.dependencies = dependencies;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            //noinspection unchecked
            return (T) new PortalFragmentViewModel(arguments, dependencies);
        }
    }

    /**
     * Requests sent on eventBus; each subclass is one kind of request and carries its data, and
     * ShowPleaseCheckYourInternetConnection carries none.
     */
    public static class Event {
        public static final class DispatchOnJwtRefresh extends Event {
            public final AccessToken accessToken;

            public DispatchOnJwtRefresh(AccessToken accessToken) {
                this.accessToken = accessToken;
            }
        }

        public static final class DispatchOnCloseEvent extends Event {
            public final JSONObject payload;

            public DispatchOnCloseEvent(JSONObject payload) {
                this.payload = payload;
            }
        }

        public static final class DispatchJsEvent extends Event {
            public final String name;
            public final JSONObject payload;

            public DispatchJsEvent(String name, JSONObject payload) {
                this.name = name;
                this.payload = payload;
            }
        }

        public static final class Dismiss extends Event {
            public final String source;
            public final String errorMsg;

            public Dismiss(String source, String errorMsg) {
                this.source = source;
                this.errorMsg = errorMsg;
            }
        }

        public static final class ShowToast extends Event {
            public final String message;

            public ShowToast(String message) {
                this.message = message;
            }
        }

        public static final class ReloadWebView extends Event {
            public final Uri uri;

            public ReloadWebView(Uri uri) {
                this.uri = uri;
            }
        }

        public static final class ShowPleaseCheckYourInternetConnection extends Event {
        }
    }
}
