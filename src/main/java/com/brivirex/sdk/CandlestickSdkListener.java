package com.brivirex.sdk;

/** Hears of the SDK's lifecycle. */
public interface CandlestickSdkListener {
    /** CandlestickSdk.initialize has finished. */
    void onInitialized();
}
