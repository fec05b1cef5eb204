package com.brivirex.sdk.internal.functions;

/**
 * Maps one value to another.
 */
public interface MapFunction {
    Object apply(Object value);
}
