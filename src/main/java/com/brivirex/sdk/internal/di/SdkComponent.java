/*
 * Lazily creates one process-wide object that wraps SdkCore and builds an ActivityComponent
 * holding a reference back to it. The app's setters write volatile or atomic fields, so other
 * threads see the new listener, environment or configuration without locking. initialize moves the
 * state out of NOT_INITIALIZED, completes the flow manager's ready subject, then notifies the
 * listener and may start the debugger. The getters hand out the core's own objects rather than
 * wrappers.
 */
package com.brivirex.sdk.internal.di;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.brivirex.sdk.AppConnectManager;
import com.brivirex.sdk.AppConnectStatus;
import com.brivirex.sdk.BuildConfig;
import com.brivirex.sdk.CandlestickEnvironment;
import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.CandlestickSdkListener;
import com.brivirex.sdk.Presenter;
import com.brivirex.sdk.SdkConfiguration;
import com.brivirex.sdk.consent.ConsentFlowManager;
import com.brivirex.sdk.debugger.DebuggerActivity;
import com.brivirex.sdk.internal.core.SdkCore;
import com.brivirex.sdk.internal.model.SdkState;
import com.brivirex.sdk.messagebus.MessageBus;
import com.brivirex.sdk.utils.Logger;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The SDK as the app sees it (CandlestickSdk), over the process-wide SdkCore, and the component
 * that its Android parts take their dependencies from. One per process.
 */
public final class SdkComponent implements CandlestickSdk {
    /**
     * Guarded by the class lock through the synchronized getInstance, so the first caller's
     * context picks the SdkCore and later calls get the same object whatever context they pass.
     */
    private static SdkComponent instance;

    public final SdkCore sdk;
    public final ActivityComponent activityComponent;
    /**
     * Starts at the build's default; setEnvironment may replace it at any time, and getEnvironment
     * and the initialize log line read whatever is current.
     */
    public final AtomicReference<CandlestickEnvironment> environment =
            new AtomicReference<>(BuildConfig.DEFAULT_ENVIRONMENT);
    /**
     * Defaults to an empty builder's configuration; volatile so a replacement from
     * setConfiguration is seen on other threads.
     */
    public volatile SdkConfiguration configuration = SdkConfiguration.builder().build();
    private volatile CandlestickSdkListener listener;

    private SdkComponent(SdkCore sdk) {
        this.sdk = sdk;
        // Field initializers have already run here, so environment and configuration hold their
        // defaults when ActivityComponent receives this.
        this.activityComponent = new ActivityComponent(sdk, this);
    }

    public static synchronized SdkComponent getInstance(Context context) {
        if (instance == null) {
            instance = new SdkComponent(SdkCore.get(context));
        }
        return instance;
    }

    /**
     * Leaves NOT_INITIALIZED (no account is connected yet), lets portal flows start, tells the
     * listener, and shows the debugger where the environment asks for it.
     */
    @Override
    public void initialize(Activity activity) {
        // Only the NOT_INITIALIZED status is replaced, so a repeated call keeps a connected or
        // disconnected state as it is.
        if (sdk.state.getState().status == AppConnectStatus.NOT_INITIALIZED) {
            sdk.state.setState(new SdkState(AppConnectStatus.DISCONNECTED, null, null));
        }
        // Completing ready lets portal flows that wait on the flow manager go ahead.
        activityComponent.flowManager.ready.complete();
        sdk.logger.i("CandlestickSdk", "Initialized in " + environment.get() + ".");
        // A local copy of the volatile listener, so the null check and the call use the same
        // object even if setListener runs meanwhile.
        CandlestickSdkListener current = listener;
        if (current != null) {
            current.onInitialized();
        }
        // Passes false so the environment decides; handleDeeplink passes true for the debugger
        // link.
        DebuggerActivity.startIfNeeded(activity, this, false);
    }

    @Override
    public void setConfiguration(SdkConfiguration sdkConfiguration) {
        this.configuration = sdkConfiguration;
        // Maps the levels by ordinal, so both enums must list their levels in the same order; the
        // third configuration level becomes the third Logger level.
        sdk.logger.setMinLogLevel(Logger.LogLevel.valueOfOrdinal(sdkConfiguration.minLogLevel.ordinal()));
    }

    @Override
    public void setEnvironment(CandlestickEnvironment environment) {
        this.environment.set(environment);
    }

    @Override
    public void setListener(CandlestickSdkListener listener) {
        this.listener = listener;
    }

    @Override
    public CandlestickEnvironment getEnvironment() {
        return environment.get();
    }

    @Override
    public MessageBus getMessageBus() {
        return sdk.messageBus;
    }

    @Override
    public ConsentFlowManager getConsentFlowManager() {
        return sdk.consentFlowManager;
    }

    @Override
    public AppConnectManager getAppConnectManager() {
        return sdk.state.appConnectManager;
    }

    @Override
    public Presenter getPresenter() {
        return sdk.flowLifecycle;
    }

    /**
     * True for the SDK's own deeplinks; the debugger's one opens the debugger in any environment.
     */
    @Override
    public boolean handleDeeplink(String deeplinkString, Activity activity) {
        Uri uri = Uri.parse(deeplinkString);
        // Links that are not the SDK's go back to the app with false.
        if (!sdk.config.deeplinkConfig.isSdkDeeplink(uri)) {
            return false;
        }
        // Other SDK deeplinks still return true with nothing done here.
        if (uri.equals(sdk.config.deeplinkConfig.debuggerUri)) {
            DebuggerActivity.startIfNeeded(activity, this, true);
        }
        return true;
    }
}
