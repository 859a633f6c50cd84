/*
 * Follows a logger from the Bluetooth scan to its backend record and settings message, across
 * LoginActivity, MainActivity, ConnectDeviceActivity and AddDeviceActivity. AppSyncStandIn plays
 * the backend and LoggerStandIn the Bluetooth peer. setUp registers a real SerialService binder so
 * AddDeviceActivity's bindService reaches it. The other tests open AddDeviceActivity directly
 * through addScreen to check form validation, backend refusal and an unreachable logger, and check
 * that a scan's timer restarts after the screen is paused and resumed.
 */
package com.peldaren.tlog.Main;

import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.next;
import static com.peldaren.tlog.AppTestSupport.snackbarGone;
import static com.peldaren.tlog.AppTestSupport.snackbarText;
import static com.peldaren.tlog.AppTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.BLE.SerialService;
import com.peldaren.tlog.R;
import com.peldaren.tlog.UserAuthentication.Login.LoginActivity;
import com.peldaren.tlog.stubs.AppSyncStandIn;
import com.peldaren.tlog.stubs.LoggerStandIn;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Scanning for loggers, then adding one over the BLE serial link. */
@RunWith(RobolectricTestRunner.class)
public class AddLoggerTest {
    private static final String NAME = "Frigosicuro Device 1A:2B:3C", ADDRESS = "C4:4F:33:1A:2B:3C";
    private AppSyncStandIn backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
        app = RuntimeEnvironment.getApplication();
        // AddDeviceActivity's bindService gets the real SerialService
        SerialService service = Robolectric.buildService(SerialService.class).create().get();
        // The service is created once per test, so every bind to the SerialService component
        // during that test gets this same binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SerialService.class), service.onBind(null));
    }

    /** The texts of the views with this id under root, in layout order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // The cast assumes that each view carrying the id is a TextView.
        if (root.getId() == id) found.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return found;
    }

    /** AddDeviceActivity's connect waits 1 s for the bound service. */
    private static void connectAfterDelay() {
        // Advancing the paused main looper's clock by 1 s runs the delayed connect, which needs a
        // LoggerStandIn to exist already.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void submit(Activity add, String min, String max, String days, String name) {
        type(add, R.id.minTempEditText, min);
        type(add, R.id.maxTempEditText, max);
        type(add, R.id.cleaningReminderEditText, days);
        type(add, R.id.deviceNameEditText, name);
        add.findViewById(R.id.addDeviceButton).performClick();
    }

    @Test
    public void scannedLoggerIsAddedToBackendLoggerAndDeviceList() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.emailEditText, "alice@example.com");
        type(login, R.id.passwordEditText, "Passw0rd!");
        login.findViewById(R.id.loginButton).performClick();
        // Unlike signIn, the ActivityController is kept so the device list can be paused now and
        // resumed at the end.
        await("MainActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        main.get().findViewById(R.id.addDevicesButton).performClick();
        // Paused as when another screen covers it; the new device only has to appear after it is
        // resumed.
        main.pause();
        ConnectDeviceActivity connect = next(ConnectDeviceActivity.class);

        // Permissions asked, Bluetooth turned on, only loggers listed, each once
        assertEquals(Arrays.asList(BLUETOOTH_SCAN, BLUETOOTH_CONNECT),
                Arrays.asList(shadowOf(connect).getLastRequestedPermission().requestedPermissions));
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        View scan = connect.findViewById(R.id.scanButton);
        scan.performClick();
        // With the adapter off, the first scan click asks to enable Bluetooth instead of scanning.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(app).getNextStartedActivity().getAction());
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        LoggerStandIn logger = new LoggerStandIn(NAME, ADDRESS);
        scan.performClick();
        // The button stays disabled while a scan runs.
        assertFalse(scan.isEnabled());
        // The logger advertises twice, another device is not a logger, and a lowercase
        // "frigosicuro" name still is one; the list must show each logger once, in order of first
        // sighting.
        logger.advertise();
        LoggerStandIn.advertise("Kitchen speaker", "11:22:33:44:55:66");
        LoggerStandIn.advertise("frigosicuro 9F:00:01", "C4:4F:33:9F:00:01");
        logger.advertise();
        ShadowLooper.idleMainLooper();
        View list = connect.findViewById(R.id.availableDevicesRecyclerView);
        assertEquals(Arrays.asList(NAME, "frigosicuro 9F:00:01"), texts(list, R.id.device_name));
        assertEquals(Arrays.asList(ADDRESS, "C4:4F:33:9F:00:01"), texts(list, R.id.textView));
        ((ViewGroup) list).getChildAt(0).performClick();
        AddDeviceActivity add = next(AddDeviceActivity.class);
        assertEquals(NAME, add.getIntent().getStringExtra(AddDeviceActivity.EXTRA_NAME));
        assertEquals(ADDRESS, add.getIntent().getStringExtra(AddDeviceActivity.EXTRA_ID));

        // Device created, its settings sent over BLE, the logger's sett_sync closes both screens
        connectAfterDelay();
        submit(add, "2", "8", "7", "Back fridge");
        // The device is created through Amplify on other threads before the settings are written,
        // so this wait is needed.
        await("the settings at the logger", () -> !logger.received.isEmpty());
        JsonObject device = backend.records("TLOGDevice").stream()
                .filter(d -> d.get("deviceName").getAsString().equals("Back fridge")).findFirst().get();
        assertEquals("3f1c2a9e-0b7d-4c55-9a61-1d2e3f4a5b6c", device.get("owner_sub").getAsString());
        // The cleaning date is today plus the days entered: 7 days from today, as an ISO date.
        assertEquals(LocalDate.now().plusDays(7).toString(), device.get("schCleaningNotDate").getAsString());
        assertTrue(device.get("notificationState").getAsBoolean());
        assertEquals("INTERNAL", device.get("sensorType").getAsString());
        // The id in the settings message is the id the backend gave the new record; the limits
        // come from the form and the timing fields from the spinners left unchanged.
        assertEquals(new JSONObject("{'action':'dev_sett', 'id':'" + device.get("id").getAsString()
                + "', 'minTemp':2, 'maxTemp':8, 'serUpdTime':6, 'chkTemTime':1, 'sen_typ':'INTERNAL'}").toString(),
                logger.received.get(0).toString());
        // The success snackbar is up but the screen stays open until it times out.
        assertEquals(add.getString(R.string.device_added_successfully), snackbarText(add));
        assertFalse(add.isFinishing());
        snackbarGone();
        assertTrue(add.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
        Intent result = shadowOf(add).getResultIntent();
        // The result carries code 999 in the "code" extra, the same code the unreachable-logger
        // test expects.
        assertEquals(999, result.getIntExtra("code", 0));
        // Activities built separately are not linked, so the result is handed to
        // ConnectDeviceActivity by hand; it closes on receiving it.
        shadowOf(connect).receiveResult(add.getIntent(), Activity.RESULT_OK, result);
        assertTrue(connect.isFinishing());

        main.resume();
        await("the new device in the list", () ->
                texts(main.get().findViewById(R.id.devices_recyclerview), R.id.deviceNameTextView).contains("Back fridge"));
    }

    /**
     * Opens AddDeviceActivity as the scan list would, then lets the 1 s delayed connect run;
     * callers must create the LoggerStandIn first.
     */
    private AddDeviceActivity addScreen() {
        Intent intent = new Intent(app, AddDeviceActivity.class)
                .putExtra(AddDeviceActivity.EXTRA_NAME, NAME).putExtra(AddDeviceActivity.EXTRA_ID, ADDRESS);
        AddDeviceActivity add = Robolectric.buildActivity(AddDeviceActivity.class, intent).setup().get();
        connectAfterDelay();
        return add;
    }

    @Test
    public void formChecksRefuseBadSettingsBeforeAnyRequest() {
        LoggerStandIn logger = new LoggerStandIn(NAME, ADDRESS);
        AddDeviceActivity add = addScreen();
        // The record count is taken first so the end of the test can show that no row created a
        // device.
        int devices = backend.records("TLOGDevice").size();
        // Each row holds min, max, cleaning days, name and the expected message: empty fields,
        // equal limits, temperatures -31 and 31, days 0 and 29 outside 1 to 28, and a non-integer
        // 2.5.
        Object[][] cases = {
                {"", "8", "7", "Back fridge", R.string.please_enter_minimum_temp},
                {"2", "", "7", "Back fridge", R.string.please_enter_maximum_temp},
                {"2", "8", "", "Back fridge", R.string.please_enter_cleaning_reminder_time},
                {"2", "8", "7", "", R.string.please_enter_the_device_name},
                {"8", "8", "7", "Back fridge", R.string.invalid_temperature_limits},
                {"-31", "8", "7", "Back fridge", R.string.tem_lim_str},
                {"2", "8", "29", "Back fridge", R.string.cleaning_reminder_time_limits_are_between_1_and_28_days},
                {"2", "31", "7", "Back fridge", R.string.tem_lim_str},
                {"2", "8", "0", "Back fridge", R.string.cleaning_reminder_time_limits_are_between_1_and_28_days},
                {"2.5", "8", "7", "Back fridge", R.string.kindly_enter_valid_numbers},
        };
        for (Object[] c : cases) {
            submit(add, (String) c[0], (String) c[1], (String) c[2], (String) c[3]);
            // The row's contents are used as the failure message so a failing case can be
            // identified.
            assertEquals(Arrays.toString(c), add.getString((Integer) c[4]), snackbarText(add));
            // Each row's snackbar must time out before the next submit, or the next text may not
            // be found.
            snackbarGone();
        }
        ((Spinner) add.findViewById(R.id.checkTempSpinner)).setSelection(3); // 12 h, updates every 6 h
        submit(add, "2", "8", "7", "Back fridge");
        assertEquals(add.getString(R.string.chk_tmp_mst_lss_srv_up), snackbarText(add));
        snackbarGone();
        // No case reached the backend or the logger, and the form is still usable afterwards.
        assertEquals(devices, backend.records("TLOGDevice").size());
        assertTrue(logger.received.isEmpty());
        assertTrue(add.findViewById(R.id.addDeviceButton).isEnabled());
    }

    /**
     * A scan is stopped by leaving the screen, and a new scan must run its full 10 s rather than
     * end on the first scan's timer.
     */
    @Test
    public void scanStoppedAndStartedAgainRunsItsWholeTime() {
        shadowOf(app).grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT);
        shadowOf(app.getSystemService(BluetoothManager.class).getAdapter()).setEnabled(true);
        ActivityController<ConnectDeviceActivity> connect = Robolectric.buildActivity(ConnectDeviceActivity.class).setup();
        View scan = connect.get().findViewById(R.id.scanButton);
        scan.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        connect.pause().stop().restart().start().resume();
        // After the stop and resume, the first scan has ended and the button is usable again.
        assertTrue(scan.isEnabled());
        scan.performClick();
        // 12 s after the first scan began, 8 s into this one (scans last 10 s)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        // 12 s after the first scan began: had its timer survived, the button would already be
        // enabled.
        assertFalse(scan.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Now 11 s into the second scan, so its own 10 s are over.
        assertTrue(scan.isEnabled());
    }

    @Test
    public void refusedCreateEnablesTheFormAgain() {
        LoggerStandIn logger = new LoggerStandIn(NAME, ADDRESS);
        AddDeviceActivity add = addScreen();
        backend.refused.add("createTLOGDevice");
        submit(add, "2", "8", "7", "Back fridge");
        // The form is disabled at once while the request is under way.
        assertFalse(add.findViewById(R.id.addDeviceButton).isEnabled());
        await("form enabled", () -> add.findViewById(R.id.addDeviceButton).isEnabled());
        assertEquals(View.GONE, add.findViewById(R.id.animationView).getVisibility());
        assertTrue(add.findViewById(R.id.deviceNameEditText).isEnabled());
        // After the refusal the animation is hidden, the fields are usable again and nothing went
        // to the logger.
        assertTrue(logger.received.isEmpty());
    }

    @Test
    public void unreachableLoggerEndsInToastAndClosesTheScreen() {
        // The logger exists but cannot be reached, so the delayed connect inside addScreen fails.
        new LoggerStandIn(NAME, ADDRESS).unreachable();
        AddDeviceActivity add = addScreen();
        assertEquals(add.getString(R.string.could_not_connect_to_deice), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        // The screen closes with the same code 999 result as a successful add.
        assertEquals(999, shadowOf(add).getResultIntent().getIntExtra("code", 0));
    }
}
