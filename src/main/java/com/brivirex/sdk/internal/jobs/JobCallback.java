package com.brivirex.sdk.internal.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * Tells the system that a job service's job has ended.
 */
public class JobCallback {
    public final JobService service;
    public final JobParameters params;

    public JobCallback(JobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    /** A failed job is rescheduled under its back-off policy. */
    public void finish(boolean succeeded) {
        service.jobFinished(params, !succeeded);
    }
}
