/*
 * Writes a cleaning record under one operator name for every device owned by the signed-in
 * account. Execute lists the devices whose owner sub equals the id kept in SharedPrefManager, then
 * starts one create mutation per device. A shared counter tracks when all of them have finished.
 * wasSuccess starts true and is cleared by any failed create or by Ignore, and the dismiss
 * listener posts the notification only while it is still true.
 */
package com.peldaren.tlog.Dialogs;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.api.graphql.model.ModelQuery;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.core.model.query.predicate.QueryPredicateOperation;
import com.amplifyframework.datastore.generated.model.CleaningRecord;
import com.amplifyframework.datastore.generated.model.TLOGDevice;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Helpers.PostNotification;
import com.peldaren.tlog.Helpers.SharedPrefManager;
import com.peldaren.tlog.R;

import java.util.concurrent.atomic.AtomicInteger;

public class CleaningDialogAllDevices {
    private static final String TAG = "CleaningDialogAllDevicesDialog";

    private final Context context;
    /**
     * Starts true, unlike the single-device dialog, so a run with no failures needs no extra
     * bookkeeping.
     */
    private boolean wasSuccess = true;

    public CleaningDialogAllDevices(Context context) {
        this.context = context;
    }

    public void showDialog() {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.cleaning_dialog_all_devices, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.setCancelable(false);

        builder.setView(dialogView);

        EditText operatorNameEditText = dialogView.findViewById(R.id.operatorNameEditText);

        dialogView.findViewById(R.id.executeButton).setOnClickListener(v -> {
            String operatorNameStr = operatorNameEditText.getText().toString();

            if (operatorNameStr.isEmpty()) {
                // Empty input is rejected here as well, with the message taken from a string
                // resource.
                Snackbar.make(dialogView.findViewById(R.id.executeButton), R.string.please_enter_operator_name, 500).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(context, R.color.snackbar_color)).show();
            } else {

                // Limits the listing to devices whose owner sub equals the stored sub id.
                QueryPredicateOperation<Object> filter = TLOGDevice.OWNER_SUB.eq(SharedPrefManager.getInstance(context).getSubId());

                Amplify.API.query(ModelQuery.list(TLOGDevice.class, filter),
                        response -> {
                            // Counts the creates still running, plus one for this loop, so the
                            // dialog dismisses only once every create has completed. With zero
                            // devices it dismisses at once and, with wasSuccess true, the
                            // notification is posted.
                            AtomicInteger running = new AtomicInteger(1);
                            // Every record gets the same operator name and its own device's id.
                            for (TLOGDevice dbDevice : response.getData()) {
                                CleaningRecord record = CleaningRecord.builder()
                                        .operatorName(operatorNameStr)
                                        .tlogdeviceId(dbDevice.getId())
                                        .build();

                                // Each create runs asynchronously; the last one to complete
                                // dismisses the dialog.
                                running.incrementAndGet();
                                Amplify.API.mutate(
                                        ModelMutation.create(record),
                                        createResponse -> {
                                            Log.i(TAG, "Created cleaning record: " + createResponse.getData());
                                            if (running.decrementAndGet() == 0) builder.dismiss();
                                        },
                                        createError -> {
                                            Log.e(TAG, "Create failed", createError);
                                            // One failed create is enough to suppress the success
                                            // notification for the whole batch.
                                            wasSuccess = false;
                                            // Callbacks arrive off the main thread, where no Toast can be made.
                                            ContextCompat.getMainExecutor(context).execute(() -> Toast.makeText(context, R.string.failed_please_try_again, Toast.LENGTH_LONG).show());
                                            // Dismisses at the first failure without waiting for
                                            // the other creates to finish.
                                            builder.dismiss();
                                        }
                                );

                            }
                            // This releases the loop's own count. With two devices the counter
                            // goes 1, 2, 3. If both creates finish before the loop ends, they
                            // bring it to 1, and this step reaches 0 and dismisses. If they finish
                            // later, the last one does.
                            if (running.decrementAndGet() == 0) builder.dismiss();
                        },
                        error -> {
                            // A failed query leaves the dialog open and wasSuccess unchanged, so
                            // the user can retry or ignore.
                            Log.e(TAG, "Query failure");
                            ContextCompat.getMainExecutor(context).execute(() -> Toast.makeText(context, R.string.failed_please_try_again, Toast.LENGTH_LONG).show());
                        }
                );
            }
        });

        dialogView.findViewById(R.id.ignoreButton).setOnClickListener(v -> {
            // Cleared before dismissing so the dismiss listener posts no notification.
            wasSuccess = false;
            builder.dismiss();
        });

        // The notification is posted only if no create failed and Ignore was not used.
        builder.setOnDismissListener(dialog -> {
            if (wasSuccess) {
                PostNotification postNotification = new PostNotification(context);
                postNotification.showNotification(context.getString(R.string.cleaning_record_added_notif_chan), "Records Added", "Cleaning records added for all the devices!", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cleaning_rec_add), NotificationManager.IMPORTANCE_DEFAULT);
            }
        });

        builder.show();

    }

}
