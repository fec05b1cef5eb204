/*
 * Runs the game the way Unity would and prints results instead of asserting them. It resets the
 * process, creates the ad SDK's core before the activity exists so it sees every activity, and
 * marks Unity ready so that plug-in replies are delivered. Notifications are posted while the game
 * is paused and stopped so the worker shows them. The game is then resumed for billing, push,
 * country, indexing and deeplink calls. After that the ad adapter's message bus, the embedded
 * SDK's debugger deeplink and its portal activity with the terms dialog are driven. Finally the ad
 * SDK's log and everything that reached Unity are dumped.
 */
package com.renbevo.plugins;

import static com.renbevo.plugins.AppProcess.await;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.WorkManager;

import com.applovin.impl.candlestick.AppLovinCandlestickSdkImpl;
import com.applovin.impl.sdk.k;
import com.applovin.impl.sdk.t;
import com.applovin.sdk.AppLovinCandlestickMessageBus;
import com.applovin.sdk.AppLovinCandlestickSdk;
import com.applovin.sdk.AppLovinSdkSettings;
import com.brivirex.sdk.CandlestickSdk;
import com.brivirex.sdk.activities.CandlestickSdkActivity;
import com.brivirex.sdk.debugger.DebuggerActivity;
import com.brivirex.sdk.internal.portal.PortalType;
import com.brivirex.sdk.internal.tosandpp.TosAndPpDialogFragment;

import com.renbevo.plugins.billing.BillingPlugin;
import com.renbevo.plugins.deeplink.DeeplinkAction;
import com.renbevo.plugins.gcm.RemoteNotificationPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import country.CountryPlugin;

