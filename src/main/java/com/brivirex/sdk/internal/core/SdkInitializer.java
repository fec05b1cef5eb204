/*
 * Schedules two periodic JobScheduler jobs, each under a fixed ID tied to its JobService.
 * JobScheduler replaces a pending job with the same ID, so calling initialize again reschedules
 * instead of adding duplicates.
 */
package com.brivirex.sdk.internal.core;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.brivirex.sdk.BuildConfig;
import com.brivirex.sdk.internal.auth.AccessTokensAotRefreshJobService;
import com.brivirex.sdk.portal.otaupdate.PortalOtaUpdateJobService;
import com.brivirex.sdk.utils.Logger;

import java.util.concurrent.TimeUnit;

/**
 * Starts the SDK's background work when the app starts: the ahead-of-time refresh of the access
 * tokens and, where the build has it, the over-the-air update of the embedded portal.
 */
public class SdkInitializer {
    /**
     * JobScheduler IDs are per app, so these must stay distinct from each other and from any other
     * job ID the app schedules.
     */
    public static final int ACCESS_TOKENS_REFRESH_JOB_ID = 0x43530001;
    public static final int PORTAL_OTA_UPDATE_JOB_ID = 0x43530002;

    private final Context context;
    private final Logger logger;

    public SdkInitializer(Context context, Logger logger) {
        this.context = context;
        this.logger = logger;
    }

    public void initialize() {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // The token refresh runs every 30 minutes (1,800,000 ms) on any connected network.
        scheduler.schedule(new JobInfo.Builder(ACCESS_TOKENS_REFRESH_JOB_ID,
                new ComponentName(context, AccessTokensAotRefreshJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(TimeUnit.MINUTES.toMillis(30))
                .build());
        // Portal updates need both flags; with either off no update job is scheduled, and
        // otherwise it runs every 24 hours (86,400,000 ms), only on an unmetered network.
        if (BuildConfig.FEATURE_EMBEDDED_PORTAL_ENABLED && BuildConfig.FEATURE_EMBEDDED_PORTAL_OTA_UPDATE_ENABLED) {
            scheduler.schedule(new JobInfo.Builder(PORTAL_OTA_UPDATE_JOB_ID,
                    new ComponentName(context, PortalOtaUpdateJobService.class))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED)
                    .setPeriodic(TimeUnit.HOURS.toMillis(24))
                    .build());
        }
        logger.d("SdkInitializer", "Background jobs scheduled.");
    }
}
