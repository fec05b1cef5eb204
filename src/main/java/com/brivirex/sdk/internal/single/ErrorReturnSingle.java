/*
 * Recovers from an upstream error by sending a value instead: the mapper's result for that error,
 * or the fixed fallback when no mapper is set. Upstream values pass through unchanged.
 */
package com.brivirex.sdk.internal.single;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.reactive.SingleSource;

import java.util.function.BiConsumer;

/**
 * Turns the upstream's error into a value: the error mapper's result, or the fallback value when
 * there is no mapper.
 */
public class ErrorReturnSingle extends SingleSource {
    public final SingleSource upstream;
    public final MapFunction errorMapper;
    public final Object fallbackValue;

    public ErrorReturnSingle(SingleSource upstream, MapFunction errorMapper, Object fallbackValue) {
        this.upstream = upstream;
        this.errorMapper = errorMapper;
        this.fallbackValue = fallbackValue;
    }

    @Override
    protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
        upstream.subscribeInternal((value, error) -> {
            if (error == null) {
                observer.accept(value, null);
                return;
            }
            Object result;
            try {
                // With a null mapper the fallback is sent as a value even if it is null itself, so
                // the observer sees (fallback, null).
                result = errorMapper != null ? errorMapper.apply(error) : fallbackValue;
            } catch (Throwable t) {
                observer.accept(null, t);
                return;
            }
            observer.accept(result, null);
        });
    }
}
