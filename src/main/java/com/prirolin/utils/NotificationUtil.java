/*
 * Posts one notification on the "deals" channel under a fixed id, so each call replaces any
 * notification of this app still showing under that id.
 */
package com.prirolin.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.prirolin.R;
import com.prirolin.activity.AppStart;

/**
 * Posts the app's notification; a tap opens the app.
 */
public class NotificationUtil {

    public static final String CHANNEL_ID = "deals";
    public static final int NOTIFICATION_ID = 1;
    private static NotificationUtil notificationUtil;

    public static NotificationUtil getInstance() {
        if (notificationUtil == null) {
            notificationUtil = new NotificationUtil();
        }
        return notificationUtil;
    }

    public void initNotification(Context context, String title, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist from Android O on; creating one with an id that already exists does not
        // make a second channel, and the channel is named after this call's title.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, title,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        // NEW_TASK lets the activity start from a context that is not an Activity, such as a
        // receiver.
        Intent intent = new Intent(context, AppStart.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 0 and FLAG_UPDATE_CURRENT, every call yields the same PendingIntent,
        // updated in place rather than added.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
