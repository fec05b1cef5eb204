package com.brivirex.sdk.internal.ota;

/**
 * One running update of the embedded portal; cancelling it stops it between two files.
 */
public class OtaUpdateTask {
    private volatile boolean cancelled;

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
