/*
 * Tests the local notification plug-in end to end through WorkManager. setUp launches a fresh game
 * and enables notifications. Three helpers support the tests: one waits for the work tagged for a
 * type to finish, one reads posted notifications from the shadow NotificationManager, and one
 * reads the JSON list of received notifications that the worker keeps in the package-named
 * SharedPreferences. Tests that expect a notification stop the game first, because work that runs
 * while the game is in the foreground posts nothing.
 */
package com.renbevo.plugins;

import static com.renbevo.plugins.AppProcess.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.provider.Settings;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import game.android.res.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationsPluginTest {
    private ActivityController<GameActivity> game;
    private final LocalNotificationsPlugin plugin = LocalNotificationsPlugin.instance();

    @Before
    public void setUp() throws Exception {
        game = AppProcess.launchGame();
        // Every test starts with notifications on; the disable test shows that the flag is stored
        // in SharedPreferences.
        plugin.enableNotifications();
    }

    private List<WorkInfo> runWork(String type) throws Exception {
        String tag = "actionName_" + type;
        // allMatch is true for an empty list, so if nothing was enqueued for the type the wait
        // ends at once.
        await(() -> WorkManager.getInstance().getWorkInfosByTag(tag).get().stream()
                .allMatch(info -> info.getState().isFinished()));
        return WorkManager.getInstance().getWorkInfosByTag(tag).get();
    }

    private List<Notification> posted() {
        NotificationManager manager = (NotificationManager) game.get().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private JSONArray received() throws Exception {
        SharedPreferences prefs = game.get().getSharedPreferences(game.get().getPackageName(), Context.MODE_PRIVATE);
        // With no record stored, the "[]" default gives an empty array of length 0.
        return new JSONArray(prefs.getString(NotificationWorker.RECEIVED_NOTIFICATIONS, "[]"));
    }

    @Test
    public void postedWorkShowsTheNotificationOnceTheGameIsInTheBackground() throws Exception {
        game.pause().stop();
        String message = "Your energy is full again, come back and play the next level!";
        // Type "3" with an empty title and a long message, no delay, not repeating, eighth
        // argument "0" and tag "daily".
        plugin.postNotification("3", "", message, "0", "false", "0", "{\"level\":2}", "0", null, "daily");

        List<WorkInfo> infos = runWork("3");
        assertEquals(WorkInfo.State.SUCCEEDED, infos.get(0).getState());
        assertTrue(infos.get(0).getTags().contains("daily"));

        Notification notification = posted().get(0);
        // The empty title is shown as "Game", and the long message is carried as big text on
        // channel "slc_channel_01".
        assertEquals("Game", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals("slc_channel_01", notification.getChannelId());
        // The worker records type, game data and content kind "text" for the notification it
        // showed.
        JSONObject record = received().getJSONObject(0);
        assertEquals("3", record.getString("type"));
        assertEquals("{\"level\":2}", record.getString("gameData"));
        assertEquals("text", record.getString("content"));
    }

    @Test
    public void shortMessageKeepsThePlainTextAndCustomStyleUsesTheImageLayouts() throws Exception {
        game.pause().stop();
        // A short message with the eighth argument "1": no big text is set, and the channel is
        // "slc_channel_02" rather than "slc_channel_01" for "0".
        plugin.postNotification("4", "Gift", "Open it", "0", "false", "0", null, "1", null, null);
        runWork("4");
        Notification plain = posted().get(0);
        assertFalse(plain.extras.containsKey(Notification.EXTRA_BIG_TEXT));
        assertEquals("slc_channel_02", plain.getChannelId());

        File image = new File(game.get().getCacheDir(), "small.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // Writes an 8x8 PNG as the small custom image; the large image path points to a file
            // that does not exist.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String settings = new JSONObject().put("ns_style", "custom")
                .put("ns_custom_img_s", image.getPath())
                .put("ns_custom_img_l", new File(game.get().getCacheDir(), "missing.png").getPath()).toString();
        plugin.postNotification("5", "Chest", "Open it", "0", "false", "0", null, "1", settings, null);
        runWork("5");
        // Filtered by title because the "Gift" notification from type "4" is also among the posted
        // ones.
        Notification custom = posted().stream()
                .filter(n -> "Chest".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();
        assertEquals(R.layout.notification_collapsed, custom.contentView.getLayoutId());
        // Uses the collapsed custom layout; with the large image file absent, no expanded view is
        // set.
        assertEquals(null, custom.bigContentView);
        // Index 1, since the "Gift" record from type "4" is at 0; this one is recorded with
        // content "image".
        assertEquals("image", received().getJSONObject(1).getString("content"));
    }

    @Test
    public void nothingIsPostedWhileTheGameIsInTheForeground() throws Exception {
        plugin.postNotification("6", "Hi", "Play", "0", "false", "0", null, "0", null, null);
        // The work still succeeds in the foreground, but nothing is posted or recorded.
        assertEquals(WorkInfo.State.SUCCEEDED, runWork("6").get(0).getState());
        assertTrue(posted().isEmpty());
        assertEquals(0, received().length());
    }

    @Test
    public void disabledNotificationsStayOffForQueuedWorkUntilEnabled() throws Exception {
        game.pause().stop();
        // Type "7" is queued with a 60-second delay before notifications are switched off.
        plugin.postNotification("7", "Hi", "Play", "60", "false", "0", null, "0", null, null);
        plugin.disableNotifications();
        assertFalse(game.get().getSharedPreferences(game.get().getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(LocalNotificationsPlugin.NOTIFICATIONS_ENABLED_PREF, true));
        plugin.postNotification("8", "Hi", "Play", "0", "false", "0", null, "0", null, null);
        // While disabled, posting enqueues no work at all for type "8".
        assertTrue(WorkManager.getInstance().getWorkInfosByTag("actionName_8").get().isEmpty());

        plugin.cancelNotification("7");
        plugin.enableNotifications();
        plugin.postNotification("9", "Hi", "Play", "0", "false", "0", null, "0", null, null);
        runWork("9");
        // Only type "9" shows: type "7" was cancelled before notifications were re-enabled.
        assertEquals(1, posted().size());
        assertTrue(plugin.areNotificationsEnabled());
    }

    @Test
    public void scheduledWorkIsFoundByTypeAndTagUntilCancelled() throws Exception {
        // Repeats every 3600 seconds after a 3600-second delay, so the periodic work stays
        // ENQUEUED during the test.
        plugin.postNotification("10", "Hi", "Play", "3600", "true", "3600", null, "0", null, "weekly");
        plugin.postNotification("11", "Hi", "Play", "3600", "false", "0", null, "0", null, "daily");

        WorkInfo periodic = WorkManager.getInstance().getWorkInfosByTag("actionName_10").get().get(0);
        assertEquals(WorkInfo.State.ENQUEUED, periodic.getState());
        assertTrue(plugin.isNotificationScheduled("10", "weekly"));
        // A match needs both the type and the tag: type "10" with "daily", or type "12" with
        // "weekly", is not found.
        assertFalse(plugin.isNotificationScheduled("10", "daily"));
        assertFalse(plugin.isNotificationScheduled("12", "weekly"));

        plugin.cancelNotification("10");
        // Cancellation completes asynchronously, hence the wait; type "11" stays scheduled.
        await(() -> !plugin.isNotificationScheduled("10", "weekly"));
        assertTrue(plugin.isNotificationScheduled("11", "daily"));
    }

    @Test
    public void openDeviceSettingsOpensTheAppsNotificationSettings() {
        plugin.openDeviceSettings();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        // The settings intent names the app's own package, "com.renbevo.plugins".
        assertEquals("com.renbevo.plugins", intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }
}
