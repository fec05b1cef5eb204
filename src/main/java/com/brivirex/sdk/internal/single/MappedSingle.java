/*
 * Applies a function to the upstream's value and sends the result on. An upstream error skips the
 * function and passes through as it is.
 */
package com.brivirex.sdk.internal.single;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.reactive.SingleSource;

import java.util.function.BiConsumer;

/**
 * The upstream's value passed through a function; a function that throws gives the error.
 */
public class MappedSingle extends SingleSource {
    public final SingleSource upstream;
    public final MapFunction function;

    public MappedSingle(SingleSource upstream, MapFunction function) {
        this.upstream = upstream;
        this.function = function;
    }

    @Override
    protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
        upstream.subscribeInternal((value, error) -> {
            if (error != null) {
                observer.accept(null, error);
                return;
            }
            Object result;
            try {
                result = function.apply(value);
            } catch (Throwable t) {
                observer.accept(null, t);
                return;
            }
            // The result is sent outside the try, so an exception thrown by the observer is not
            // reported back to it as an error.
            observer.accept(result, null);
        });
    }
}
