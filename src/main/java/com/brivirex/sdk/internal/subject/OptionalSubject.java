/*
 * A stream that holds one current value. Subscribe registers the consumer and hands it the current
 * value at once, and set stores a new value and pushes it to every registered consumer.
 */
package com.brivirex.sdk.internal.subject;

import com.brivirex.sdk.internal.reactive.StreamSource;
import com.brivirex.sdk.internal.subscription.Subscription;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Holds a current value: a new subscriber gets it at once, then every later one.
 */
public class OptionalSubject extends StreamSource {
    /**
     * A copy-on-write list lets set iterate over the subscribers while others are added or removed
     * on other threads.
     */
    private final List<Consumer<Object>> subscribers = new CopyOnWriteArrayList<>();
    private volatile Object value;

    private OptionalSubject(Object initialValue) {
        this.value = initialValue;
    }

    public static OptionalSubject create(Object initialValue) {
        return new OptionalSubject(initialValue);
    }

    public Object get() {
        return value;
    }

    public void set(Object value) {
        this.value = value;
        for (Consumer<Object> subscriber : subscribers) {
            subscriber.accept(value);
        }
    }

    @Override
    public Subscription subscribe(Consumer<Object> consumer) {
        subscribers.add(consumer);
        // Disposing removes the consumer, so it receives no later values.
        Subscription subscription = new Subscription(() -> subscribers.remove(consumer));
        consumer.accept(value);
        return subscription;
    }
}
