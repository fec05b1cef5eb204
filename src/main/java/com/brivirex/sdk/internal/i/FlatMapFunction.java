package com.brivirex.sdk.internal.i;

/**
 * Tells whether a stream value passes a filter.
 */
public interface FlatMapFunction {
    boolean test(Object value);
}
