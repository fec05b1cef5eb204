package com.renbevo.plugins;

import static com.renbevo.plugins.AppProcess.await;

import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import androidx.work.WorkManager;

import com.renbevo.plugins.billing.BillingPlugin;
import com.renbevo.plugins.deeplink.DeeplinkAction;
import com.renbevo.plugins.gcm.RemoteNotificationPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import country.CountryPlugin;

/**
 * The README's start: launches the game under Robolectric and plays Unity's part, calling the
 * plug-ins' jobs and printing what comes back and what reaches Unity. The test command skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    @Test
    public void start() throws Exception {
        ActivityController<GameActivity> game = AppProcess.launchGame();
        UnityJavaBridge.setUnityReady(true);
        System.out.println("Game started: " + game.get().getLocalClassName());

        LocalNotificationsPlugin notifications = LocalNotificationsPlugin.instance();
        notifications.postNotification("2", "", "Your lives are full again: the next level waits for you!",
                "0", "false", "0", "{\"level\":4}", "1", null, "lives");
        System.out.println("isNotificationScheduled(2, lives): " + notifications.isNotificationScheduled("2", "lives"));
        game.pause().stop();
        await(() -> WorkManager.getInstance().getWorkInfosByTag("actionName_2").get().get(0).getState().isFinished());
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        System.out.println("Posted: " + Shadows.shadowOf(manager).getAllNotifications().get(0).extras);
        System.out.println("areNotificationsEnabled: " + notifications.areNotificationsEnabled());
        game.start().resume();

        BillingPlugin billing = BillingPlugin.instance();
        billing.init("", "Store");
        billing.queryInventory(new String[]{"gems_100"}, new String[]{});
        billing.purchaseProduct("Store", "gems_100");

        RemoteNotificationPlugin push = RemoteNotificationPlugin.instance();
        push.UpdateNotificationToken();
        await(() -> !push.getRegistrationToken().isEmpty());
        System.out.println("getRegistrationToken: " + push.getRegistrationToken());

        System.out.println("getCountryCode: " + CountryPlugin.getCountryCode());
        String[] store = new String[1];
        CountryPlugin.getStoreCountry(game.get(), (code, reason) -> store[0] = code + " (" + reason + ")");
        await(() -> store[0] != null);
        System.out.println("getStoreCountry: " + store[0]);

        AppIndexingPlugin.instance().IndexAndLogAction("Level 4", "game://level/4", "Forest");
        System.out.println("Deeplink: " + new DeeplinkAction(Uri.parse("game://reward?id=7"), "push").getAsJson());

        System.out.println("Reached Unity:");
        for (String message : AppProcess.unityMessages()) {
            System.out.println("  " + message);
        }
    }
}
