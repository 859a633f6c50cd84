/*
 * Asks for an operator name and uploads one cleaning record for the given device through Amplify's
 * GraphQL API. Execute checks the name and sends a create mutation. On success the callback sets
 * wasSuccess and dismisses; on failure an error snackbar appears and the dialog stays open for a
 * retry. The dismiss listener reads wasSuccess and posts a notification with a custom sound only
 * after a successful upload, so closing via Ignore posts nothing.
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.amplifyframework.api.graphql.model.ModelMutation;
import com.amplifyframework.core.Amplify;
import com.amplifyframework.datastore.generated.model.CleaningRecord;
import com.google.android.material.snackbar.Snackbar;
import com.peldaren.tlog.Helpers.PostNotification;
import com.peldaren.tlog.R;

public class CleaningDialog {
    private final Context context;
    /**
     * Written only by the success callback and read by the dismiss listener; each new instance
     * starts false.
     */
    private boolean wasSuccess = false;

    public CleaningDialog(Context context) {
        this.context = context;
    }

    /**
     * tlogdevId goes into the record unchanged as its device id.
     */
    public void showDialog(String tlogdevId) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.cleaning_dialog, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        builder.setCancelable(false);

        builder.setView(dialogView);

        EditText operatorNameEditText = dialogView.findViewById(R.id.operatorNameEditText);

        dialogView.findViewById(R.id.executeButton).setOnClickListener(v -> {
            String operatorNameStr = operatorNameEditText.getText().toString();

            // Only a zero-length name is rejected; a name of just spaces is accepted.
            if (operatorNameStr.isEmpty()) {
                // A Snackbar duration of 500 is read as milliseconds.
                Snackbar.make(dialogView.findViewById(R.id.executeButton), "Please enter operator name!", 500).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(context, R.color.snackbar_color)).show();
            } else {
                // Each record holds only the operator name and device id; any other fields are
                // left at the builder's defaults.
                CleaningRecord record = CleaningRecord.builder()
                        .operatorName(operatorNameStr)
                        .tlogdeviceId(tlogdevId)
                        .build();

                Amplify.API.mutate(
                        ModelMutation.create(record),
                        response -> {
                            // Set before dismiss so that the dismiss listener, which runs during
                            // dismissal, sees the success.
                            wasSuccess = true;
                            builder.dismiss();
                            Log.i("MyAmplifyApp", "Created cleaning record: " + response.getData());
                        },
                        error -> {
                            Log.e("MyAmplifyApp", "Create failed", error);
                            // The dialog stays open with the typed name kept, so pressing execute
                            // again retries the create.
                            Snackbar.make(dialogView.findViewById(R.id.executeButton), "Failed! Please try again!", 500).setAction("Action", null).setTextColor(Color.WHITE).setBackgroundTint(ContextCompat.getColor(context, R.color.red)).show();
                        }
                );
            }
        });

        dialogView.findViewById(R.id.ignoreButton).setOnClickListener(v -> builder.dismiss());

        // Runs for every dismissal, both after a successful upload and from Ignore.
        builder.setOnDismissListener(dialog -> {
            if (wasSuccess) {
                PostNotification postNotification = new PostNotification(context);
                // The sound is a raw resource addressed by an android.resource URI under the app's
                // own package.
                postNotification.showNotification(context.getString(R.string.cleaning_record_added_notif_chan), "Record Added", "Cleaning record added successfully!", Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.cleaning_rec_add), NotificationManager.IMPORTANCE_DEFAULT);
            }
        });

        builder.show();

    }
}
