/*
 * Robolectric tests for two background job services, the ahead-of-time access token refresh and
 * the portal OTA update. The tests call onStartJob and onStopJob directly and read the job
 * shadow's finished and reschedule flags. The token tests inspect the SDK core's token store. One
 * of them swaps the store's private token service by reflection to hold a refresh open while the
 * job is stopped.
 */
package com.brivirex.sdk.internal;

import static com.renbevo.plugins.AppProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.brivirex.sdk.internal.auth.AccessToken;
import com.brivirex.sdk.internal.auth.AccessTokens;
import com.brivirex.sdk.internal.auth.AccessTokensAotRefreshJobService;
import com.brivirex.sdk.internal.auth.TokenService;
import com.brivirex.sdk.internal.core.SdkCore;
import com.brivirex.sdk.internal.ota.OtaUpdateManager;
import com.brivirex.sdk.internal.ota.OtaUpdateTask;
import com.brivirex.sdk.portal.otaupdate.PortalOtaUpdateJobService;
import com.renbevo.plugins.AppProcess;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private SdkCore sdk;

    @Before
    public void setUp() throws Exception {
        AppProcess.start();
        sdk = SdkCore.get(RuntimeEnvironment.getApplication());
    }

    @Test
    public void accessTokenJobRefreshesTheTokensAndFinishes() throws Exception {
        AccessTokensAotRefreshJobService service = Robolectric.setupService(AccessTokensAotRefreshJobService.class);
        assertNull(sdk.accessTokens.current());
        // onStartJob returns true because the work goes on after it returns. await polls until the
        // job reports it has finished, with no reschedule asked for.
        assertTrue(service.onStartJob(null));
        await(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());

        AccessToken token = sdk.accessTokens.current();
        // The stored jwt has three dot-separated parts. A limit of -1 keeps trailing empty parts,
        // so an empty last part still counts.
        assertEquals(3, token.jwt.split("\\.", -1).length);
        List<Object> kept = new ArrayList<>();
        // Right after the job, refresh(false) hands back the token already stored.
        sdk.accessTokens.refresh(false).subscribe(kept::add);
        assertEquals(token.jwt, ((AccessToken) kept.get(0)).jwt);
    }

    @Test
    public void stoppedTokenJobCancelsTheRefreshInFlightWhichStoresNoToken() throws Exception {
        // answering opens once the job's refresh has started, and answer holds that refresh until
        // the job has been stopped.
        CountDownLatch answering = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        AtomicReference<AccessToken> storedBeforeNextRefresh = new AtomicReference<>();
        Field tokenService = AccessTokens.class.getDeclaredField("tokenService");
        tokenService.setAccessible(true);
        tokenService.set(sdk.accessTokens, new TokenService() {
            @Override
            public AccessToken refresh(AccessToken current) {
                // Only the test's later refresh reaches this branch. It records what the store
                // held then, which is whatever the stopped refresh left behind.
                if (answering.getCount() == 0) {
                    storedBeforeNextRefresh.set(sdk.accessTokens.current());
                }
                answering.countDown();
                try {
                    answer.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return super.refresh(current);
            }
        });
        AccessTokensAotRefreshJobService service = Robolectric.setupService(AccessTokensAotRefreshJobService.class);
        assertTrue(service.onStartJob(null));
        answering.await();
        // onStopJob returns true to ask for a retry while the refresh is still blocked. Only after
        // that is the refresh released.
        assertTrue("asks for a retry", service.onStopJob(null));
        answer.countDown();

        List<Object> next = new ArrayList<>();
        sdk.accessTokens.refresh(true).subscribe(next::add);
        await(() -> !next.isEmpty());
        assertNull("the stopped refresh stored nothing", storedBeforeNextRefresh.get());
        assertTrue(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void portalOtaJobInstallsTheLatestPortalAndStopCancelsTheRunningUpdate() throws Exception {
        PortalOtaUpdateJobService service = Robolectric.setupService(PortalOtaUpdateJobService.class);
        OtaUpdateManager manager = sdk.services.otaUpdateManager;
        assertTrue(service.onStartJob(null));
        await(() -> shadowOf(service).getIsJobFinished());
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
        assertEquals("2.7.3", manager.installedVersion());
        assertTrue(new File(manager.portalDirectory, "index.html").exists());

        // A task set directly as the manager's current one. onStopJob cancels it and clears the
        // field to null.
        OtaUpdateTask running = new OtaUpdateTask();
        manager.currentTask = running;
        assertTrue(service.onStopJob(null));
        assertTrue(running.isCancelled());
        assertNull(manager.currentTask);
    }
}
