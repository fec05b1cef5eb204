/*
 * Robolectric tests of the game's plug-ins, each run against a GameActivity that setUp launches in
 * a freshly reset process. They cover the country lookups, push-token delivery to Unity, app
 * indexing, deeplink JSON and the plug-in base's view of its activity. Unity readiness is static
 * state, so tearDown clears it; a test that set it to true would otherwise let messages through in
 * the next test.
 */
package com.renbevo.plugins;

import static com.renbevo.plugins.AppProcess.await;
import static com.renbevo.plugins.AppProcess.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.renbevo.plugins.deeplink.DeeplinkAction;
import com.renbevo.plugins.gcm.RemoteNotificationPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import country.CountryPlugin;

import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class GamePluginsTest {
    private GameActivity game;

    @Before
    public void setUp() throws Exception {
        // launchGame clears the process-wide singletons and creates the manifest's providers
        // before building the activity, so no state carries over from earlier tests.
        game = AppProcess.launchGame().get();
    }

    @After
    public void tearDown() {
        UnityJavaBridge.setUnityReady(false);
    }

    @Test
    public void countryCodeComesFromSimThenNetworkThenLocale() {
        TelephonyManager telephony = (TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE);
        Locale.setDefault(Locale.CANADA);
        // With empty SIM and network codes the lookup falls back to the default locale,
        // Locale.CANADA, giving "CA".
        shadowOf(telephony).setSimCountryIso("");
        shadowOf(telephony).setNetworkCountryIso("");
        assertEquals("CA", CountryPlugin.getCountryCode());
        // A network code wins over the locale and comes back uppercased: "fr" gives "FR".
        shadowOf(telephony).setNetworkCountryIso("fr");
        assertEquals("FR", CountryPlugin.getCountryCode());
        // A SIM code wins over the network code: "de" gives "DE" while the network still says
        // "fr".
        shadowOf(telephony).setSimCountryIso("de");
        assertEquals("DE", CountryPlugin.getCountryCode());
    }

    @Test
    public void storeCountryReportsWhyBillingCouldNotTellIt() throws Exception {
        String[] answer = new String[2];
        CountryPlugin.getStoreCountry(game, (code, reason) -> {
            answer[0] = code;
            answer[1] = reason;
        });
        // The callback arrives asynchronously, so await runs the main looper until a reason is
        // set. The test then expects no code and the reason "billing_setup_failed".
        await(() -> answer[1] != null);
        assertNull(answer[0]);
        assertEquals("billing_setup_failed", answer[1]);
    }

    @Test
    public void pushTokenReachesUnityOnceItIsReadyAndIsKept() throws Exception {
        RemoteNotificationPlugin plugin = RemoteNotificationPlugin.instance();
        plugin.UpdateNotificationToken();
        // The token is fetched even while Unity is not ready, but the emptiness check that follows
        // shows nothing was sent to Unity.
        await(() -> !plugin.getRegistrationToken().isEmpty());
        assertTrue("Unity not ready: dropped", unityMessages().isEmpty());

        UnityJavaBridge.setUnityReady(true);
        // After readiness is set, a second update sends exactly one
        // "UnityJavaBridge.OnFcmToken(token)" message and stores the token under "token" in
        // TOKEN_PREF.
        plugin.UpdateNotificationToken();
        String token = plugin.getRegistrationToken();
        await(() -> !unityMessages().isEmpty());
        assertEquals(List.of("UnityJavaBridge.OnFcmToken(" + token + ")"), unityMessages());
        assertEquals(token, game.getSharedPreferences("TOKEN_PREF", Context.MODE_PRIVATE).getString("token", ""));
    }

    @Test
    public void appIndexingIndexesAndEndsTheViewAction() {
        AppIndexingPlugin.instance().IndexAndLogAction("Level 3", "game://level/3", "Desert");
        // The index update and the ended view action are observed through the log lines written
        // under each Firebase class's TAG.
        assertEquals("update Indexable{name=Level 3, url=game://level/3, description=Desert}",
                ShadowLog.getLogsForTag(FirebaseAppIndex.TAG).get(0).msg);
        assertEquals("end Action{type=ViewAction, name=Level 3, url=game://level/3}",
                ShadowLog.getLogsForTag(FirebaseUserActions.TAG).get(0).msg);
    }

    @Test
    public void deeplinkBecomesTheJsonUnityReadsUntilProcessed() throws Exception {
        DeeplinkAction action = new DeeplinkAction(Uri.parse("game://reward?id=7&kind=gold"), "push");
        // The host becomes "action", query parameters become the "parameters" object, and the
        // second constructor argument becomes "identifier"; "processed" is written with a space
        // after its colon.
        assertEquals("{\"identifier\":\"push\",\"action\":\"reward\",\"parameters\":{\"id\":\"7\",\"kind\":\"gold\"},"
                + "\"processed\": false}", action.getAsJson());
        action.setProcessed(true);
        // Once processed, the action reads empty and the JSON carries no parameters.
        assertEquals("", action.getAction());
        assertEquals("{\"identifier\":\"push\",\"action\":\"\",\"parameters\":{},\"processed\": true}", action.getAsJson());
        // A null Uri gives the empty object "{}".
        assertEquals("{}", new DeeplinkAction(null, "push").getAsJson());

        String note = "say \"hi\" \\o/";
        String json = new DeeplinkAction(Uri.parse("game://reward?note=" + Uri.encode(note)), "push").getAsJson();
        // Quotes and a backslash survive Uri encoding and JSON parsing, so getAsJson must escape
        // them properly.
        assertEquals(note, new JSONObject(json).getJSONObject("parameters").getString("note"));
    }

    @Test
    public void pluginBaseKnowsItsActivity() {
        LocalNotificationsPlugin plugin = LocalNotificationsPlugin.instance();
        assertFalse(plugin.isHD());
        assertSame(game, plugin.getRootContext());
        // The SDK check passes for 35 but not for 34 in this environment.
        assertTrue(plugin.allowedSDK(35));
        assertFalse(plugin.allowedSDK(34));
    }
}
