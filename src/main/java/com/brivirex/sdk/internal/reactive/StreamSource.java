/*
 * Base for streams that deliver many values, where each subclass decides how subscribe delivers
 * them. Map and filter wrap the stream in a new one that subscribes upstream only when it is
 * itself subscribed.
 */
package com.brivirex.sdk.internal.reactive;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.functions.Condition;
import com.brivirex.sdk.internal.observable.MappedSource;
import com.brivirex.sdk.internal.subscription.Subscription;

import java.util.function.Consumer;

/**
 * A source of any number of values, delivered to each subscriber until it disposes.
 */
public abstract class StreamSource {

    public abstract Subscription subscribe(Consumer<Object> consumer);

    public MappedSource map(MapFunction function) {
        return new MappedSource(this, function);
    }

    public StreamSource filter(Condition condition) {
        final StreamSource upstream = this;
        return new StreamSource() {
            @Override
            public Subscription subscribe(Consumer<Object> consumer) {
                // Returns the upstream's subscription, so disposing the filtered stream stops the
                // upstream delivery. Values that fail the condition are dropped.
                return upstream.subscribe(value -> {
                    if (condition.test(value)) {
                        consumer.accept(value);
                    }
                });
            }
        };
    }
}
