package com.brivirex.sdk.internal.jobs;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.brivirex.sdk.internal.core.SdkCore;

/**
 * Runs the portal update for the OTA job and ends the job when it is done; a failed update is
 * rescheduled.
 */
public class OtaUpdateJobRunnable implements Runnable {
    public final JobService service;
    public final JobParameters params;

    public OtaUpdateJobRunnable(JobService service, JobParameters params) {
        this.service = service;
        this.params = params;
    }

    @Override
    public void run() {
        boolean updated = SdkCore.get(service).services.otaUpdateManager.update();
        service.jobFinished(params, !updated);
    }
}
