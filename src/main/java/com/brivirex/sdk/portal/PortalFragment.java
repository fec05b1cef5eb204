/*
 * Hosts a web portal in a WebView and binds it to a PortalFragmentViewModel. onCreate builds the
 * view model from the activity Intent stored in the fragment arguments and registers a back-press
 * callback. onViewCreated binds the views, configures the WebView, and subscribes with the view
 * lifecycle to close-button style and state, the portal URI, the loading state and an event bus.
 * Each portal URI emission installs a fresh PortalWebViewClient and loads that URI. Events become
 * JavaScript CustomEvents, toasts, reloads, a connection hint or a dismiss fragment result.
 * Subclasses adjust the layout, loading-indicator use and view-model creation through overridable
 * hooks.
 */
package com.brivirex.sdk.portal;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.brivirex.sdk.R;
import com.brivirex.sdk.internal.auth.AccessToken;
import com.brivirex.sdk.internal.common.LoadingIndicatorView;
import com.brivirex.sdk.internal.di.ActivityComponent;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.enums.EnumOrdinals;
import com.brivirex.sdk.internal.functional.EventCallback;
import com.brivirex.sdk.internal.portal.CloseButtonStyle;
import com.brivirex.sdk.internal.portal.PortalDismissHandler;
import com.brivirex.sdk.internal.portal.PortalMessageHandler;
import com.brivirex.sdk.internal.portal.PortalNavigationHandler;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.internal.portal.PortalTypeHolder;
import com.brivirex.sdk.internal.portalui.LoadingIndicatorHideListener;
import com.brivirex.sdk.internal.portalui.PortalBackPressedCallback;
import com.brivirex.sdk.internal.portalui.PortalWebViewCallbacks;
import com.brivirex.sdk.internal.portalui.PortalWebViewClient;
import com.brivirex.sdk.internal.view.GlobalLayoutRunnableListener;
import com.brivirex.sdk.utils.DimensionUtils;
import com.brivirex.sdk.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Objects;

public abstract class PortalFragment extends Fragment {
    /**
     * Key shared by the subclasses' instantiate methods, which write the Intent, and
     * requireActivityIntentArgument, which reads it.
     */
    protected static final String ARGUMENT_ACTIVITY_INTENT = " com.brivirex.sdk.portal.PortalFragment.ARGUMENT_ACTIVITY_INTENT";

    /**
     * Bundle key under which a Dismiss event stores the portal type in the fragment result.
     */
    public static final String FRAGMENT_RESULT_KEY_PORTAL_TYPE = "com.brivirex.sdk.portal.PortalFragment.FRAGMENT_RESULT_KEY_PORTAL_TYPE";

    /**
     * Request key of the result posted on the parent FragmentManager when a Dismiss event arrives.
     * A listener registered there under this key receives it.
     */
    public static final String REQUEST_KEY_DISMISS = "com.brivirex.sdk.portal.PortalFragment.REQUEST_KEY_DISMISS";

    /**
     * Assigned in onCreate from createViewModel and read from onViewCreated onward.
     */
    public PortalFragmentViewModel viewModel;

    public Logger logger;

    /**
     * The three views below are null until onViewCreated assigns them.
     */
    protected PortalCloseButton closeButton;
    public LoadingIndicatorView loadingIndicator;
    protected WebView webView;

