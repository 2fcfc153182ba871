/*
 * Posts and cancels a reminder notification that opens HomeActivity when tapped. The two-argument
 * method uses the fixed id NOTIFICATION_REMINDER, and the three-argument one takes the id from the
 * caller. On Android O and later it creates the reminder channel and posts through
 * Notification.Builder; older versions use NotificationCompat with default sound and vibration.
 * Posting again with the same id replaces the earlier notification, and the cancel methods remove
 * one notification by id or all of them.
 */
package com.quadalia.freescan;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.quadalia.freescan.activity.HomeActivity;

/**
 * Show status notification on notification panel
 */
public class NotificationHelper {
    private static final String TAG = "NotificationHelper";

    /**
     * Default notification id; ID_FREESCAN_REMINDER is the channel id used on O and later.
     */
    public static final int NOTIFICATION_REMINDER = 6001;
    public static final String ID_FREESCAN_REMINDER = "freescan_reminder";

    public static void showReminderNotification(final Context context, String message) {
        showReminderNotification(context, NOTIFICATION_REMINDER, message);
    }

    public static void showReminderNotification(final Context context, int notificatId, String message) {
        Log.v(TAG, "show ReminderNotification");

        Intent intentHome = new Intent(context, HomeActivity.class);
        // With CLEAR_TOP, an existing HomeActivity is brought forward and the activities above it
        // are closed, and SINGLE_TOP reuses it instead of creating a new instance.
        intentHome.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intentHome.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Every reminder uses request code 0, so FLAG_UPDATE_CURRENT updates the same
        // PendingIntent, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent notificationIntent = PendingIntent.getActivity(context, 0, intentHome, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        // Channels exist from API 26; creating one that already exists keeps the user's settings,
        // so doing this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel reminderChannel = new NotificationChannel(ID_FREESCAN_REMINDER, "Freescan Reminder",NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager mNotificationManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.createNotificationChannel(reminderChannel);
            // On O the channel id decides sound and importance; auto-cancel removes the
            // notification when it is tapped.
            Notification.Builder builder = new Notification.Builder(context)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.notification_reminder_title))
                    .setContentText(message)
                    .setChannelId(ID_FREESCAN_REMINDER)
                    .setContentIntent(notificationIntent)
                    .setAutoCancel(true);
            mNotificationManager.notify(notificatId, builder.build());
        } else {
            // Before O there are no channels, so sound and vibration are requested directly, and a
            // ticker text is set.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE)
                    .setSmallIcon(R.drawable.ic_notification)
                    .setContentTitle(context.getString(R.string.notification_reminder_title))
                    .setAutoCancel(true)
                    .setContentIntent(notificationIntent)
                    .setTicker(context.getString(R.string.notification_reminder_title))
                    .setContentText(message);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(notificatId, notificationBuilder.build());
        }
    }

    public static void cancelNotification(final Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes only the notification posted by this app under the given id.
        notificationManager.cancel(notificationId);
    }

    public static void cancelAllNotifications(final Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, including ones not shown by this class.
        notificationManager.cancelAll();
    }
}