/**
 * The README's start: launches the game under Robolectric and plays Unity's part, calling the
 * plug-ins' jobs and printing what comes back and what reaches Unity, then the ad SDK's part with
 * the embedded SDK. The test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        // Must come first: it clears the singletons that the ad SDK core and the activity would
        // otherwise pick up from an earlier run.
        AppProcess.start();
        // The ad SDK starts with the app and follows its activities.
        k appLovinSdk = new k(RuntimeEnvironment.getApplication(), new AppLovinSdkSettings());
        ActivityController<GameActivity> game = Robolectric.buildActivity(GameActivity.class).setup();
        // Readiness is static; while it is false, messages to Unity are dropped, as the push-token
        // test shows.
        UnityJavaBridge.setUnityReady(true);
        System.out.println("Game started: " + game.get().getLocalClassName());

        LocalNotificationsPlugin notifications = LocalNotificationsPlugin.instance();
        // Type "2", no title, no delay, not repeating, game data {"level":4}, tag "lives"; the job
        // runs through WorkManager under the tag "actionName_2".
        notifications.postNotification("2", "", "Your lives are full again: the next level waits for you!",
                "0", "false", "0", "{\"level\":4}", "1", null, "lives");
        System.out.println("isNotificationScheduled(2, lives): " + notifications.isNotificationScheduled("2", "lives"));
        // The game goes to the background first, since the notification tests show nothing is
        // posted while it is in the foreground.
        game.pause().stop();
        // Waits until the one work item for type "2" has finished, so the notification has been
        // posted before it is read.
        await(() -> WorkManager.getInstance().getWorkInfosByTag("actionName_2").get().get(0).getState().isFinished());
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Posted: " + Shadows.shadowOf(manager).getAllNotifications().get(0).extras);
        System.out.println("areNotificationsEnabled: " + notifications.areNotificationsEnabled());
        // Returns the game to the foreground for the remaining plug-in calls.
        game.start().resume();

        BillingPlugin billing = BillingPlugin.instance();
        // Empty public key and "Store" as the Unity object; any replies from the three billing
        // calls appear among the Unity messages printed at the end.
        billing.init("", "Store");
        billing.queryInventory(new String[]{"gems_100"}, new String[]{});
        billing.purchaseProduct("Store", "gems_100");

        RemoteNotificationPlugin push = RemoteNotificationPlugin.instance();
        push.UpdateNotificationToken();
        await(() -> !push.getRegistrationToken().isEmpty());
        System.out.println("getRegistrationToken: " + push.getRegistrationToken());

        System.out.println("getCountryCode: " + CountryPlugin.getCountryCode());
        String[] store = new String[1];
        // The callback joins code and reason into one string, and the await that follows polls
        // until it is set.
        CountryPlugin.getStoreCountry(game.get(), (code, reason) -> store[0] = code + " (" + reason + ")");
        await(() -> store[0] != null);
        System.out.println("getStoreCountry: " + store[0]);

        AppIndexingPlugin.instance().IndexAndLogAction("Level 4", "game://level/4", "Forest");
        System.out.println("Deeplink: " + new DeeplinkAction(Uri.parse("game://reward?id=7"), "push").getAsJson());

        // The ad SDK's part: it initialises the embedded SDK and uses its message bus.
        AppLovinCandlestickSdkImpl adapter = (AppLovinCandlestickSdkImpl) AppLovinCandlestickSdk.getInstance(game.get());
        // Initialised with the core created before the activity, which has followed the activities
        // since then.
        adapter.initialize(appLovinSdk);
        AppLovinCandlestickMessageBus bus = adapter.getMessageBus();
        bus.addEventHandler((topic, payload) -> System.out.println("Event handler got: " + topic + " " + payload));
        bus.dispatchEvent("com.brivirex.sdk.flow-manager.flow-did-finish", "{\"source\":\"start\"}");
        // A standard message gets its reply through the callback, which prints the response's
        // type, origin and error description.
        bus.dispatchStandardMessage("profile", "get", response -> System.out.println(
                "Response: " + response.getType() + " " + response.getOrigin() + " " + response.getErrorDescription()));
        System.out.println("dispatchMessage: " + bus.dispatchMessage("profile", "{\"method\":\"get\"}"));

        CandlestickSdk sdk = CandlestickSdk.getInstance(game.get());
        System.out.println("App-connect state: " + sdk.getAppConnectManager().getState()
                + ", consent: " + sdk.getConsentFlowManager().getUserConsentStatus());
        // The debugger link's scheme is "candlestick-" followed by the app's package name.
        String debuggerLink = "candlestick-" + game.get().getPackageName() + "://debugger";
        System.out.println("handleDeeplink(" + debuggerLink + "): " + sdk.handleDeeplink(debuggerLink, game.get()));
        // handleDeeplink starts an activity; its intent is taken from the game's shadow and used
        // to build DebuggerActivity so its screen can be read.
        DebuggerActivity debugger = Robolectric.buildActivity(DebuggerActivity.class,
                Shadows.shadowOf(game.get()).getNextStartedActivity()).setup().get();
        // The content view's first child is a group holding one TextView per line, which the loop
        // casts and prints.
        ViewGroup screen = (ViewGroup) ((ViewGroup) debugger.findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("Debugger screen:");
        for (int i = 0; i < screen.getChildCount(); i++) {
            System.out.println("  " + ((TextView) screen.getChildAt(i)).getText());
        }
        // Asks CandlestickSdkActivity to show the FLOW portal at "/offers" with query "tab=new",
        // triggered by "level_up".
        Intent showPortal = new Intent(game.get(), CandlestickSdkActivity.class)
                .putExtra(CandlestickSdkActivity.EXTRA_COMMAND, CandlestickSdkActivity.COMMAND_SHOW_PORTAL)
                .putExtra(CandlestickSdkActivity.EXTRA_PORTAL_TYPE, PortalType.FLOW)
                .putExtra(CandlestickSdkActivity.EXTRA_PATH, "/offers")
                .putExtra(CandlestickSdkActivity.EXTRA_QUERY, "tab=new")
                .putExtra(CandlestickSdkActivity.EXTRA_TRIGGER_NAME, "level_up");
        CandlestickSdkActivity sdkActivity = Robolectric.buildActivity(CandlestickSdkActivity.class, showPortal).setup().get();
        // Idling runs the queued work so the terms dialog fragment exists before it is looked up
        // by its class's simple name.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AlertDialog terms = (AlertDialog) ((DialogFragment) sdkActivity.getSupportFragmentManager().findFragmentByTag(TosAndPpDialogFragment.class.getSimpleName())).requireDialog();
        System.out.println("Terms dialog: " + ((TextView) terms.findViewById(android.R.id.message)).getText()
                + " [" + terms.getButton(DialogInterface.BUTTON_POSITIVE).getText() + "]");
        // Accepting the terms and idling again lets the consent status change and the portal
        // fragment be placed in fragmentContainer.
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        System.out.println("consent: " + sdk.getConsentFlowManager().getUserConsentStatus());
        Fragment portal = sdkActivity.getSupportFragmentManager().findFragmentById(com.brivirex.sdk.R.id.fragmentContainer);
        WebView webView = portal.requireView().findViewById(com.brivirex.sdk.R.id.webView);
        // Reports which fragment class holds the portal and the URL its WebView last loaded.
        System.out.println("show-portal: " + portal.getClass().getSimpleName() + " loads "
                + Shadows.shadowOf(webView).getLastLoadedUrl());

        System.out.println("Ad SDK log:");
        // The ad SDK writes its log under t.TAG, so only its lines are listed here.
        for (ShadowLog.LogItem line : ShadowLog.getLogsForTag(t.TAG)) {
            System.out.println("  " + line.msg);
        }

        System.out.println("Reached Unity:");
        for (String message : AppProcess.unityMessages()) {
            System.out.println("  " + message);
        }
    }
}
