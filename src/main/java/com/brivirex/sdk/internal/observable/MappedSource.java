/*
 * Wraps a StreamSource so each subscriber receives the function's result for every upstream value;
 * nothing runs until subscribe.
 */
package com.brivirex.sdk.internal.observable;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.reactive.StreamSource;
import com.brivirex.sdk.internal.subscription.Subscription;

import java.util.function.Consumer;

/**
 * The upstream's values passed through a function.
 */
public class MappedSource extends StreamSource {
    public final StreamSource upstream;
    public final MapFunction function;

    public MappedSource(StreamSource upstream, MapFunction function) {
        this.upstream = upstream;
        this.function = function;
    }

    @Override
    public Subscription subscribe(Consumer<Object> consumer) {
        // Each call makes a new upstream subscription and returns it, so disposing the result ends
        // the upstream one; the function runs on whatever thread upstream delivers on.
        return upstream.subscribe(value -> consumer.accept(function.apply(value)));
    }
}
