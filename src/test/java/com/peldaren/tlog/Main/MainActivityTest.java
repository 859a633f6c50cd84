/*
 * Tests device-card actions on MainActivity after sign-in: the notifications switch with its
 * confirmation dialog, and the cleaning button, which records one device on a click and every
 * owned device on a long press. Assertions read the backend's TLOGDevice, NotificationsRecord and
 * CleaningRecord records, the shadow NotificationManager, dialogs and toasts. The last part uses
 * the backend's held and failing collections to keep a create open and then make it fail. DEVICE
 * and where are also used by DeviceSettingActivityTest.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static com.peldaren.tlog.AppTestSupport.card;
import static com.peldaren.tlog.AppTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.TextView;


import com.google.gson.JsonObject;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.R;
import com.peldaren.tlog.stubs.AppSyncStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;

/** The notifications switch and cleaning records, from the device cards of the device list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Seed device ids end in 1..3 (alice's) and 4 (carol's). */
    static final String DEVICE = "7b0e6d52-5a1f-4f7e-9c3a-0a1b2c3d4e0";
    static final String ALICE_SUB = "3f1c2a9e-0b7d-4c55-9a61-1d2e3f4a5b6c";
    private AppSyncStandIn backend;

    @Before
    public void setUp() throws Exception {
        backend = AppTestSupport.freshApp();
    }

    /** The records whose field has the value. */
    static List<JsonObject> where(List<JsonObject> records, String field, String value) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : records) if (r.has(field) && r.get(field).getAsString().equals(value)) found.add(r);
        return found;
    }

    private JsonObject device(String id) {
        return where(backend.records("TLOGDevice"), "id", id).get(0);
    }

    @Test
    public void notificationsSwitchAsksBeforeTurningOffAndRecordsEachChange() {
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        String fridge = DEVICE + "2";
        // Card 0 holds the device whose id ends in 2, the one every check in this test reads back.
        CompoundButton toggle = card(main, 0).findViewById(R.id.notificationStateSwitch);
        assertTrue(toggle.isChecked());

        // Confirming the dialog with the positive button keeps notifications on; the card is
        // fetched again because the list may rebind its views.
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(((CompoundButton) card(main, 0).findViewById(R.id.notificationStateSwitch)).isChecked());

        toggle = card(main, 0).findViewById(R.id.notificationStateSwitch);
        toggle.performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.disable_notifications), shadowOf(ask).getTitle().toString());
        // Nothing is written while the dialog is open; only the negative button of this "disable
        // notifications" dialog turns notifications off and adds the first record.
        assertTrue(backend.records("NotificationsRecord").isEmpty());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await("device off", () -> !device(fridge).get("notificationState").getAsBoolean());
        await("record", () -> backend.records("NotificationsRecord").size() == 1);
        JsonObject off = backend.records("NotificationsRecord").get(0);
        assertEquals("Notifications turned Off", off.get("notificationMessage").getAsString());
        assertEquals(ALICE_SUB, off.get("sub_id").getAsString());
        assertEquals(fridge, off.get("tlogdeviceID").getAsString());

        // Turning the switch back on asks nothing, since the latest dialog is still the earlier
        // one; it still updates the device and adds a second record.
        toggle.performClick();
        assertSame(ask, ShadowDialog.getLatestDialog());
        await("device on", () -> device(fridge).get("notificationState").getAsBoolean());
        await("record", () -> backend.records("NotificationsRecord").size() == 2);
        JsonObject on = backend.records("NotificationsRecord").get(1);
        assertEquals("Notifications turned On", on.get("notificationMessage").getAsString());
        assertEquals(ALICE_SUB, on.get("sub_id").getAsString());
        assertEquals(fridge, on.get("tlogdeviceID").getAsString());
    }

    @Test
    public void cleaningButtonRecordsOneDeviceAndLongPressAllOwnDevices() throws Exception {
        MainActivity main = signIn("alice@example.com", "Passw0rd!", 3);
        NotificationManager notifications = main.getSystemService(NotificationManager.class);

        card(main, 0).findViewById(R.id.cleaningImageButton).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.executeButton).performClick();
        // The literal text asserted here is the same one the long-press dialog shows from the
        // please_enter_operator_name resource.
        assertEquals("Please enter operator name!", snackbar(dialog));
        ((TextView) dialog.findViewById(R.id.operatorNameEditText)).setText("Marco");
        dialog.findViewById(R.id.executeButton).performClick();
        // Success is detected through the posted notification; by then the dialog is closed and
        // exactly one cleaning record exists, for the device of card 0.
        await("notification", () -> shadowOf(notifications).size() == 1);
        assertFalse(dialog.isShowing());
        List<JsonObject> records = backend.records("CleaningRecord");
        assertEquals(1, records.size());
        assertEquals("Marco", records.get(0).get("operatorName").getAsString());
        assertEquals(DEVICE + "2", records.get(0).get("tlogdeviceID").getAsString());
        Notification posted = shadowOf(notifications).getNotification(2);
        assertEquals(main.getString(R.string.cleaning_record_added_notif_chan), posted.getChannelId());
        assertEquals("Record Added", posted.extras.getString(Notification.EXTRA_TITLE));

        // A long press records every owned device: three records, one for each id ending in 1, 2
        // and 3, collected into a TreeSet so one sorted string compares them all.
        card(main, 2).findViewById(R.id.cleaningImageButton).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.executeButton).performClick();
        assertEquals(main.getString(R.string.please_enter_operator_name), snackbar(dialog));
        ((TextView) dialog.findViewById(R.id.operatorNameEditText)).setText("Giulia");
        dialog.findViewById(R.id.executeButton).performClick();
        await("records", () -> where(backend.records("CleaningRecord"), "operatorName", "Giulia").size() == 3);
        Set<String> cleaned = new TreeSet<>();
        for (JsonObject r : where(backend.records("CleaningRecord"), "operatorName", "Giulia")) cleaned.add(r.get("tlogdeviceID").getAsString());
        assertEquals("[" + DEVICE + "1, " + DEVICE + "2, " + DEVICE + "3]", cleaned.toString());
        // The success notification reuses id 2, so its title changes to the plural one instead of
        // a second notification appearing.
        await("notification", () -> "Records Added".equals(shadowOf(notifications).getNotification(2).extras.getString(Notification.EXTRA_TITLE)));

        // The creates fail: the dialog waits for them, a toast says so, and no success is posted.
        notifications.cancelAll();
        CountDownLatch gate = new CountDownLatch(1);
        // The latch keeps the create calls open until countDown, and the failing entry makes them
        // return an error once released.
        backend.held.put("createCleaningRecord", gate);
        backend.failing.add("createCleaningRecord");
        card(main, 2).findViewById(R.id.cleaningImageButton).performLongClick();
        dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.operatorNameEditText)).setText("Paolo");
        dialog.findViewById(R.id.executeButton).performClick();
        // Sleeping and then idling the main looper while the create is held shows the dialog stays
        // open until the call ends.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        gate.countDown();
        await("toast", () -> main.getString(R.string.failed_please_try_again).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals(0, shadowOf(notifications).size());
    }

    /** The text of the snackbar shown in a dialog, read before the bar times out. */
    private static String snackbar(Dialog dialog) {
        // The first 400 ms lets the bar appear so its text can be read, and the next 1000 ms lets
        // it time out so the following execute click shows a new bar.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        String shown = ((TextView) dialog.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shown;
    }
}
