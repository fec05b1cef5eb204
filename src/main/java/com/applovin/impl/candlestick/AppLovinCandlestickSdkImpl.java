/*
 * Holds one process-wide wrapper around the wrapped SDK. getInstance creates it lazily, which also
 * builds the message bus adapter. initialize, called with the host's k object, reschedules itself
 * on the UI thread while r.a returns true for the current activity. Once r.a returns false, it
 * configures the SDK, sets this object as the listener for the SDK, the consent flow, the app
 * connection and the presenter, and then starts the SDK. Each callback only writes a log line.
 */
package com.applovin.impl.candlestick;

import android.app.Activity;
import android.content.Context;

import com.applovin.impl.oj;
import com.applovin.impl.r;
import com.applovin.impl.sdk.k;
import com.applovin.impl.sdk.t;
import com.applovin.sdk.AppLovinCandlestickMessageBus;
import com.applovin.sdk.AppLovinCandlestickSdk;
import com.applovin.sdk.AppLovinSdkUtils;
import com.brivirex.sdk.AppConnectListener;
import com.brivirex.sdk.AppConnectManager;
import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.CandlestickSdkListener;
import com.brivirex.sdk.PresenterListener;
import com.brivirex.sdk.SdkConfiguration;
import com.brivirex.sdk.consent.ConsentFlowManagerListener;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AppLovinCandlestickSdkImpl
        implements AppLovinCandlestickSdk, CandlestickSdkListener, ConsentFlowManagerListener,
        AppConnectListener, PresenterListener {

    private static AppLovinCandlestickSdkImpl instance;

    /**
     * One second: the wait between attempts while r.a still returns true.
     */
    private static final long RETRY_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Static, so configuration and start-up run at most once per process, even if initialize is
     * called repeatedly.
     */
    private static final AtomicBoolean initialized = new AtomicBoolean();

    private final CandlestickSdk sdk;

    public final AppLovinCandlestickMessageBus messageBus;

    /**
     * The message bus adapter registers itself on the SDK's bus here, so events flow even before
     * initialize has run.
     */
    private AppLovinCandlestickSdkImpl(Context context) {
        this.sdk = CandlestickSdk.getInstance(context);
        this.messageBus = new AppLovinCandlestickMessageBusImpl(sdk);
    }

    public static AppLovinCandlestickSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinCandlestickSdkImpl(context);
        }
        return instance;
    }

    @Override
    public AppLovinCandlestickMessageBus getMessageBus() {
        return this.messageBus;
    }

    /**
     * Each attempt reads a fresh activity from p0 rather than reusing the first one, and there is
     * no limit on the number of retries.
     */
    public void initialize(k appLovinSdk) {
        Activity activity = appLovinSdk.p0();
        if (r.a(activity)) {
            // Retry later until the activity check passes
            AppLovinSdkUtils.runOnUiThreadDelayed(
                    () -> initialize(appLovinSdk), RETRY_DELAY_MILLIS
            );
            return;
        }
        if (initialized.compareAndSet(false, true)) {
            SdkConfiguration.SdkConfigurationBuilder builder = SdkConfiguration.builder();
            // Either the verbose-logging flag or the boolean read through oj.l lowers the level to
            // DEBUG; otherwise the builder's default of INFO stays.
            if (appLovinSdk.g0().isVerboseLoggingEnabled() || ((Boolean) appLovinSdk.a(oj.l))) {
                builder.minLogLevel(SdkConfiguration.SdkLogLevel.DEBUG);
            }
            this.sdk.setConfiguration(builder.build());
            // All four listeners are set before initialize(activity), so any callback the SDK
            // raises during start-up finds them in place.
            this.sdk.setListener(this);
            this.sdk.getConsentFlowManager().setListener(this);
            this.sdk.getAppConnectManager().setAppConnectListener(this);
            this.sdk.getPresenter().setListener(this);
            this.sdk.initialize(activity);
        }
    }

    @Override
    public void onInitialized() {
        log("SDK initialized");
    }

    @Override
    public void onConsentFlowFinished() {
        log("Consent flow finished");
    }

    @Override
    public void onStateUpdated(AppConnectManager appConnectManager) {
        log("AppConnect state updated: " + appConnectManager.getState());
    }

    @Override
    public void onPortalShow() {
        log("Portal shown");
    }

    @Override
    public void onPortalDismiss() {
        log("Portal dismissed");
    }

    private void log(String message) {
        k appLovinSdk = k.A0;
        if (appLovinSdk == null) {
            return;
        }

        if (t.a()) {
            appLovinSdk.L().a("AppLovinCandlestickSdk", message);
        }
    }
}
