package com.applovin.sdk;

/**
 * Public handle that exposes only the message bus.
 */
public interface AppLovinCandlestickSdk {

    AppLovinCandlestickMessageBus getMessageBus();
}
