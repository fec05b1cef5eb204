package com.brivirex.sdk.internal.subject;

import java.util.concurrent.CompletableFuture;

/**
 * A step that completes once; whoever waits on it goes on then.
 */
public class CompletionSubject extends CompletableFuture<Void> {
    public boolean complete() {
        return complete(null);
    }
}
