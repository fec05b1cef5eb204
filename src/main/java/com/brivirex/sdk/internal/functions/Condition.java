package com.brivirex.sdk.internal.functions;

/**
 * Tells whether a stream value passes a filter.
 */
public interface Condition {
    boolean test(Object value);
}
