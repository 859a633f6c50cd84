/*
 * Drives MyFirebaseMessagingService with RECEIVE intents shaped like Firebase data messages, then
 * reads what NotificationManager holds through Robolectric's shadows. Each test starts from
 * freshApp, but the static message counter keeps rising across tests, so no delivery repeats an id
 * the service has seen. The tests cover, for each message type, the channel, title, text, sound
 * and back stack of the posted notification; the denied-permission case; and storing a new token.
 */
package com.peldaren.tlog.Firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.Main.DeviceInfoActivity;
import com.peldaren.tlog.Main.MainActivity;
import com.peldaren.tlog.Main.TLOGApp;
import com.peldaren.tlog.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Push messages become notifications that open the device details; new tokens are kept. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private static final String DEVICE = "7b0e6d52-5a1f-4f7e-9c3a-0a1b2c3d4e01";
    private Application app;
    private NotificationManager manager;
    private MyFirebaseMessagingService service;
    private static int messageId; // the service drops ids it has seen, in any test

    @Before
    public void setUp() throws Exception {
        AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        manager = app.getSystemService(NotificationManager.class);
        service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
    }

    /** Delivers a data message as Firebase does (the RECEIVE broadcast handed to the service). */
    private void deliver(String type, String readingKey, String reading) {
        Bundle data = new Bundle();
        // Pre-increment gives "m1", "m2" and so on, so each call gets a fresh id even after
        // earlier tests.
        data.putString("google.message_id", "m" + ++messageId);
        data.putString("type", type);
        data.putString("tlogdeviceID", DEVICE);
        data.putString("deviceName", "Walk-in freezer");
        // Types without a reading pass null, so their bundle holds only the id, type, device id
        // and device name.
        if (readingKey != null) data.putString(readingKey, reading);
        // Calling handleIntent runs the library's own dispatch, so the data bundle is parsed as it
        // would be for a real push.
        service.handleIntent(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(data));
    }

    @Test
    public void eachMessageTypePostsANotificationOnItsChannelThatOpensTheDevice() {
        // Granted here, so posting is not suppressed; the next test covers the denied case.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // type, reading field (push payload, then intent extra), reading, channel, title, text, sound
        Object[][] cases = {
                {"TEMP_ALERT", "temp", "detectedTemp", "-9.5", R.string.temp_alert_notif_chan,
                        app.getString(R.string.temperature_alert_s_c, "-9.5"),
                        app.getString(R.string.temperature_out_of_range_detected_on_s, "Walk-in freezer"), "temp_alert_notification"},
                {"LOW_BATTERY", "lowBatteryPercentage", "lowBatteryPercentage", "15", R.string.low_bat_notif_chan,
                        app.getString(R.string.charging_low_alert_s, "15"),
                        app.getString(R.string.battery_charging_low_detected_on_s, "Walk-in freezer"), "low_battery_notification"},
                {"BATTERY_FULL", null, null, null, R.string.bat_full_notif_chan, app.getString(R.string.battery_charging_full),
                        app.getString(R.string.battery_charged_to_100_on_s, "Walk-in freezer"), "battery_full_notification"},
                {"CLEANING", null, null, null, R.string.cleaning_notif_chan, app.getString(R.string.cleaning_reminder),
                        app.getString(R.string.perform_scheduled_cleaning_of_s, "Walk-in freezer"), "cleaning_notification"},
                {"SETTINGS_SYNCED", null, null, null, R.string.setting_synced_channel, app.getString(R.string.settings_synced),
                        app.getString(R.string.settings_were_successfully_synced_to_s, "Walk-in freezer"), "battery_full_notification"},
        };
        for (Object[] c : cases) {
            String type = (String) c[0];
            // The reading goes in under the push payload key (c[1]), e.g. "temp" for TEMP_ALERT,
            // while the intent is later checked under c[2], "detectedTemp".
            deliver(type, (String) c[1], (String) c[3]);
            String channelId = app.getString((Integer) c[4]);
            // Notifications from earlier rows stay posted, so the one for this type is picked by
            // its channel id rather than by posting order.
            Notification n = shadowOf(manager).getAllNotifications().stream()
                    .filter(x -> x.getChannelId().equals(channelId)).findFirst().orElse(null);
            assertNotNull(type, n);
            assertEquals(type, c[5], n.extras.getString(Notification.EXTRA_TITLE));
            assertEquals(type, c[6], n.extras.getString(Notification.EXTRA_TEXT));

            Uri sound = manager.getNotificationChannel(channelId).getSound();
            // The channel sound is an android.resource URI of the app package whose last segment
            // is a numeric resource id; it is resolved back to type and name, e.g.
            // "raw/temp_alert_notification".
            assertEquals(type, "android.resource://com.peldaren.tlog", sound.getScheme() + "://" + sound.getAuthority());
            int soundId = Integer.parseInt(sound.getLastPathSegment());
            assertEquals(type, "raw/" + c[7], app.getResources().getResourceTypeName(soundId) + "/"
                    + app.getResources().getResourceEntryName(soundId));

            // The content intent carries a back stack of two: MainActivity under
            // DeviceInfoActivity, so leaving the details returns to the device list.
            Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
            assertEquals(type, 2, stack.length);
            assertEquals(type, MainActivity.class.getName(), stack[0].getComponent().getClassName());
            Intent open = stack[1];
            assertEquals(type, DeviceInfoActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(type, type, open.getStringExtra("type"));
            assertEquals(type, DEVICE, open.getStringExtra("tlogdeviceID"));
            // Type and device id are always present, plus the reading when the type has one:
            // TEMP_ALERT has 3 extras, BATTERY_FULL has 2.
            assertEquals(type, c[2] == null ? 2 : 3, open.getExtras().size());
            if (c[2] != null) assertEquals(type, c[3], open.getStringExtra((String) c[2]));
        }
    }

    @Test
    public void withoutNotificationPermissionNothingIsPosted() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        deliver("TEMP_ALERT", "temp", "-9.5");
        // With the permission denied, no notification is posted at all.
        assertEquals(0, shadowOf(manager).size());
        // The channel is still created, so channel setup does not depend on the permission.
        assertNotNull(manager.getNotificationChannel(app.getString(R.string.temp_alert_notif_chan)));
    }

    @Test
    public void newTokenIsStoredAndHandedToPinpoint() {
        // The token is expected both in the app's shared preferences and in Pinpoint's
        // notification client.
        service.onNewToken("tok");
        assertEquals("tok", SharedPrefManager.getInstance(app).getFirebaseDeviceToken());
        assertEquals("tok", TLOGApp.pinpointManager.getNotificationClient().getDeviceToken());
    }
}
