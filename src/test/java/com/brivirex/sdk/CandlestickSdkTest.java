/*
 * Robolectric tests of CandlestickSdk as the game app sees it: what app start schedules, the
 * tracking of the latest resumed activity, initialize and its listeners, configuration,
 * environment and deeplinks, and consent status read from stored preferences. Each test begins
 * through AppProcess, either start or launchGame.
 */
package com.brivirex.sdk;

import static com.renbevo.plugins.AppProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.brivirex.sdk.consent.ConsentFlowAvailability;
import com.brivirex.sdk.consent.UserConsentStatus;
import com.brivirex.sdk.core.internal.repositories.LatestResumedActivityRepository;
import com.brivirex.sdk.debugger.DebuggerActivity;
import com.brivirex.sdk.internal.core.SdkInitializer;
import com.brivirex.sdk.internal.di.SdkComponent;
import com.brivirex.sdk.internal.settings.SdkPreferences;
import com.brivirex.sdk.utils.Logger;
import com.renbevo.plugins.AppProcess;
import com.renbevo.plugins.GameActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CandlestickSdkTest {

    @Test
    public void appStartInitializesTheSdkAndSchedulesItsJobs() throws Exception {
        AppProcess.start();
        // The first log under the initializer's tag must be exactly this message.
        assertEquals("Initialized SDK on CandlestickSdkInitializer.",
                ShadowLog.getLogsForTag("CandlestickSdkInitializer").get(0).msg);
        JobScheduler scheduler = (JobScheduler) RuntimeEnvironment.getApplication().getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // Exactly two jobs are pending after start, and the one with ACCESS_TOKENS_REFRESH_JOB_ID
        // must target the service class named here.
        assertEquals(2, scheduler.getAllPendingJobs().size());
        assertEquals("com.brivirex.sdk.internal.auth.AccessTokensAotRefreshJobService",
                scheduler.getPendingJob(SdkInitializer.ACCESS_TOKENS_REFRESH_JOB_ID).getService().getClassName());
    }

    @Test
    public void latestResumedActivityIsKnownWhileItLives() throws Exception {
        ActivityController<GameActivity> game = AppProcess.launchGame();
        List<Object> seen = new ArrayList<>();
        LatestResumedActivityRepository.getStrongActivityOrError().subscribe(seen::add);
        // The assertion right after subscribe expects the activity to have been delivered already.
        assertEquals(List.of(game.get()), seen);

        game.pause().stop().destroy();
        LatestResumedActivityRepository.getStrongActivityOrError().subscribe(seen::add);
        // After the activity is destroyed, a new subscription adds nothing, so seen keeps its
        // single element.
        assertEquals(1, seen.size());
    }

    @Test
    public void initializeLeavesNotInitializedAndTellsTheListeners() throws Exception {
        GameActivity game = AppProcess.launchGame().get();
        CandlestickSdk sdk = CandlestickSdk.getInstance(game);
        List<String> heard = new ArrayList<>();
        // Both listeners record into heard, so its order shows which one fires first.
        sdk.setListener(() -> heard.add("initialized"));
        sdk.getAppConnectManager().setAppConnectListener(manager -> heard.add(manager.getState().name()));
        assertEquals(AppConnectStatus.NOT_INITIALIZED, sdk.getAppConnectManager().getState());
        assertEquals(ConsentFlowAvailability.NOT_DETERMINED, sdk.getConsentFlowManager().getConsentFlowAvailability());

        sdk.initialize(game);
        // The state change to DISCONNECTED is heard before the initialized callback.
        assertEquals(List.of("DISCONNECTED", "initialized"), heard);
        assertEquals(ConsentFlowAvailability.NOT_AVAILABLE, sdk.getConsentFlowManager().getConsentFlowAvailability());
        assertNull("no debugger in production", shadowOf(game).getNextStartedActivity());

        sdk.initialize(game);
        // The count goes from 2 to 3: a repeated initialize produces one callback, not the two of
        // the first call.
        assertEquals("the state changes once", 3, heard.size());
    }

    @Test
    public void configurationEnvironmentAndDeeplinks() throws Exception {
        GameActivity game = AppProcess.launchGame().get();
        CandlestickSdk sdk = CandlestickSdk.getInstance(game);
        Logger logger = SdkComponent.getInstance(game).activityComponent.logger;
        assertEquals(Logger.LogLevel.INFO, logger.level);
        sdk.setConfiguration(SdkConfiguration.builder().minLogLevel(SdkConfiguration.SdkLogLevel.ERROR).build());
        // The same logger object read earlier now reports ERROR, so setConfiguration changes the
        // live logger in place.
        assertEquals(Logger.LogLevel.ERROR, logger.level);

        assertEquals(CandlestickEnvironment.PRODUCTION, sdk.getEnvironment());
        sdk.setEnvironment(CandlestickEnvironment.STAGING);
        assertEquals(CandlestickEnvironment.STAGING, sdk.getEnvironment());

        // A link with a scheme other than the SDK's is not handled and returns false.
        assertFalse(sdk.handleDeeplink("game://reward?id=7", game));
        assertTrue(sdk.handleDeeplink("candlestick-com.renbevo.plugins://portal", game));
        // The portal link is handled but starts no activity here, while the debugger link starts
        // DebuggerActivity.
        assertNull(shadowOf(game).getNextStartedActivity());
        assertTrue(sdk.handleDeeplink("candlestick-com.renbevo.plugins://debugger", game));
        Intent debugger = shadowOf(game).getNextStartedActivity();
        assertEquals(DebuggerActivity.class.getName(), debugger.getComponent().getClassName());
    }

    @Test
    public void consentIsTheStoredAgreementAndItsListenerHearsWhenItIsGiven() throws Exception {
        Activity game = AppProcess.launchGame().get();
        CandlestickSdk sdk = CandlestickSdk.getInstance(game);
        List<String> heard = new ArrayList<>();
        sdk.getConsentFlowManager().setListener(() -> heard.add("finished"));
        assertEquals(UserConsentStatus.UNKNOWN, sdk.getConsentFlowManager().getUserConsentStatus());

        SdkComponent.getInstance(game).sdk.preferences.setFlag(SdkPreferences.USER_AGREED_WITH_TOS_AND_PP);
        // Setting the stored flag directly is enough for the status to become ACCEPTED; the
        // listener hears it later, hence the wait.
        await(() -> !heard.isEmpty());
        assertEquals(UserConsentStatus.ACCEPTED, sdk.getConsentFlowManager().getUserConsentStatus());

        sdk.getConsentFlowManager().resetUserConsent();
        assertEquals(UserConsentStatus.UNKNOWN, sdk.getConsentFlowManager().getUserConsentStatus());
        // Reset returns the status to UNKNOWN without calling the listener again, so heard still
        // has one entry.
        assertEquals(List.of("finished"), heard);
        // getInstance for the same activity gives back the same consent manager object.
        assertSame(sdk.getConsentFlowManager(), CandlestickSdk.getInstance(game).getConsentFlowManager());
    }
}
