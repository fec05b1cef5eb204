/*
 * Subscribes to every source at once, stores each value at its source's index, and maps the array
 * through the zipper when the last value arrives. A shared done flag lets only one outcome reach
 * the observer: the first error or the zipped result.
 */
package com.brivirex.sdk.internal.single;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.reactive.SingleSource;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BiConsumer;

/**
 * Waits for every source, then combines their values, in source order, into one. The first error
 * ends it.
 */
public class ZippedSingle extends SingleSource {
    public final SingleSource[] sources;
    public final MapFunction zipper;

    public ZippedSingle(SingleSource[] sources, MapFunction zipper) {
        this.sources = sources;
        this.zipper = zipper;
    }

    @Override
    protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
        final Object[] values = new Object[sources.length];
        final AtomicInteger remaining = new AtomicInteger(sources.length);
        final AtomicBoolean done = new AtomicBoolean();
        for (int i = 0; i < sources.length; i++) {
            final int index = i;
            sources[i].subscribeInternal((value, error) -> {
                if (error != null) {
                    // Later errors, and values that arrive after an error, never reach the
                    // observer.
                    if (done.compareAndSet(false, true)) {
                        observer.accept(null, error);
                    }
                    return;
                }
                values[index] = value;
                // With three sources, the third value takes remaining from 1 to 0 and wins the
                // flag. With zero sources nothing ever decrements, so the observer is never
                // called.
                if (remaining.decrementAndGet() == 0 && done.compareAndSet(false, true)) {
                    new MappedSingle(SingleSource.just(values), zipper).subscribeInternal(observer);
                }
            });
        }
    }
}
