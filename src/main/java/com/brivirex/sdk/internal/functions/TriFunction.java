package com.brivirex.sdk.internal.functions;

/**
 * Combines three values into one.
 */
public interface TriFunction {
    Object apply(Object first, Object second, Object third);
}
