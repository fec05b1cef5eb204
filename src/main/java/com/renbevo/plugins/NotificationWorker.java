/*
 * Runs as WorkManager work that turns the input data enqueued by LocalNotificationsPlugin into a
 * posted Android notification and logs it. doWork first checks the shared enabled preference.
 * scheduleNotification then skips posting while the game is in the foreground. Otherwise it reads
 * the title, message, ids and an optional JSON settings string, picks an image, a style and a
 * channel, builds a tap intent that reopens the game, and posts. After each successful post,
 * addNotifData appends a JSON record to a list kept in the app's shared preferences. The settings
 * and content fields are set during a run and read by the helpers it calls.
 */
package com.renbevo.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import game.android.res.R;

public class NotificationWorker extends Worker {
    private static final String TAG = "NotificationWorker";
    /**
     * Messages longer than this many characters get the expandable big-text style.
     */
    private static final int MAX_TEXT_LENGHT = 40;

    public static final String RECEIVED_NOTIFICATIONS = "received_notifications";

    private static final String CONTENT_TXT = "text";
    private static final String CONTENT_IMG = "image";
    /**
     * Records whether the posted notification showed an image or only text; it is set during
     * scheduleNotification and copied into the history record.
     */
    private String content = CONTENT_TXT;

    private Context context;

    /**
     * High-priority notifications use one channel and the rest use another, because a channel
     * keeps one importance for all its notifications.
     */
    private static final String CHANNEL_DEFAULT = "slc_channel_01";
    private static final String CHANNEL_HIGH = "slc_channel_02";

    /**
     * Filled by loadSettings from the optional JSON string in the input. It stays null when no
     * string was given or parsing failed, and getSetting then returns defaults.
     */
    private JSONObject settings = null;

