package com.brivirex.sdk.internal.request;

import java.util.concurrent.CompletableFuture;

/**
 * A request in flight that completes with its answer, or is cancelled.
 */
public class PendingRequest<T> extends CompletableFuture<T> {
    public boolean cancel() {
        return cancel(true);
    }
}
