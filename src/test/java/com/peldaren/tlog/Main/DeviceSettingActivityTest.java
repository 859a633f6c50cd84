/*
 * Drives DeviceSettingActivity as it is reached from DeviceInfoActivity: the info screen of the
 * first card is opened, its settings button is clicked, and the started screen is picked up with
 * next. save types the three text fields, presses save, reads the snackbar and lets the bar time
 * out before the next attempt. The test checks the prefilled form, a table of refused inputs plus
 * a spinner conflict and an offline attempt that leave the stored record untouched, then a real
 * save. It ends by checking the result that closes both screens. fridge reads the device's current
 * record from the backend.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.next;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static com.peldaren.tlog.AppTestSupport.type;
import static com.peldaren.tlog.Main.MainActivityTest.DEVICE;
import static com.peldaren.tlog.Main.MainActivityTest.where;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.R;
import com.peldaren.tlog.stubs.AppSyncStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;

import java.time.Duration;

/** The settings of a device, opened from its readings screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSettingActivityTest {
    private AppSyncStandIn backend;
    private DeviceSettingActivity settings;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
    }

    private JsonObject fridge() {
        // Looked up afresh on every call, so each comparison sees what the backend holds at that
        // moment; get(0) throws if no record has that id.
        return where(backend.records("TLOGDevice"), "id", DEVICE + "2").get(0);
    }

    private String text(int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    private Spinner spinner(int id) {
        return settings.findViewById(id);
    }

    /**
     * Returns the shown text instead of asserting it, so the table loop can compare each case with
     * its own expected message.
     */
    private String save(String min, String max, String cleaningDays) {
        type(settings, R.id.minTempEditText, min);
        type(settings, R.id.maxTempEditText, max);
        type(settings, R.id.cleaningReminderEditText, cleaningDays);
        settings.findViewById(R.id.saveChangesButton).performClick();
        String shown = snackbarText(settings);
        // Let the bar time out: a bar queued behind a showing one is only weakly held until shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return shown;
    }

    @Test
    public void prefilledFormRefusesEachBadValueThenSavesAndClosesBothScreens() {
        DeviceInfoActivity info = DeviceInfoActivityTest.open(0);
        info.findViewById(R.id.settingsButton).performClick();
        // The intent is only peeked, so next can still take the started settings screen; it is
        // kept to hand the result back to the info screen at the end.
        Intent request = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        settings = next(DeviceSettingActivity.class);
        assertEquals("0", text(R.id.minTempEditText));
        assertEquals("8", text(R.id.maxTempEditText));
        assertEquals("14", text(R.id.cleaningReminderEditText));
        assertEquals(settings.getString(R.string._12_hr_s), spinner(R.id.serverUpdateSpinner).getSelectedItem());
        assertEquals(settings.getString(R.string._6_hr_s), spinner(R.id.checkTempSpinner).getSelectedItem());
        CompoundButton cleaning = settings.findViewById(R.id.cleaningEnabledSwitch);
        CompoundButton newLog = settings.findViewById(R.id.newLogOnTempAlertSwitch);
        assertTrue(cleaning.isChecked());
        assertFalse(newLog.isChecked());

        JsonObject before = fridge();
        // Each row is min, max, cleaning days and the expected message; for example "8", "8" is
        // refused with invalid_temperature_limits, so the minimum must be strictly below the
        // maximum, while "0" and "29" days fall outside the allowed 1 to 28.
        Object[][] refused = { // no two neighbours share a message, so each one is new
                {"", "8", "14", R.string.please_enter_minimum_temp},
                {"0", "", "14", R.string.please_enter_maximum_temp},
                {"0", "8", "", R.string.please_enter_cleaning_reminder_time},
                {"-31", "8", "14", R.string.tem_lim_str},
                {"8", "8", "14", R.string.invalid_temperature_limits},
                {"0", "31", "14", R.string.tem_lim_str},
                {"0", "8", "0", R.string.cleaning_reminder_time_limits_are_between_1_and_28_days},
                {"2.5", "8", "14", R.string.kindly_enter_valid_numbers},
                {"0", "8", "29", R.string.cleaning_reminder_time_limits_are_between_1_and_28_days},
        };
        for (Object[] c : refused)
            assertEquals(settings.getString((Integer) c[3]), save((String) c[0], (String) c[1], (String) c[2]));
        // All three text fields are valid here, so only this spinner pairing causes the refusal
        // with chk_tmp_mst_lss_srv_up.
        spinner(R.id.serverUpdateSpinner).setSelection(0);
        spinner(R.id.checkTempSpinner).setSelection(3);
        assertEquals(settings.getString(R.string.chk_tmp_mst_lss_srv_up), save("0", "8", "14"));
        ShadowConnectivityManager network = shadowOf(settings.getSystemService(ConnectivityManager.class));
        // The current network info is saved so it can be restored once the offline attempt has
        // been refused.
        NetworkInfo online = settings.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        assertEquals(settings.getString(R.string.no_internet_connection), save("1", "7", "10"));
        network.setActiveNetworkInfo(online);
        // The record still equals the snapshot taken before the table, so none of the eleven
        // refused attempts wrote anything.
        assertEquals(before, fridge());

        spinner(R.id.serverUpdateSpinner).setSelection(2);
        spinner(R.id.checkTempSpinner).setSelection(0);
        // Both switches start on and off respectively, so one click each flips them to the
        // opposite stored values asserted below.
        cleaning.performClick();
        newLog.performClick();
        type(settings, R.id.minTempEditText, "1");
        type(settings, R.id.maxTempEditText, "7");
        type(settings, R.id.cleaningReminderEditText, "10");
        settings.findViewById(R.id.saveChangesButton).performClick();
        // The save completes asynchronously, so the test polls for the success snackbar instead of
        // reading it once.
        await("saved", () -> settings.getString(R.string.settings_updated_successfully).equals(snackbarText(settings)));
        JsonObject after = fridge();
        assertEquals(1, after.get("minTemp").getAsInt());
        assertEquals(7, after.get("maxTemp").getAsInt());
        // Server-update index 2 is stored as 24 and check-temp index 0 as 1, showing that the
        // spinners save their mapped values, not their positions.
        assertEquals(24, after.get("serverUpdateTime").getAsInt());
        assertEquals(1, after.get("checkTempTime").getAsInt());
        assertEquals(10, after.get("cleaningTimeFrame").getAsInt());
        assertFalse(after.get("cleaningEnabled").getAsBoolean());
        assertTrue(after.get("newLogOnTempAlert").getAsBoolean());
        // deviceName is not on the form, so it must come through the save unchanged.
        assertEquals(before.get("deviceName"), after.get("deviceName"));

        assertFalse(settings.isFinishing());
        // The screen does not close at once on success; it is finishing only after 800 ms of
        // main-looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(settings.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        Intent result = shadowOf(settings).getResultIntent();
        assertEquals(999, result.getIntExtra("code", -1));
        assertFalse(info.isFinishing());
        // Robolectric does not route results between activities, so the result with code 999 is
        // delivered by hand, and only then does the info screen finish too.
        shadowOf(info).receiveResult(request, Activity.RESULT_OK, result);
        assertTrue(info.isFinishing());
        // Lets the remaining snackbar time run out before the test ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
    }
}
