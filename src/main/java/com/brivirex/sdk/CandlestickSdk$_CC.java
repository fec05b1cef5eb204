package com.brivirex.sdk;

import android.content.Context;

import com.brivirex.sdk.internal.di.SdkComponent;

public final class CandlestickSdk$_CC {
    /**
     * Static accessor. Instance lookup and ownership stay with SdkComponent.
     */
    public static CandlestickSdk getInstance(final Context context) {
        return SdkComponent.getInstance(context);
    }
}