    public NotificationWorker(
            Context context,
            WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {

        Log.d(TAG, "Performing long running task in scheduled job");

        context = getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        boolean notificationsEnabled = prefs.getBoolean(LocalNotificationsPlugin.NOTIFICATIONS_ENABLED_PREF, true);
        // A missing preference counts as enabled.
        if (notificationsEnabled) {
            scheduleNotification(getInputData());
        }
        // Success is returned even when nothing was posted, so WorkManager never retries a skipped
        // or failed post; periodic work still runs again in its next period.
        return Result.success();
    }

    private void scheduleNotification(Data data) {

        if (LocalNotificationsPlugin.isAppInForeground()) {
            Log.w(TAG, "App is in foreground not showing notifications");
            return;
        }

        Log.w(TAG, "Started posting the notification");
        Context context = getApplicationContext();
        // Reset to text here; only a downloaded image or the custom style changes it later.
        content = CONTENT_TXT;

        String title = data.getString("title");
        String message = data.getString("message");
        String notifType = data.getString("notification_type") == null ? "" : data.getString("notification_type");
        String typeString = data.getString("type");

        loadSettings(data.getString("settings"));

        int identifier;

        if (typeString == null || typeString.isEmpty()) {
            // Input enqueued by LocalNotificationsPlugin always carries "type"; this random id
            // from 4000 to 4449 is for data that lacks it.
            identifier = 4000 + (int) (Math.random() * 450);
        } else {
            identifier = Integer.parseInt(typeString);
        }

        if (title == null || title.isEmpty()) {
            // An empty or missing title falls back to the game name string resource.
            title = context.getResources().getString(R.string.game_name);
        }

        boolean silentNotification = data.getBoolean("silent_notification", false);
        // With the silent flag set and no message there is nothing to show, so the run ends
        // without posting or adding a history record.
        if (message == null && silentNotification) {
            return;
        }

        String priorityString = data.getString("priority");
        // A missing priority means 1, which takes the high path; "0" or below selects the default
        // channel and priority.
        int priority = priorityString != null ? Integer.parseInt(priorityString) : 1;

        String gameData = data.getString("gameData");

        // A URL in the settings wins over one stored under the "image" key of the data.
        String imageUrl = getSetting("image_url", null);
        if (imageUrl == null && data.getString(CONTENT_IMG) != null) {
            imageUrl = data.getString(CONTENT_IMG);
        }
        Bitmap bmp = null;

        String style = getSetting("ns_style", "default");
        boolean isCustomSyle = Objects.equals(style, "custom");

        // The custom style draws its own images from files, so no download is made for it. A
        // failed download returns null, which keeps the text content and skips the big picture.
        if (imageUrl != null && !isCustomSyle) {
            bmp = getImageFromUrl(imageUrl);
            content = bmp != null ? CONTENT_IMG : CONTENT_TXT;
        }

        String CLICK_ACTION = context.getPackageName() + ".intent.Notification";
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notifBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.android_notification_icon)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.android_collect_icon))
                .setColor(context.getResources().getColor(R.color.notification_icon_background))
                .setContentText(message)
                .setSound(soundUri)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);

        notifBuilder.setAutoCancel(true);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Channels exist only from Android 8, and there the channel's importance, not
            // setPriority, decides how the notification is shown.
            String channelId = createNotificationChannel(notificationManager, priority);
            notifBuilder.setChannelId(channelId);
        }

        try {
            // Prefers the package's launch Activity. If there is none, the Unity player Activity
            // is loaded by name, and a missing class throws into the catch below, so nothing is
            // posted.
            Intent notificationIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (null == notificationIntent)
                notificationIntent = new Intent(context, Class.forName("com.unity3d.player.UnityPlayerActivity"));

            notificationIntent.setAction(CLICK_ACTION);
            notificationIntent.putExtra("notificationId", identifier);
            notificationIntent.putExtra("notification_type", notifType);
            // SINGLE_TOP together with CLEAR_TOP brings back a running game Activity instead of
            // stacking a new one on top of it.
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            if (gameData != null) {
                notificationIntent.putExtra("gameData", gameData);
            }
            // The notification id is the request code, so each id gets its own PendingIntent and
            // FLAG_UPDATE_CURRENT refreshes the extras for a reused id; FLAG_IMMUTABLE is required
            // when targeting Android 12 and up.
            PendingIntent contentIntent = PendingIntent.getActivity(context, identifier, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            notifBuilder.setContentIntent(contentIntent);

            if (priority > 0) {
                notifBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
                notifBuilder.setVibrate(new long[]{1000});
            } else {
                notifBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
            }

            // Only one style is applied, in this order: custom layout, then big picture, then big
            // text for long messages. A short plain message keeps the default look.
            if (isCustomSyle) {
                setupCustomLayout(notifBuilder);
                content = CONTENT_IMG;
            } else if (bmp != null) {
                notifBuilder.setLargeIcon(bmp);
                // Passing null to bigLargeIcon hides the large icon while the notification is
                // expanded, so the picture is not shown twice.
                notifBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bmp).bigLargeIcon((Bitmap) null)).setPriority(NotificationCompat.PRIORITY_MAX);
            } else if (message != null && message.length() > MAX_TEXT_LENGHT) {
                notifBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            }

            Notification notification = notifBuilder.build();
            // Posting with an id that is already shown replaces that notification.
            notificationManager.notify(identifier, notification);
            // Runs only after notify succeeds, so the history holds only notifications that were
            // posted.
            addNotifData(data);

        } catch (Exception e) {
            Log.w(TAG, "Exception when trying to post notification", e);
            return;
        }

        Log.w(TAG, "Finished posting the notification with id " + identifier);
    }

    /**
     * Downloads and decodes an image on the worker's background thread. It returns null on any
     * network or decode failure, or when the stream is not an image, and it always disconnects.
     */
    private Bitmap getImageFromUrl(String url) {
        Bitmap bmp = null;
        HttpURLConnection connection = null;
        try {
            URL urlConnection = new URL(url);
            connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                bmp = BitmapFactory.decodeStream(input);
            }
        } catch (Exception e) {
            Log.w(TAG, "Exception while trying to parse " + url + " as an image: " + e.toString() + " :: " + e.getStackTrace());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return bmp;
    }

    /**
     * A parse failure is logged and leaves settings unchanged.
     */
    private void loadSettings(String settingsString) {
        if (settingsString == null) {
            return;
        }

        try {
            settings = new JSONObject(settingsString);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse settings", e);
        }
    }

    private String getSetting(String key, String defaultValue) {
        try {
            // JSONObject.getString coerces non-string values, so a numeric setting comes back in
            // its text form.
            return settings != null && settings.has(key) ? settings.getString(key) : defaultValue;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to parse settings", e);
        }
        return defaultValue;
    }

    /**
     * Builds the custom collapsed and expanded views from image files whose paths come from the
     * settings ns_custom_img_s and ns_custom_img_l. Each view is set only when its file exists, so
     * with neither file present the standard layout stays. It uses the context field set in
     * doWork.
     */
    private void setupCustomLayout(NotificationCompat.Builder notifBuilder) {
        if (getSetting("ns_custom_img_s", null)!= null){
            File imgFile = new File(getSetting("ns_custom_img_s", null));
            Log.w(TAG, "Image path: " + getSetting("ns_custom_img_s", null) + " exists: " + imgFile.exists());

            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                RemoteViews notificationLayout = new RemoteViews(context.getPackageName(), R.layout.notification_collapsed);
                notificationLayout.setImageViewBitmap(R.id.custom_img, myBitmap);

                notifBuilder.setCustomContentView(notificationLayout);
            }
        }


        if (getSetting("ns_custom_img_l", null)!= null) {
            File imgFile = new File(getSetting("ns_custom_img_l", null));
            Log.w(TAG, "Image path: " + getSetting("ns_custom_img_l", null) + " exists: " + imgFile.exists());
            if (imgFile.exists()) {
                Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                RemoteViews notificationLayoutExpanded = new RemoteViews(context.getPackageName(), R.layout.notification_expanded);
                notificationLayoutExpanded.setImageViewBitmap(R.id.custom_img, myBitmap);

                notifBuilder.setCustomBigContentView(notificationLayoutExpanded);
            }
        }

        // From Android 12 the decorated style is applied so that the custom views sit inside the
        // standard system header.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            NotificationCompat.DecoratedCustomViewStyle style = new NotificationCompat.DecoratedCustomViewStyle();
            notifBuilder.setStyle(style);
        }
    }

    private String createNotificationChannel(NotificationManager notificationManager, int priority) {
        // There are only two ids: a priority above zero maps to the high channel named "Alarms",
        // and anything else maps to "Default".
        final String SLC_CHANNEL_ID = priority > 0 ? CHANNEL_HIGH : CHANNEL_DEFAULT;
        String name = priority > 0 ? "Alarms" : "Default";
        int importance = priority > 0 ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_DEFAULT;

        NotificationChannel slcChannel = new NotificationChannel(SLC_CHANNEL_ID, name, importance);

        // Creating a channel that already exists does not reset the importance the user may have
        // chosen, so this can run on every post.
        notificationManager.createNotificationChannel(slcChannel);

        return SLC_CHANNEL_ID;
    }

    /**
     * Appends one record per posted notification to a JSON array string stored under
     * RECEIVED_NOTIFICATIONS in the app's preferences, starting from an empty array when none is
     * stored.
     */
    private void addNotifData(Data data) {

        try {
            Context context = getApplicationContext();
            SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // Workers may run at once on WorkManager's executor: one read-modify-write at a time.
            synchronized (NotificationWorker.class) {
                String definedJSON = prefs.getString(RECEIVED_NOTIFICATIONS, "[]");
                JSONArray logs = new JSONArray(definedJSON);

                JSONObject trnDetailsJSON = EncodeNotification(data);
                logs.put(trnDetailsJSON);

                SharedPreferences.Editor editor = prefs.edit();
                editor.putString(RECEIVED_NOTIFICATIONS, logs.toString());
                // commit() writes before the lock is released, so the next worker to take the lock
                // reads this entry.
                editor.commit();
            }

        } catch (JSONException e) {
            Log.e(TAG, "Failed to convert TransactionDetails", e);
        }
    }

    /**
     * Copies the display fields from the input, plus the content kind and the post time in epoch
     * milliseconds as a string. org.json drops keys whose value is null, so a record without
     * gameData simply lacks that key. Returns null if encoding fails.
     */
    private JSONObject EncodeNotification(Data data) {
        try {
            JSONObject trnDetails = new JSONObject();
            trnDetails.put("title", data.getString("title"));
            trnDetails.put("message", data.getString("message"));
            // The caller's raw type, not the randomised id.
            trnDetails.put("type", data.getString("notification_type"));
            trnDetails.put("gameData", data.getString("gameData"));
            trnDetails.put("origin", data.getString("origin"));

            trnDetails.put("content", content);
            trnDetails.put("dateTime", String.valueOf(System.currentTimeMillis()));

            return trnDetails;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to convert TransactionDetails", e);
            return null;
        }
    }
}
