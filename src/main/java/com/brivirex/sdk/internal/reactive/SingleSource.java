package com.brivirex.sdk.internal.reactive;

import com.brivirex.sdk.internal.functions.MapFunction;
import com.brivirex.sdk.internal.single.MappedSingle;
import com.brivirex.sdk.internal.subscription.Subscription;

import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * A source of one value or one error. Observers receive (value, null) or (null, error), once.
 */
public abstract class SingleSource {

    public static SingleSource just(Object value) {
        return new SingleSource() {
            @Override
            protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
                observer.accept(value, null);
            }
        };
    }

    protected abstract void subscribeActual(BiConsumer<Object, Throwable> observer);

    public final void subscribeInternal(BiConsumer<Object, Throwable> observer) {
        subscribeActual(observer);
    }

    public MappedSingle map(MapFunction function) {
        return new MappedSingle(this, function);
    }

    /**
     * The value or error is handed on through the executor, e.g. on the main thread.
     */
    public SingleSource receiveOn(Executor executor) {
        final SingleSource upstream = this;
        return new SingleSource() {
            @Override
            protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
                upstream.subscribeInternal((value, error) -> executor.execute(() -> observer.accept(value, error)));
            }
        };
    }

    /**
     * Hands the value to onSuccess unless the subscription was disposed first. An error is
     * dropped.
     */
    public Subscription subscribe(Consumer<Object> onSuccess) {
        final Subscription subscription = new Subscription();
        subscribeInternal((value, error) -> {
            if (error == null && !subscription.isDisposed()) {
                onSuccess.accept(value);
            }
        });
        return subscription;
    }
}