    /**
     * Builds the Arguments from the Intent, wraps the portal type in a PortalTypeHolder, and
     * gathers dependencies from the activity component. It then asks a ViewModelProvider scoped to
     * this fragment. If the fragment's store already holds a PortalFragmentViewModel, for example
     * after recreation, that instance is returned and the factory is not used.
     */
    @NonNull
    public PortalFragmentViewModel createViewModel(@NonNull ActivityComponent activityComponent,
                                                   @NonNull Intent activityIntent) {
        final PortalFragmentViewModel.Arguments viewModelArguments = createViewModelArgumentsFromIntent(activityIntent);
        final PortalTypeHolder portalTypeHolder = new PortalTypeHolder(viewModelArguments.portalType);

        final PortalFragmentViewModel.Dependencies viewModelDependencies = new PortalFragmentViewModel.Dependencies(
            activityComponent.logger,
            portalTypeHolder,
            activityComponent.eventTracker,
            activityComponent.configRepository,
            activityComponent.networkStateMonitor,
            activityComponent.userSessionManager,
            activityComponent.accessTokenProvider,
            activityComponent.earningsManager,
            activityComponent.portalUriProvider
        );
        final PortalFragmentViewModel.Factory viewModelFactory = new PortalFragmentViewModel.Factory(viewModelArguments, viewModelDependencies);

        return new ViewModelProvider(this, viewModelFactory)
            .get(PortalFragmentViewModel.class);
    }

    /**
     * Missing extras fall back to defaults: embedded fallback and remote portal are allowed
     * (true), force-remote-only is false. Portal type, embedded URI, trigger name and deeplink
     * become null. The Intent's data URI is passed as the second argument.
     */
    @NonNull
    public PortalFragmentViewModel.Arguments createViewModelArgumentsFromIntent(@NonNull Intent activityIntent) {
        final PortalType portalType = (PortalType) activityIntent.getSerializableExtra("portal_type");
        final Uri embeddedPortalUri = activityIntent.getParcelableExtra("embedded_portal_uri");
        final boolean isEmbeddedPortalFallbackEnabled = activityIntent.getBooleanExtra("is_embedded_portal_fallback_enabled", true);
        final boolean isRemotePortalAllowed = activityIntent.getBooleanExtra("is_remote_portal_allowed", true);
        final String earningsTriggerName = activityIntent.getStringExtra("earnings_trigger_name");
        final boolean isForceRemoteOnly = activityIntent.getBooleanExtra("is_force_remote_only", false);
        final Uri initialDeeplink = activityIntent.getParcelableExtra("initial_deeplink");

        return new PortalFragmentViewModel.Arguments(
            portalType,
            activityIntent.getData(),
            embeddedPortalUri,
            isEmbeddedPortalFallbackEnabled,
            isRemotePortalAllowed,
            earningsTriggerName,
            isForceRemoteOnly,
            initialDeeplink
        );
    }

    /**
     * Layout hook that FlowPortalFragment overrides. The chosen layout must contain
     * portalConstraintLayout, closeButton, webView and loadingIndicatorView, while
     * closeButtonExtender is optional.
     */
    @NonNull
    public Integer getViewLayoutResId() {
        return R.layout.fragment_portal;
    }

