/*
 * Adapts a refresh's outcome to a JobCallback, with the shape of a whenComplete callback: the job
 * finishes with true when no error came.
 */
package com.brivirex.sdk.internal.auth;

import com.brivirex.sdk.internal.jobs.JobCallback;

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
        // The token is ignored; only whether an error is present decides.
        jobCallback.finish(error == null);
    }
}
