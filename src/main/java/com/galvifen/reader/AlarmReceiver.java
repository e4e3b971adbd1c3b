/*
 * Posts a review reminder each time the alarm broadcast arrives. It makes sure the notification
 * channel exists, then shows a notification that opens the splash screen and is removed when
 * tapped.
 */
package com.galvifen.reader;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvifen.en.R;
import com.galvifen.en.SplashScreenActivity;

/**
 * Receives the 12-hour alarm that ReaderActivity arms and reminds the user to review the words;
 * tapping the reminder opens the app.
 */
public class AlarmReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "review";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists does not duplicate it, so this can run on every
        // broadcast.
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "复习提醒", NotificationManager.IMPORTANCE_DEFAULT));
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent; FLAG_IMMUTABLE is
        // required for pending intents on recent Android versions.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, SplashScreenActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText("该复习单词了")
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
        // The fixed id 1 makes a new reminder replace an unread one instead of stacking.
        nm.notify(1, n);
    }
}
