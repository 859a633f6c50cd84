/*
 * Turns incoming Firebase data messages into local Android notifications and keeps the messaging
 * token registered. When a message with a non-empty data map arrives, onMessageReceived hands the
 * map to makeNotification. makeNotification picks the channel, sound and texts by the "type"
 * value, creates or refreshes the matching high-importance channel, and posts a notification that
 * opens DeviceInfoActivity with the device ID and alert values as extras. onNewToken stores each
 * new token through SharedPrefManager and registers it with the Pinpoint notification client held
 * on TLOGApp. Messages whose type matches none of the five known constants are dropped without a
 * notification.
 */
package com.peldaren.tlog.Firebase;

import static com.peldaren.tlog.Helpers.Constants.BATTERY_FULL_NOTIFICATION;
import static com.peldaren.tlog.Helpers.Constants.CLEANING_NOTIFICATION;
import static com.peldaren.tlog.Helpers.Constants.LOW_BATTERY_NOTIFICATION;
import static com.peldaren.tlog.Helpers.Constants.SETTINGS_SYNCED;
import static com.peldaren.tlog.Helpers.Constants.TEMP_ALERT_NOTIFICATION;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.DeviceInfoActivity;
import com.peldaren.tlog.Main.TLOGApp;
import com.peldaren.tlog.R;

