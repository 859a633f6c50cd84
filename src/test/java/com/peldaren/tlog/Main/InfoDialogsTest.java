/*
 * Fetches a seeded device with an Amplify API query, opens DeviceSettingActivity with it under the
 * "tlogdevice" extra, and clicks each of the four more-info buttons in turn. Each click must show
 * a new dialog with the matching text, and that dialog's dismiss button must close it.
 */
package com.peldaren.tlog.Main;

import static com.peldaren.tlog.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.peldaren.tlog.AppTestSupport;
import com.peldaren.tlog.R;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The "more info" buttons of the device settings screen. */
@RunWith(RobolectricTestRunner.class)
public class InfoDialogsTest {

    @Test
    public void eachInfoButtonOpensItsExplanationAndDismissClosesIt() throws Exception {
        AppTestSupport.freshApp();
        AtomicReference<TLOGDevice> device = new AtomicReference<>();
        // The query answers through callbacks, so the result goes into an AtomicReference that
        // await polls; errors are swallowed, so a failed query shows only as that wait never
        // succeeding.
        Amplify.API.query(ModelQuery.get(TLOGDevice.class, "7b0e6d52-5a1f-4f7e-9c3a-0a1b2c3d4e02"),
                r -> device.set(r.getData()), e -> { });
        await("device", () -> device.get() != null);
        DeviceSettingActivity a = Robolectric.buildActivity(DeviceSettingActivity.class,
                new Intent().putExtra("tlogdevice", device.get())).setup().get();

        // Pairs of button id and expected text id; the temperature-range button shows tem_lim_str,
        // the same string the settings form uses to refuse out-of-range limits.
        int[][] buttonAndText = {{R.id.tempRangeMoreInfoButton, R.string.tem_lim_str},
                {R.id.serverUpdateMoreInfoButton, R.string.srv_upd_inf},
                {R.id.checkTempMoreInfoButton, R.string.chck_tmp_inf},
                {R.id.cleanRemMoreInfoButton, R.string.time_interval_for_cleaning_notification}};
        Dialog previous = null;
        for (int[] c : buttonAndText) {
            a.findViewById(c[0]).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // Comparing with the previous dialog proves each click built a fresh dialog rather
            // than reshowing the last one; on the first pass previous is null.
            assertNotSame(previous, dialog);
            assertTrue(dialog.isShowing());
            assertEquals(a.getString(c[1]), ((TextView) dialog.findViewById(R.id.infoTextView)).getText().toString());
            dialog.findViewById(R.id.dismissButton).performClick();
            assertFalse(dialog.isShowing());
            previous = dialog;
        }
    }
}
