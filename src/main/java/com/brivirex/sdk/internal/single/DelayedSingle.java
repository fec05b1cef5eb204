/*
 * Holds off subscribing to the upstream until a CompletionStage finishes, so the upstream's work
 * starts only after that step. If the step fails, its error goes to the observer and the upstream
 * is never subscribed.
 */
package com.brivirex.sdk.internal.single;

import com.brivirex.sdk.internal.reactive.SingleSource;

import java.util.concurrent.CompletionStage;
import java.util.function.BiConsumer;

/**
 * Subscribes to the upstream only once the trigger has completed; a failed trigger gives its
 * error.
 */
public class DelayedSingle extends SingleSource {
    public final SingleSource upstream;
    public final CompletionStage<?> trigger;

    public DelayedSingle(SingleSource upstream, CompletionStage<?> trigger) {
        this.upstream = upstream;
        this.trigger = trigger;
    }

    @Override
    protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
        // This runs on whichever thread completes the trigger, or at once if the trigger is
        // already done.
        trigger.whenComplete((ignored, error) -> {
            if (error != null) {
                observer.accept(null, error);
            } else {
                upstream.subscribeInternal(observer);
            }
        });
    }
}
