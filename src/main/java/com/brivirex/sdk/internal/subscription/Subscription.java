package com.brivirex.sdk.internal.subscription;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A handle on a running subscription. Disposing it stops further values; the release action runs
 * once.
 */
public class Subscription {
    private final AtomicBoolean disposed = new AtomicBoolean();
    private final Runnable onDispose;

    public Subscription() {
        this(null);
    }

    public Subscription(Runnable onDispose) {
        this.onDispose = onDispose;
    }

    public void dispose() {
        if (disposed.compareAndSet(false, true) && onDispose != null) {
            onDispose.run();
        }
    }

    public boolean isDisposed() {
        return disposed.get();
    }
}
