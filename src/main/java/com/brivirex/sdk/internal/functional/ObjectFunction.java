package com.brivirex.sdk.internal.functional;

/**
 * A function over untyped values.
 */
public interface ObjectFunction {
    Object apply(Object arguments);
}
