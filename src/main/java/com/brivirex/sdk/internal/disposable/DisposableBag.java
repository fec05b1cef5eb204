/*
 * Collects subscriptions under one monitor so a single dispose() ends them all, and afterwards
 * disposes late additions at once instead of keeping them.
 */
package com.brivirex.sdk.internal.disposable;

import com.brivirex.sdk.internal.subscription.Subscription;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds subscriptions to dispose together. A subscription added after dispose() is disposed at
 * once.
 */
public class DisposableBag {
    private final List<Subscription> subscriptions = new ArrayList<>();
    /**
     * Never reset, so a disposed bag stays disposed.
     */
    private boolean disposed;

    public synchronized void add(Subscription subscription) {
        if (disposed) {
            subscription.dispose();
        } else {
            subscriptions.add(subscription);
        }
    }

    public synchronized void dispose() {
        disposed = true;
        for (Subscription subscription : subscriptions) {
            subscription.dispose();
        }
        // Clearing drops the references, so a second dispose() does not dispose them again.
        subscriptions.clear();
    }
}
