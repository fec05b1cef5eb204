/*
 * Schedules game notifications through WorkManager and tracks the switches and state that decide
 * whether they appear. Unity calls postNotification with string arguments. They are parsed, packed
 * into work input data tagged "actionName_<type>", and enqueued as one-time or periodic work.
 * NotificationWorker runs that work and reads the same data back. The enabled switch is kept both
 * in a static flag checked here and in a shared preference the worker checks, so enable and
 * disable update both. Lifecycle callbacks keep a static foreground flag that the worker reads to
 * skip posting while the game is showing, and onCreate must run before any method that uses the
 * stored context.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.unity3d.player.UnityPlayer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class LocalNotificationsPlugin extends UnityPlugin {
    protected static String TAG = "GB: LocalNotifications";

    public static String NOTIFICATIONS_ENABLED_PREF = "NOTIFICATIONS_ENABLED_PREF";
    /**
     * Lazily creates the single shared object on the first call; the constructor is private, so
     * this is the only way to obtain one.
     */
    public static LocalNotificationsPlugin instance() {
        if (instance == null) {
            instance = new LocalNotificationsPlugin();
        }

        return instance;
    }

    private LocalNotificationsPlugin() {
    }

    private static LocalNotificationsPlugin instance;

    @Override
    public void onCreate(Activity unityActivity, UnityPlayer unityPlayer) {
        super.onCreate(unityActivity, unityPlayer);
        // Stores the top-most Activity found by the base class on the shared object; the methods
        // that touch preferences, system services or settings read it and cannot work if called
        // before this.
        instance.setTheContext(getRootContext());
    }

    /**
     * Starts true in every process and is changed only by enableNotifications and
     * disableNotifications; postNotification checks it, while the worker checks the saved
     * preference instead.
     */
    private static boolean notificationsEnabled = true;

    public void postNotification(String type, String title, String message, String delay, String repeat, String interval, String gameData, String priority, String settings, String tag) {
        if (!notificationsEnabled) {
            return;
        }

        Log.i(TAG, "postNotification: " + message);
        // Every numeric argument arrives as a string, and a non-numeric value makes
        // Integer.parseInt throw NumberFormatException before anything is enqueued.
        int delaySeconds = Integer.parseInt(delay);
        // The processed number becomes the Android notification id in the worker, so type "3"
        // gives an id from 3000 to 3019.
        int typeNumber = processType(Integer.parseInt(type));
        boolean repeatNotif = Boolean.parseBoolean(repeat);
        // The interval arrives in seconds, so "3600" becomes 3,600,000 milliseconds.
        int intervalMilliSeconds = Integer.parseInt(interval) * 1000;

        // Built from the raw type string so that cancelNotification and isNotificationScheduled
        // can find the same work by type.
        String workTag = "actionName_" + type;

        Data.Builder builder = new Data.Builder();
        builder.putString("workTag", workTag);
        // There are two type keys: "type" carries the randomised id, and "notification_type"
        // carries the caller's raw type, which the worker puts on the tap intent and in its
        // history record.
        builder.putString("type", "" + typeNumber);
        builder.putString("notification_type", type);
        builder.putString("title", title);
        builder.putString("message", message);
        builder.putString("priority", priority);
        builder.putBoolean("repeatNotif", repeatNotif);
        builder.putInt("interval", intervalMilliSeconds);
        builder.putString("origin", "local");
        if (gameData != null)
            builder.putString("gameData", gameData);
        if (settings != null)
            builder.putString("settings", settings);
        Data myData = builder.build();
        // Work repeats only when a repeat is asked for and the interval is positive, so "true"
        // with interval "0" still gives one-shot work.
        if (repeatNotif && intervalMilliSeconds > 0) {
            // WorkManager raises periods below its fifteen-minute minimum to that minimum, so
            // shorter intervals fire less often than requested.
            PeriodicWorkRequest.Builder periodicBuilder = new PeriodicWorkRequest.Builder(NotificationWorker.class, intervalMilliSeconds, TimeUnit.MILLISECONDS)
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setInputData(myData)
                    .addTag(workTag);

            // The optional caller tag sits beside the type tag, which lets isNotificationScheduled
            // tell apart several schedules of one type.
            if (tag != null && !tag.isEmpty()) {
                periodicBuilder.addTag(tag);
            }

            PeriodicWorkRequest periodicRequest = periodicBuilder.build();

            // Plain enqueue does not replace earlier work under the same tags, so posting one type
            // twice leaves both requests scheduled until they are cancelled.
            WorkManager.getInstance().enqueue(periodicRequest);
            Log.i(TAG, "periodicRequest: " + workTag + "d:" + delaySeconds + " i:" + intervalMilliSeconds);
        } else {
            OneTimeWorkRequest.Builder oneTimeBuilder = new OneTimeWorkRequest.Builder(NotificationWorker.class)
                    .setInitialDelay(delaySeconds, TimeUnit.SECONDS)
                    .setInputData(myData)
                    .addTag(workTag);

            if (tag != null && !tag.isEmpty()) {
                oneTimeBuilder.addTag(tag);
            }

            OneTimeWorkRequest notificationWork = oneTimeBuilder.build();

            WorkManager.getInstance().enqueue(notificationWork);
            Log.i(TAG, "notificationWork: " + workTag + "d:" + delaySeconds);
        }
    }

    private int processType(int type) {
        // Adds 0 to 19 to type*1000 so that two notifications of one type usually get distinct ids
        // and do not replace each other in the tray; type 7 yields an id from 7000 to 7019.
        return (type * 1000 + (int) (Math.random() * 20));
    }

    public void cancelNotification(String type) {
        String workTag = "actionName_" + type;
        Log.i(TAG, "cancel " + workTag);
        // Cancels every pending or periodic request of this type, whatever extra tag it was given.
        WorkManager.getInstance().cancelAllWorkByTag(workTag);
    }

    /**
     * Sets both the in-process flag and the preference. Work already enqueued stays queued, but
     * the worker reads the preference and posts nothing while it is false.
     */
    public void disableNotifications() {
        notificationsEnabled = false;
        Log.i(TAG, "Disabling all notifications");
        NotificationManager notificationManager = (NotificationManager) theContext.getSystemService(Context.NOTIFICATION_SERVICE);
        SharedPreferences.Editor editor = theContext.getSharedPreferences(theContext.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFICATIONS_ENABLED_PREF, false);
        // commit() writes synchronously, so the preference is stored before this returns and a
        // worker that starts right after sees it.
        editor.commit();
        Log.i(TAG, "Finished disabling all notifications");
    }

    public void enableNotifications() {
        notificationsEnabled = true;
        SharedPreferences.Editor editor = theContext.getSharedPreferences(theContext.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putBoolean(NOTIFICATIONS_ENABLED_PREF, true);
        editor.commit();
        Log.i(TAG, "Enabling all notifications");
    }

    public boolean areNotificationsEnabled() {
        // From Android 8 a user can mute single channels, so any channel at IMPORTANCE_NONE counts
        // as disabled; when no channels have been created yet, the app-wide switch alone decides.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) theContext.getSystemService(Context.NOTIFICATION_SERVICE);
            if (!notificationManager.areNotificationsEnabled()) {
                return false;
            }
            List<NotificationChannel> channels = notificationManager.getNotificationChannels();
            for (NotificationChannel channel : channels) {
                if (channel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return false;
                }
            }
            return true;
        } else {
            return NotificationManagerCompat.from(theContext).areNotificationsEnabled();
        }
    }

    public boolean isNotificationScheduled(String notificationType, String tag) {
        String workTag = "actionName_" + notificationType;
        Log.i(TAG, "Checking scheduled notification. workTag: " + workTag + ", tag: " + tag);
        try {
            // get() blocks the calling thread until WorkManager answers; any failure, including
            // interruption, is logged and reported as not scheduled.
            List<WorkInfo> infos = WorkManager.getInstance().getWorkInfosByTag(workTag).get();
            for (WorkInfo info : infos) {
                WorkInfo.State state = info.getState();
                Log.i(TAG, "Found workInfo. state: " + state + ", tags: " + info.getTags());
                // Only states that can still lead to a notification count. Succeeded, failed and
                // cancelled work is ignored, while periodic work counts because it returns to
                // ENQUEUED between runs.
                boolean isEnqueued = state == WorkInfo.State.ENQUEUED || state == WorkInfo.State.BLOCKED || state == WorkInfo.State.RUNNING;
                // Both tags must match: the type tag through the query, and the caller tag through
                // this check.
                if (isEnqueued && info.getTags().contains(tag)) {
                    Log.i(TAG, "Scheduled notification found for tag: " + tag);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to check scheduled notification", e);
        }
        Log.i(TAG, "No scheduled notification found for tag: " + tag);
        return false;
    }

    public void openDeviceSettings() {
        Intent intent;
        // Android 8 and up has a page just for the app's notification settings; older versions
        // open the general app details page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, theContext.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", theContext.getPackageName(), null));
        }

        // Launched from the Unity Activity stored by the base class in onCreate.
        unityActivity.startActivity(intent);
    }

    /**
     * Read by NotificationWorker in the same process so that it does not post while the game is
     * visible.
     */
    public static boolean isAppInForeground() {
        return isInForeground;
    }

    static private boolean isInForeground = false;

    @Override
    public void onDestroy() {
        isInForeground = false;
        Log.i(TAG, "isInForeground: " + isInForeground);
    }

    @Override
    public void onStart() {
        isInForeground = true;
        Log.i(TAG, "isInForeground: " + isInForeground);
    }

    @Override
    public void onStop() {
        isInForeground = false;
        Log.i(TAG, "isInForeground: " + isInForeground);
    }

    @Override
    public void onPause() {
        isInForeground = false;
        Log.i(TAG, "isInForeground: " + isInForeground);
    }

    @Override
    public void onResume() {
        isInForeground = true;
        Log.i(TAG, "isInForeground: " + isInForeground);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Losing focus, for example to a system dialog, counts as background, and regaining it
        // counts as foreground, whatever the other callbacks last set.
        isInForeground = hasFocus;
        Log.i(TAG, "isInForeground: " + isInForeground);
    }

    private void setTheContext(Context theContext) {
        this.theContext = theContext;
    }

    private Context theContext;
}
