package com.brivirex.sdk;

/** The environment the SDK runs against. */
public enum CandlestickEnvironment {
    PRODUCTION,
    STAGING
}