import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            makeNotification(remoteMessage.getData());
        }
    }

    @Override
    public void onNewToken(String token) {
        // The token is written to preferences before the Pinpoint registration, so it is kept
        // locally even if the next call throws.
        SharedPrefManager.getInstance(getApplicationContext()).setFirebaseDeviceToken(token);
        TLOGApp.pinpointManager.getNotificationClient().registerDeviceToken(token);
        super.onNewToken(token);
    }


    /**
     * Expects the map to hold "type" and "tlogdeviceID", plus "deviceName" and, for two of the
     * types, "temp" or "lowBatteryPercentage"; the per-type values are both shown in the texts and
     * passed on to DeviceInfoActivity.
     */
    public void makeNotification(Map<String, String> notif) {
        String channelId;
        String channelName;
        String channelDesc;
        // These "null" defaults never reach the builder, because every case that gets past the
        // switch overwrites both texts and the default case returns.
        String notificationTitle = "null";
        String notificationBig = "null";
        Uri soundUri = null;
        String detectedTemp = "";
        String lowBattery = "";
        // The notification ID is the last five digits of the epoch-millisecond time, so it lies
        // between 0 and 99999; a time of 1234567890123 gives the substring "90123" and so the ID
        // 90123. Two messages in the same millisecond, or exactly 100 seconds apart, get the same
        // ID and the later notification replaces the earlier one.
        Date now = new Date();
        // notification id taken from the last 5 digits of the current time
        int notificationId = Integer.valueOf(String.valueOf(now.getTime()).substring(String.valueOf(now.getTime()).length() - 5));

        // get data from the notification
        String deviceName;
        // Map.get returns null for an absent key, and a switch on a null String throws
        // NullPointerException, so a message without "type" ends here with an exception.
        String notifType = notif.get("type");
        String deviceID = notif.get("tlogdeviceID");

        // Each case sets the channel, its sound and both texts; the channel IDs come from string
        // resources, giving one Android channel per message type.
        switch (notifType) {
            case BATTERY_FULL_NOTIFICATION:
                channelId = getString(R.string.bat_full_notif_chan);
                channelName = "Battery Full Alert";
                channelDesc = "Battery full alert notification.";
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.battery_full_notification);
                deviceName = notif.get("deviceName");
                // With no extra arguments, String.format only returns the resource string
                // unchanged.
                notificationTitle = String.format(Locale.getDefault(), getString(R.string.battery_charging_full));
                notificationBig = String.format(Locale.getDefault(), getString(R.string.battery_charged_to_100_on_s), deviceName);
                break;

            case CLEANING_NOTIFICATION:
                channelId = getString(R.string.cleaning_notif_chan);
                channelName = "Cleaning Reminder";
                channelDesc = "Cleaning reminder notifications, frequency can be changed for each device in device settings.";
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.cleaning_notification);
                deviceName = notif.get("deviceName");
                notificationTitle = String.format(Locale.getDefault(), getString(R.string.cleaning_reminder));
                notificationBig = String.format(Locale.getDefault(), getString(R.string.perform_scheduled_cleaning_of_s), deviceName);
                break;

            case TEMP_ALERT_NOTIFICATION:
                channelId = getString(R.string.temp_alert_notif_chan);
                channelName = "Temperature Out-of-Range Alert";
                channelDesc = "When temperature out of range is detected on a device, this notification appears.";
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.temp_alert_notification);
                // The temperature is kept in an outer variable because it is also added as an
                // intent extra further down, as is the low battery value.
                detectedTemp = notif.get("temp");
                deviceName = notif.get("deviceName");
                notificationTitle = String.format(Locale.getDefault(), getString(R.string.temperature_alert_s_c), detectedTemp);
                notificationBig = String.format(Locale.getDefault(), getString(R.string.temperature_out_of_range_detected_on_s), deviceName);
                break;

            case LOW_BATTERY_NOTIFICATION:
                channelId = getString(R.string.low_bat_notif_chan);
                channelName = "Low Battery Charging Alert";
                channelDesc = "Low battery charging alert notification.";
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.low_battery_notification);
                lowBattery = notif.get("lowBatteryPercentage");
                deviceName = notif.get("deviceName");
                notificationTitle = String.format(Locale.getDefault(), getString(R.string.charging_low_alert_s), lowBattery);
                notificationBig = String.format(Locale.getDefault(), getString(R.string.battery_charging_low_detected_on_s), deviceName);
                break;
            // Settings-synced messages have their own channel but reuse the battery-full sound
            // resource.
            case SETTINGS_SYNCED:
                channelId = getString(R.string.setting_synced_channel);
                channelName = "Settings Synced Notification";
                channelDesc = "Settings Synced to the device notification.";
                soundUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + getPackageName() + "/" + R.raw.battery_full_notification);
                deviceName = notif.get("deviceName");
                notificationTitle = String.format(Locale.getDefault(), getString(R.string.settings_synced));
                notificationBig = String.format(Locale.getDefault(), getString(R.string.settings_were_successfully_synced_to_s), deviceName);
                break;
            default:
                // A type this app does not know gets no channel and no notification.
                return;
        }


        // make a notification channel
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH); //Set the importance level
        // Creating a channel whose ID already exists only updates its name and description;
        // Android keeps the sound and importance fixed when the channel was first created, so
        // changes here only reach channels not yet created on the device.
        channel.setDescription(channelDesc);
        channel.setSound(soundUri, new AudioAttributes.Builder()
                // Setting the AudioAttributes is important as it identifies the purpose of your
                // notification sound.
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .build());


        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        notificationManager.createNotificationChannel(channel);


        // show the notification
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(notificationTitle)
                .setContentText(notificationBig)
                .setAutoCancel(true);

        // show screen on pressing notify
        Intent intent = new Intent(this, DeviceInfoActivity.class);
        // DeviceInfoActivity always receives the type and device ID, and an alert value only for
        // the temperature and low battery types.
        intent.putExtra("type", notifType);
        intent.putExtra("tlogdeviceID", deviceID);
        if (notifType.equals(TEMP_ALERT_NOTIFICATION)) {
            intent.putExtra("detectedTemp", detectedTemp);
        }
        if (notifType.equals(LOW_BATTERY_NOTIFICATION)) {
            intent.putExtra("lowBatteryPercentage", lowBattery);
        }

        // The stack is built from the activity's declared parent, so pressing back from
        // DeviceInfoActivity returns into the app instead of leaving it.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);
        // Using notificationId as the request code keeps each notification's PendingIntent
        // separate; with a shared code, FLAG_UPDATE_CURRENT would replace the extras of older
        // notifications with the newest ones.
        PendingIntent pendingIntent = stackBuilder.getPendingIntent(notificationId, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);

        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(this);
        // From Android 13, posting needs the POST_NOTIFICATIONS runtime permission; without it the
        // method returns without posting, after the channel has already been created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
        }
        notificationManagerCompat.notify(notificationId, builder.build());
    }
}
