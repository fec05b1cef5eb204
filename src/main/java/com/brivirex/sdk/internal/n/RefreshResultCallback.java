package com.brivirex.sdk.internal.n;

import com.brivirex.sdk.internal.x0.JobCallback;

import java.util.function.BiConsumer;

/**
 * Ends the refresh job with the refresh's outcome.
 */
public class RefreshResultCallback implements BiConsumer<Object, Throwable> {
    public final JobCallback jobCallback;

    public RefreshResultCallback(JobCallback jobCallback) {
        this.jobCallback = jobCallback;
    }

    @Override
    public void accept(Object token, Throwable error) {
        jobCallback.finish(error == null);
    }
}
