/*
 * Public entry point that hands out the single process-wide wrapper and, through it, its message
 * bus.
 */
package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.candlestick.AppLovinCandlestickSdkImpl;

public interface AppLovinCandlestickSdk {

    /**
     * Delegates to the implementation's lazily created singleton; later calls return the same
     * object and ignore the context they pass.
     */
    static AppLovinCandlestickSdk getInstance(final Context context) {
        return AppLovinCandlestickSdkImpl.getInstance(context);
    }

    AppLovinCandlestickMessageBus getMessageBus();
}
