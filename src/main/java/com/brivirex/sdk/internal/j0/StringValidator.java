package com.brivirex.sdk.internal.j0;

/**
 * Tells whether a value is an acceptable string.
 */
public interface StringValidator {
    boolean isValid(Object value);
}