    /**
     * The logger is set before createViewModel runs. The back-press callback is bound to this
     * fragment's lifecycle, so it stops receiving presses once the fragment is destroyed.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ActivityComponent activityComponent = SdkComponent.getInstance(requireContext()).activityComponent;
        logger = activityComponent.logger;

        viewModel = createViewModel(activityComponent, requireActivityIntentArgument());

        requireActivity().getOnBackPressedDispatcher()
            .addCallback(this, new PortalBackPressedCallback(this));
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(getViewLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ActivityComponent activityComponent = SdkComponent.getInstance(requireContext()).activityComponent;

        final ConstraintLayout portalConstraintLayout = view.findViewById(R.id.portalConstraintLayout);

        closeButton = view.findViewById(R.id.closeButton);
        // Each style emission re-applies the template, position, size and margins.
        viewModel.portalCloseButtonStyleLiveData.observe(getViewLifecycleOwner(), style -> {
            applyCloseButtonStyle(portalConstraintLayout, style);
        });
        // Initial state until the first close-button state arrives: cross mark only, timer 0.
        closeButton.setItemsVisibility(true, false);
        closeButton.setTimer(0);
        // The URL is read at tap time, after webView has been assigned further down in this
        // method. It is null until the WebView starts loading a page.
        closeButton.setOnClickListener(v -> viewModel.onCloseButtonClick(
                webView.getUrl() == null ? null : Uri.parse(webView.getUrl())));
        // When the optional extender exists, each global layout pass turns its visible area into a
        // touch delegate for closeButton, so taps on the larger area count as close taps.
        View closeButtonExtender = view.findViewById(R.id.closeButtonExtender);
        if (closeButtonExtender != null) {
            final Runnable extendTouchAreaRunnable = () -> extendTouchArea(closeButtonExtender);
            closeButtonExtender.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutRunnableListener(extendTouchAreaRunnable, closeButtonExtender));
        }

        // When the loading indicator is used, the WebView keeps its layout visibility until
        // onLoadingStateChanged fades it in.
        webView = view.findViewById(R.id.webView);
        final WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        if (!shouldUseLoadingIndicator()) {
            webView.setVisibility(View.VISIBLE);
        }

        // Screens without a loading indicator hide it here. Otherwise it stays until the fade-out
        // after loading ends.
        loadingIndicator = view.findViewById(R.id.loadingIndicatorView);
        if (!shouldUseLoadingIndicator()) {
            loadingIndicator.setVisibility(View.GONE);
        }

        // Portal type and deeplink are read once and captured, so every later URI emission reloads
        // with these same values.
        final PortalType portalType = viewModel.getPortalType();
        final Uri initialDeeplink = viewModel.getInitialDeeplink();
        viewModel.portalUriLiveData.observe(getViewLifecycleOwner(), uri ->
            loadPortal(activityComponent, portalType, initialDeeplink, uri)
        );
        viewModel.isPortalLoadingLiveData.observe(getViewLifecycleOwner(), this::onLoadingStateChanged);

        // The whole button is GONE only when both items are hidden. For example, cross mark false
        // and timer true gives VISIBLE with the countdown shown.
        viewModel.closeButtonStateLiveData.observe(getViewLifecycleOwner(), closeButtonState -> {
            final boolean isVisible = closeButtonState.crossMarkVisible || closeButtonState.timerVisible;
            closeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            closeButton.setItemsVisibility(closeButtonState.crossMarkVisible, closeButtonState.timerVisible);
            closeButton.setTimer(closeButtonState.timer);
        });

        // Every object on the event bus is cast to PortalFragmentViewModel.Event, so the bus must
        // carry only those.
        final LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
        final EventCallback eventCallback = event -> handleEvent((PortalFragmentViewModel.Event) event);
        viewModel.eventBus.observe(viewLifecycleOwner.getLifecycle(), eventCallback);
    }

    /**
     * Clears closeButton's constraints, then pins it to two edges of the parent according to the
     * position ordinal. An ordinal outside 0–3 leaves it with no constraints after the clear.
     * Margins are written on all four sides, but only the two connected edges use them. For
     * example, ordinal 1 with horizontalMargin 16 places the button 16dp from the parent's right
     * edge, and its left margin has no effect.
     */
    public final void applyCloseButtonStyle(@NonNull ConstraintLayout portalConstraintLayout, @NonNull CloseButtonStyle style) {
        closeButton.setHtmlTemplate(style.htmlTemplate);

        final ConstraintSet set = new ConstraintSet();
        set.clone(portalConstraintLayout);

        set.clear(R.id.closeButton);
        // Position index: 0 top left, 1 top right, 2 bottom left, 3 bottom right
        switch (EnumOrdinals.ordinalOf(style.position)) {
            case 0: {
                set.connect(R.id.closeButton, ConstraintSet.TOP, R.id.portalConstraintLayout, ConstraintSet.TOP);
                set.connect(R.id.closeButton, ConstraintSet.LEFT, R.id.portalConstraintLayout, ConstraintSet.LEFT);
                break;
            }
            case 1: {
                set.connect(R.id.closeButton, ConstraintSet.TOP, R.id.portalConstraintLayout, ConstraintSet.TOP);
                set.connect(R.id.closeButton, ConstraintSet.RIGHT, R.id.portalConstraintLayout, ConstraintSet.RIGHT);
                break;
            }
            case 2: {
                set.connect(R.id.closeButton, ConstraintSet.BOTTOM, R.id.portalConstraintLayout, ConstraintSet.BOTTOM);
                set.connect(R.id.closeButton, ConstraintSet.LEFT, R.id.portalConstraintLayout, ConstraintSet.LEFT);
                break;
            }
            case 3: {
                set.connect(R.id.closeButton, ConstraintSet.BOTTOM, R.id.portalConstraintLayout, ConstraintSet.BOTTOM);
                set.connect(R.id.closeButton, ConstraintSet.RIGHT, R.id.portalConstraintLayout, ConstraintSet.RIGHT);
                break;
            }
        }
        // Size and margins are written after applyTo, so they are the last values set on
        // closeButton's layout params.
        set.applyTo(portalConstraintLayout);

        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) closeButton.getLayoutParams();
        params.width = DimensionUtils.dpToPx(getResources(), style.width);
        params.height = DimensionUtils.dpToPx(getResources(), style.height);
        params.topMargin = DimensionUtils.dpToPx(getResources(), style.verticalMargin);
        params.bottomMargin = DimensionUtils.dpToPx(getResources(), style.verticalMargin);
        params.leftMargin = DimensionUtils.dpToPx(getResources(), style.horizontalMargin);
        params.rightMargin = DimensionUtils.dpToPx(getResources(), style.horizontalMargin);
        closeButton.setLayoutParams(params);
    }

    /**
     * Hook that RecaptchaPortalFragment overrides to return false, which shows the WebView at once
     * and hides the indicator.
     */
    public boolean shouldUseLoadingIndicator() {
        return true;
    }

    /**
     * requireArguments throws when the fragment has no arguments, and requireNonNull throws when
     * the Intent entry is missing.
     */
    @NonNull
    public Intent requireActivityIntentArgument() {
        return Objects.requireNonNull(requireArguments().getParcelable(ARGUMENT_ACTIVITY_INTENT));
    }

    /**
     * A new client bound to this URI and deeplink is installed before loadUrl, so the first
     * navigation already passes through it. The same dismiss manager is shared by the client, the
     * dismiss handler and the message handler.
     */
    public final void loadPortal(@NonNull ActivityComponent activityComponent,
                                 @NonNull PortalType portalType,
                                 @Nullable Uri initialDeeplink,
                                 @NonNull Uri uri) {
        webView.setWebViewClient(new PortalWebViewClient(
            new PortalWebViewCallbacks(this),
            activityComponent.logger,
            new PortalDismissHandler(activityComponent.logger, viewModel.getPortalDismissManager()),
            new PortalMessageHandler(
                activityComponent.logger,
                activityComponent.recaptchaChallengeRegistry,
                activityComponent.eventTracker,
                activityComponent.webMessageHandler,
                viewModel.getPortalCloseButtonManager(),
                viewModel.getPortalDismissManager(),
                activityComponent.deviceInfoProvider,
                activityComponent.permissionManager,
                activityComponent.paymentHandler,
                activityComponent.locationProvider,
                activityComponent.fileChooserHandler,
                activityComponent.deeplinkHandler
            ),
            new PortalNavigationHandler(
                requireContext(),
                activityComponent.logger,
                activityComponent.externalAppLauncher
            ),
            viewModel.getPortalDismissManager(),
            uri,
            initialDeeplink
        ));
        webView.loadUrl(uri.toString());
    }

    /**
     * Only the transition to not-loading matters, and only when the indicator is in use. The
     * WebView fades in from alpha 0 while the indicator fades out, both over 400 ms.
     * LoadingIndicatorHideListener receives the end of the indicator's animation.
     */
    public final void onLoadingStateChanged(Boolean isLoading) {
        if (!isLoading && shouldUseLoadingIndicator()) {
            webView.setVisibility(View.VISIBLE);
            webView.setAlpha(0);
            webView.animate()
                   .alpha(1.0f)
                   .setDuration(400)
                   .setListener(null);

            loadingIndicator.animate()
                            .alpha(0.0f)
                            .setDuration(400)
                            .setListener(new LoadingIndicatorHideListener(this));
        }
    }

    /**
     * Dispatches on the concrete Event type. If the JWT cannot be put into the payload, the error
     * is logged and the event is still sent with an empty payload. A Dismiss event records the
     * close with the current URL and posts the dismiss result, but does not remove the fragment
     * itself. The connection hint appears only when the loading indicator has been bound.
     */
    public final void handleEvent(@NonNull PortalFragmentViewModel.Event event) {
        if (event instanceof PortalFragmentViewModel.Event.DispatchOnJwtRefresh) {
            final AccessToken accessToken = ((PortalFragmentViewModel.Event.DispatchOnJwtRefresh) event).accessToken;
            final JSONObject eventPayload = new JSONObject();
            try {
                eventPayload.put("jwt", accessToken.jwt);
            } catch (JSONException e) {
                logger.e("PortalFragment", "Failed to create JWT payload.", e);
            }
            dispatchJsEvent("onJwtRefresh", eventPayload);
        } else if (event instanceof PortalFragmentViewModel.Event.DispatchOnCloseEvent) {
            dispatchJsEvent("onClose", ((PortalFragmentViewModel.Event.DispatchOnCloseEvent) event).payload);
        } else if (event instanceof PortalFragmentViewModel.Event.DispatchJsEvent) {
            final PortalFragmentViewModel.Event.DispatchJsEvent jsEvent = (PortalFragmentViewModel.Event.DispatchJsEvent) event;
            dispatchJsEvent(jsEvent.name, jsEvent.payload);
        } else if (event instanceof PortalFragmentViewModel.Event.Dismiss) {
            final PortalFragmentViewModel.Event.Dismiss dismissEvent = (PortalFragmentViewModel.Event.Dismiss) event;

            viewModel.trackUiClose(webView.getUrl(), dismissEvent.source, dismissEvent.errorMsg);

            final Bundle fragmentResult = new Bundle();
            fragmentResult.putSerializable(FRAGMENT_RESULT_KEY_PORTAL_TYPE, viewModel.getPortalType());
            getParentFragmentManager().setFragmentResult(REQUEST_KEY_DISMISS, fragmentResult);
        } else if (event instanceof PortalFragmentViewModel.Event.ShowToast) {
            final PortalFragmentViewModel.Event.ShowToast showToastEvent = (PortalFragmentViewModel.Event.ShowToast) event;
            Toast.makeText(requireContext(), showToastEvent.message, Toast.LENGTH_SHORT).show();
        } else if (event instanceof PortalFragmentViewModel.Event.ReloadWebView) {
            final PortalFragmentViewModel.Event.ReloadWebView reloadEvent = (PortalFragmentViewModel.Event.ReloadWebView) event;
            webView.loadUrl(reloadEvent.uri.toString());
        } else if (event instanceof PortalFragmentViewModel.Event.ShowPleaseCheckYourInternetConnection) {
            if (loadingIndicator != null) {
                loadingIndicator.connectionHintView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * The payload's JSON text is inlined as the event detail. For example, name "onClose" with
     * payload {"a":1} runs document.dispatchEvent(new CustomEvent("candlestick.onClose", { detail:
     * {"a":1} } )). The script's result is only logged.
     */
    public final void dispatchJsEvent(@NonNull String name, @NonNull JSONObject payload) {
        String script = String.format("document.dispatchEvent(new CustomEvent(\"candlestick.%s\", { detail: %s } ))", name, payload);
        webView.evaluateJavascript(script, (value) -> logger.d("PortalFragment", "Event '" + name + "' sent. WebView response: [" + value + "]."));
    }

    /**
     * The rectangle is in the extender's own coordinates. Touches inside it are forwarded to
     * closeButton, which intercepts them and runs its click listener.
     */
    public final void extendTouchArea(View view) {
        Rect hitArea = new Rect();
        view.getLocalVisibleRect(hitArea);
        view.setTouchDelegate(new TouchDelegate(hitArea, closeButton));
    }
}
