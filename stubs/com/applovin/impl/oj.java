// Stand-in for the AppLovin ad SDK's server-side flags: a flag with its default.
package com.applovin.impl;

public class oj {
    /** Turns on the Candlestick SDK's debug logging. */
    public static final oj l = new oj("candlestick_debug_logging", Boolean.FALSE);

    public final String name;
    public final Object defaultValue;

    public oj(String name, Object defaultValue) {
        this.name = name;
        this.defaultValue = defaultValue;
    }
}
