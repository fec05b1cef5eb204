/*
 * Interface of the wrapped SDK. It offers a static accessor that returns the component-backed
 * instance, setters for configuration, environment and a lifecycle listener, accessors for the
 * message bus and the sub-managers, and deep-link handling.
 */
package com.brivirex.sdk;

import android.app.Activity;
import android.content.Context;

import com.brivirex.sdk.consent.ConsentFlowManager;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.messagebus.MessageBus;

/**
 * Core SDK. Obtain it through getInstance.
 */
public interface CandlestickSdk {

    static CandlestickSdk getInstance(final Context context) {
        return SdkComponent.getInstance(context);
    }

    /**
     * The wrapper in this document sets the configuration and every listener before it calls this.
     */
    void initialize(Activity activity);

    void setConfiguration(SdkConfiguration sdkConfiguration);

    void setEnvironment(CandlestickEnvironment environment);

    void setListener(CandlestickSdkListener listener);

    CandlestickEnvironment getEnvironment();

    MessageBus getMessageBus();

    ConsentFlowManager getConsentFlowManager();

    AppConnectManager getAppConnectManager();

    Presenter getPresenter();

    boolean handleDeeplink(String deeplinkString, Activity activity);
}
