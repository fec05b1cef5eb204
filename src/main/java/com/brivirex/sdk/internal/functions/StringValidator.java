package com.brivirex.sdk.internal.functions;

/**
 * Tells whether a value is an acceptable string.
 */
public interface StringValidator {
    boolean isValid(Object value);
}
