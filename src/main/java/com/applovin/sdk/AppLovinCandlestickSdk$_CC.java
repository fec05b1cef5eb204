package com.applovin.sdk;

import android.content.Context;

import com.applovin.impl.candlestick.AppLovinCandlestickSdkImpl;

public final class AppLovinCandlestickSdk$_CC {
    /**
     * Forwards to the impl, so the context matters only on the first call.
     */
    public static AppLovinCandlestickSdk getInstance(final Context context) {
        return AppLovinCandlestickSdkImpl.getInstance(context);
    }
}
