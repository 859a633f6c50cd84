/*
 * Posts a simple notification on a caller-chosen channel with a caller-chosen sound and
 * importance, for code that has a Context but no Firebase message. showNotification creates or
 * refreshes the channel, builds the notification and posts it under a fixed ID. It skips posting
 * when the notification permission is missing on Android 13 and later.
 */
package com.peldaren.tlog.Helpers;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.peldaren.tlog.R;

public class PostNotification {
    Context context;

    public PostNotification(Context context) {
        this.context = context;
    }

    public void showNotification(String channelId, String notifTitle, String notifBig, Uri sound,int importance) {


        // make a notification channel
        NotificationChannel channel = new NotificationChannel(channelId, "Cleaning Reminder", importance); //Set the importance level
        channel.setDescription("Cleaning reminder notifications, frequency can be changed for each device in device settings.");
        channel.setSound(sound, new AudioAttributes.Builder()
                // Setting the AudioAttributes is important as it identifies the purpose of your
                // notification sound.
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build());


        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);


        // show the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notifTitle)
                .setContentText(notifBig)
                .setAutoCancel(true);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Every call uses ID 2, so each new notification from this class replaces the previous one
        // still on screen.
        notificationManagerCompat.notify(2, builder.build());


    }
}
