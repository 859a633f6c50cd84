/*
 * Exercises DeviceInfoActivity against AppSyncStandIn, opened from alice's device list or from
 * push-style intents. It checks readings listed newest first across paged answers, readings added
 * live through the subscription, picked date ranges (also under a non-UTC default zone while the
 * first load is still held), teardown of the subscription on destroy, the empty case, the
 * notification switch, and push alerts. Expected lists come from the backend's own records through
 * readings; shown binds every adapter position into a fresh holder to read what the screen would
 * show.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.next;
import static com.peldaren.tlog.Main.MainActivityTest.DEVICE;
import static com.peldaren.tlog.AppTestSupport.card;
import static com.peldaren.tlog.AppTestSupport.signIn;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static com.peldaren.tlog.Main.MainActivityTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.R;
import com.peldaren.tlog.stubs.AppSyncStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;

/** A device's readings screen, opened from its card or from a push. */
@RunWith(RobolectricTestRunner.class)
public class DeviceInfoActivityTest {
    private AppSyncStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
    }

    /** Taps the card at a position of alice's device list and waits for the readings. */
    static DeviceInfoActivity open(int position) {
        // Alice has three devices, so the wait holds until the third card is laid out.
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        card(main, position).findViewById(R.id.cardView).performClick();
        return loaded(next(DeviceInfoActivity.class));
    }

    private static DeviceInfoActivity loaded(DeviceInfoActivity info) {
        // The screen hides its progress animation when a load ends, so this is the signal that
        // readings are in.
        await("readings", () -> info.findViewById(R.id.deviceInfoAnimationView).getVisibility() == View.GONE);
        return info;
    }

    private static String text(DeviceInfoActivity info, int id) {
        return ((TextView) info.findViewById(id)).getText().toString();
    }

    /** The temperatures the list shows, top to bottom. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static List<String> shown(DeviceInfoActivity info) {
        RecyclerView list = info.findViewById(R.id.devicesInfoRecyclerview);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> temps = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Binding each position into a fresh holder reads all items, not only the ones a
            // laid-out list would attach; view type 0 is assumed for every row.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            temps.add(((TextView) holder.itemView.findViewById(R.id.current_temprature)).getText().toString());
        }
        return temps;
    }

    /** A logger's upload: the createTemperatureLog mutation posted to the backend over HTTP. */
    private static void upload(String deviceId, double temp) throws Exception {
        JsonObject api = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(AppSyncStandIn.CONFIG)), StandardCharsets.UTF_8))
                .getAsJsonObject().getAsJsonObject("api").getAsJsonObject("plugins").getAsJsonObject("awsAPIPlugin").getAsJsonObject("tlog");
        // NO_PROXY makes the request go straight to the endpoint, bypassing any configured proxy.
        HttpURLConnection post = (HttpURLConnection) new URL(api.get("endpoint").getAsString()).openConnection(Proxy.NO_PROXY);
        post.setDoOutput(true);
        post.setRequestProperty("x-api-key", api.get("apiKey").getAsString());
        post.setRequestProperty("Content-Type", "application/json");
        post.getOutputStream().write(("{\"query\":\"mutation CreateTemperatureLog($input: CreateTemperatureLogInput!) "
                + "{ createTemperatureLog(input: $input) { id temp tlogdeviceID createdAt updatedAt } }\","
                + "\"variables\":{\"input\":{\"temp\":" + temp + ",\"tlogdeviceID\":\"" + deviceId + "\"}}}").getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        // GraphQL can report failures inside a 200 answer, so the body is also checked for
        // "errors".
        assertFalse(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("errors"));
    }

    @Test
    public void lastWeeksReadingsNewestFirstAcrossPagesThenLiveReadingAndPickedRange() throws Exception {
        // A small scan limit makes the backend answer in several pages; with more than 20 readings
        // the screen must follow them across pages to show them all.
        backend.scanLimit = 7;
        DeviceInfoActivity info = open(0);
        // Card 0 is device "2" (cards are sorted by name); the default view covers the start of
        // the day 7 days ago to the end of today.
        List<String> expected = readings(DEVICE + "2", LocalDate.now().minusDays(7), LocalDate.now(), ZoneId.systemDefault());
        assertTrue(expected.size() > 20);
        assertEquals(expected, shown(info));
        String total = info.getString(R.string.total_readings) + ": ";
        assertEquals(total + expected.size(), text(info, R.id.totalReadingsTextView));
        assertEquals(View.GONE, info.findViewById(R.id.noLogsFoundImageView).getVisibility());

        // Uploads are sent only after the subscription is up, or the live reading could be missed.
        await("subscription", () -> ShadowLog.getLogsForTag("DeviceInfoActivity").stream().anyMatch(l -> l.msg.equals("Subscription established")));
        // A reading for another device must not show, so only "5.50" is added at the top.
        upload(DEVICE + "4", 1.25);
        upload(DEVICE + "2", 5.5);
        expected.add(0, "5.50");
        // The wait ends once the list has grown to the expected size.
        await("live reading", () -> shown(info).size() > expected.size() - 1);
        assertEquals(expected, shown(info));
        assertEquals(total + expected.size(), text(info, R.id.totalReadingsTextView));

        // Confirming the picker's default selection reloads the list, which must still hold the
        // same readings, including the live one.
        pickRange(info);
        loaded(info);
        assertEquals(expected, shown(info));
        assertEquals(total + expected.size(), text(info, R.id.totalReadingsTextView));
        assertFalse(text(info, R.id.selectedTimeTextView).isEmpty());
    }

    /** Confirms the date picker's range, shown by tapping the calendar, and returns it. */
    @SuppressWarnings("unchecked")
    private static Pair<Long, Long> pickRange(DeviceInfoActivity info) {
        info.findViewById(R.id.calenderLinearLayout).performClick();
        ShadowLooper.idleMainLooper();
        MaterialDatePicker<Pair<Long, Long>> picker = (MaterialDatePicker<Pair<Long, Long>>)
                info.getSupportFragmentManager().findFragmentByTag("MATERIAL_DATE_PICKER");
        picker.requireDialog().findViewById(com.google.android.material.R.id.confirm_button).performClick();
        // The selection is in epoch milliseconds at UTC midnight of each picked day.
        return picker.getSelection();
    }

    /** The temperatures of a device's readings from the start of one day to the end of another, newest first. */
    private List<String> readings(String deviceId, LocalDate from, LocalDate to, ZoneId zone) {
        List<JsonObject> logs = where(backend.records("TemperatureLog"), "tlogdeviceID", deviceId);
        // Keeps readings from the start of the first day up to, but not including, the start of
        // the day after the last, both in the given zone.
        logs.removeIf(r -> Instant.parse(r.get("createdAt").getAsString()).isBefore(from.atStartOfDay(zone).toInstant())
                || !Instant.parse(r.get("createdAt").getAsString()).isBefore(to.plusDays(1).atStartOfDay(zone).toInstant()));
        // Reversed string order puts the newest first, as long as every timestamp is in the same
        // format.
        logs.sort((a, b) -> b.get("createdAt").getAsString().compareTo(a.get("createdAt").getAsString()));
        List<String> temps = new ArrayList<>();
        // Two decimals with a US locale match the screen, e.g. 5.5 becomes "5.50".
        for (JsonObject r : logs) temps.add(String.format(Locale.US, "%.02f", r.get("temp").getAsDouble()));
        return temps;
    }

    @Test
    public void rangePickedBehindUtcCoversItsLocalDaysAndReplacesTheLoadUnderWay() {
        TimeZone utc = TimeZone.getDefault();
        // With a zone behind UTC, a local day starts hours after its UTC midnight; the original
        // default is restored in finally for later tests.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            backend.scanLimit = 7;
            MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
            // the first load is still under way when the range is picked
            CountDownLatch gate = new CountDownLatch(1);
            backend.held.put("listTemperatureLogs", gate);
            card(main, 0).findViewById(R.id.cardView).performClick();
            DeviceInfoActivity info = next(DeviceInfoActivity.class);
            Pair<Long, Long> range = pickRange(info);
            // Only the picked range's result may end up on screen, not the held first load.
            gate.countDown();
            loaded(info);
            // Dividing by 86,400,000 turns the UTC-midnight millis into an epoch day, e.g.
            // 86,400,000 gives 1970-01-02; those days are then taken as New York local days.
            List<String> expected = readings(DEVICE + "2", LocalDate.ofEpochDay(range.first / 86_400_000),
                    LocalDate.ofEpochDay(range.second / 86_400_000), ZoneId.of("America/New_York"));
            assertEquals(expected, shown(info));
            assertEquals(info.getString(R.string.total_readings) + ": " + expected.size(), text(info, R.id.totalReadingsTextView));
        } finally {
            TimeZone.setDefault(utc);
        }
    }

    private static int established() {
        return (int) ShadowLog.getLogsForTag("DeviceInfoActivity").stream().filter(l -> l.msg.equals("Subscription established")).count();
    }

    @Test
    public void leftScreenEndsItsLiveReadings() {
        // Baselines for subscribers and log lines let the waits below see only this screen's
        // subscription.
        int open = backend.subscribers("onCreateTemperatureLog"), established = established();
        // The screen is opened straight from a push-style intent, without the device list.
        ActivityController<DeviceInfoActivity> screen = Robolectric.buildActivity(DeviceInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class).putExtra("type", "SETTINGS_SYNCED").putExtra("tlogdeviceID", DEVICE + "2")).setup();
        await("subscription", () -> established() > established);
        assertEquals(open + 1, backend.subscribers("onCreateTemperatureLog"));
        screen.pause().stop().destroy();
        // Destroying the screen must bring the subscriber count back to its baseline.
        await("subscription ended", () -> backend.subscribers("onCreateTemperatureLog") == open);
    }

    @Test
    public void deviceWithoutReadingsShowsTheEmptyImage() {
        // The device on card 1 has no readings.
        DeviceInfoActivity info = open(1);
        assertEquals(View.VISIBLE, info.findViewById(R.id.noLogsFoundImageView).getVisibility());
        assertEquals(info.getString(R.string.total_readings) + ": 0", text(info, R.id.totalReadingsTextView));
    }

    @Test
    public void switchCancelSendsNothingAndDisableHoldsThroughASettingsSave() {
        DeviceInfoActivity info = open(0);
        CompoundButton toggle = info.findViewById(R.id.notificationStateSwitch);
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The positive button leaves the switch checked.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The negative button turns the device's notifications off in the backend.
        await("device off", () -> !where(backend.records("TLOGDevice"), "id", DEVICE + "2").get(0).get("notificationState").getAsBoolean());

        info.findViewById(R.id.settingsButton).performClick();
        DeviceSettingActivity settings = next(DeviceSettingActivity.class);
        // Saving the settings unchanged must not turn notifications back on.
        settings.findViewById(R.id.saveChangesButton).performClick();
        await("saved", () -> settings.getString(R.string.settings_updated_successfully).equals(snackbarText(settings)));
        assertFalse(where(backend.records("TLOGDevice"), "id", DEVICE + "2").get(0).get("notificationState").getAsBoolean());
        List<JsonObject> records = backend.records("NotificationsRecord");
        // One record for the one real change, so the positive choice wrote none.
        assertEquals(1, records.size());
        assertEquals("Notifications turned Off", records.get(0).get("notificationMessage").getAsString());
    }

    /**
     * Builds the intent the way a notification's content intent carries it: type, device id and
     * the reading under its extra key.
     */
    private static DeviceInfoActivity push(String type, String deviceId, String key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DeviceInfoActivity.class)
                .putExtra("type", type).putExtra("tlogdeviceID", deviceId).putExtra(key, value);
        return Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
    }

    /** The text of a view of the alert dialog shown last, once it is shown. */
    private static String alert(int id) {
        // The dialog appears only after the device is fetched, so the wait checks for a dialog
        // holding the view.
        await("alert", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(id) != null);
        View view = ShadowDialog.getLatestDialog().findViewById(id);
        return view instanceof TextView ? ((TextView) view).getText().toString() : "";
    }

    @Test
    public void pushExtrasFetchTheDeviceAndShowTheMatchingAlert() {
        DeviceInfoActivity info = push("TEMP_ALERT", DEVICE + "1", "detectedTemp", "-9.5");
        assertEquals("-9.5 °C", alert(R.id.tempTextView));
        assertEquals("Walk-in freezer", text(info, R.id.deviceNameTextView));
        push("LOW_BATTERY", DEVICE + "2", "lowBatteryPercentage", "15");
        assertEquals("15 %", alert(R.id.batteryPercentageTextView));
        // BATTERY_FULL has no reading; only the presence of the image view is checked, as the
        // helper returns an empty text for non-text views.
        push("BATTERY_FULL", DEVICE + "3", "x", null);
        alert(R.id.batteryFullImageView);
        DeviceInfoActivity unknown = push("TEMP_ALERT", "no-such-device", "detectedTemp", "1");
        // An id the backend does not know closes the screen.
        await("closed", unknown::isFinishing);
        // A failing device fetch also closes the screen.
        backend.failing.add("getTLOGDevice");
        DeviceInfoActivity failed = push("TEMP_ALERT", DEVICE + "1", "detectedTemp", "1");
        await("closed", failed::isFinishing);
        // showing the fetched device's state is no change of the user's
        assertTrue(((CompoundButton) info.findViewById(R.id.notificationStateSwitch)).isChecked());
        // No NotificationsRecord was written, so setting the switch from the fetched device
        // counted as no change.
        assertTrue(backend.records("NotificationsRecord").isEmpty());
    }
}
