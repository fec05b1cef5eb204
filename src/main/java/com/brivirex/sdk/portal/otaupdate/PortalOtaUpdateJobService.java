package com.brivirex.sdk.portal.otaupdate;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.brivirex.sdk.internal.core.SdkCore;
import com.brivirex.sdk.internal.jobs.OtaUpdateJobRunnable;
import com.brivirex.sdk.internal.ota.OtaUpdateManager;

/**
 * Job service that runs the portal OTA update.
 */
public class PortalOtaUpdateJobService extends JobService {

    public PortalOtaUpdateJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {

        // The update runs asynchronously; the job stays active until it finishes.
        SdkCore.get(this).services.otaUpdateManager.getExecutor().execute(new OtaUpdateJobRunnable(this, jobParameters));

        // Returning true keeps the job active after this method returns, until jobFinished is
        // called for it.
        return true;

    }

    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        final OtaUpdateManager manager = SdkCore.get(this).services.otaUpdateManager;
        // Checking and clearing currentTask under manager.lock means the null check and the cancel
        // both see the same task.
        synchronized (manager.lock) {
            if (null != manager.currentTask) {
                // Cancel the running update task, if any.
                manager.currentTask.cancel();
                manager.currentTask = null;
            }
            // Returning true asks the system to reschedule the job, so a stopped update runs again
            // later.
            return true;
        }
    }

}
