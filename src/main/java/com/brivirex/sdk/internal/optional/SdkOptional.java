package com.brivirex.sdk.internal.optional;

import com.brivirex.sdk.internal.functions.MapFunction;

import java.util.NoSuchElementException;

/**
 * A value that may be absent. A null value is the same as EMPTY.
 */
public final class SdkOptional {
    public static final SdkOptional EMPTY = new SdkOptional(null);

    public final Object value;

    private SdkOptional(Object value) {
        this.value = value;
    }

    public static SdkOptional ofNullable(Object value) {
        return value == null ? EMPTY : new SdkOptional(value);
    }

    public boolean isPresent() {
        return value != null;
    }

    public Object get() {
        if (value == null) {
            throw new NoSuchElementException("No value present");
        }
        return value;
    }

    /**
     * An empty optional stays empty; a function result of null gives EMPTY.
     */
    public SdkOptional map(MapFunction function) {
        return isPresent() ? ofNullable(function.apply(value)) : EMPTY;
    }

    public Object orElse(Object other) {
        return isPresent() ? value : other;
    }
}
