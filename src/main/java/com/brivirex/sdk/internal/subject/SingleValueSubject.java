package com.brivirex.sdk.internal.subject;

import com.brivirex.sdk.internal.reactive.SingleSource;

import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;

/**
 * A single whose value is set later; subscribers before that wait for it, later ones get it at
 * once. Only the first value counts.
 */
public class SingleValueSubject extends SingleSource {
    private final CompletableFuture<Object> value = new CompletableFuture<>();

    public void onSuccess(Object value) {
        this.value.complete(value);
    }

    public void onError(Throwable error) {
        this.value.completeExceptionally(error);
    }

    @Override
    protected void subscribeActual(BiConsumer<Object, Throwable> observer) {
        value.whenComplete(observer);
    }
}
