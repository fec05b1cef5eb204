package com.brivirex.sdk.internal.completable;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;

/**
 * Completes when the first step and then the next have completed; an error of either fails it.
 */
public class ChainedCompletable extends CompletableFuture<Void> {
    public ChainedCompletable(CompletionStage<?> first, CompletionStage<?> next) {
        first.thenCompose(ignored -> next).whenComplete((ignored, error) -> {
            if (error != null) {
                completeExceptionally(error);
            } else {
                complete(null);
            }
        });
    }
}
