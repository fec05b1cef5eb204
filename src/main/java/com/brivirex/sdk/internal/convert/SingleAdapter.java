package com.brivirex.sdk.internal.convert;

import com.brivirex.sdk.internal.reactive.SingleSource;
import com.brivirex.sdk.internal.reactive.StreamSource;
import com.brivirex.sdk.internal.subscription.Subscription;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BiConsumer;

/**
 * A single of the stream's first value: it subscribes, takes one value and lets the stream go.
 */
public class SingleAdapter extends SingleSource {
    public final StreamSource source;

    public SingleAdapter(StreamSource source) {
        this.source = source;
    }

    @Override
    protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
        final AtomicBoolean done = new AtomicBoolean();
        final AtomicReference<Subscription> subscription = new AtomicReference<>();
        subscription.set(source.subscribe(value -> {
            if (done.compareAndSet(false, true)) {
                observer.accept(value, null);
                if (subscription.get() != null) {
                    subscription.get().dispose();
                }
            }
        }));
        // The first value may have come during subscribe(), before the subscription was known.
        if (done.get()) {
            subscription.get().dispose();
        }
    }
}
