/*
 * Inflates battery_full_dialog into a new AlertDialog on each showDialog call; because the dialog
 * is non-cancelable, only its dismiss button closes it.
 */
package com.peldaren.tlog.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peldaren.tlog.R;

/**
 * Non-cancelable notice that a device's battery is fully charged; only the dismiss button closes
 * it.
 */
public class BatteryFullDialog {

    private final Context context;

    public BatteryFullDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.battery_full_dialog, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        // The transparent window background lets the inflated layout's own shape show instead of
        // the default dialog frame.
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and taps outside the dialog are ignored.
        builder.setCancelable(false);

        builder.setView(dialogView);

        dialogView.findViewById(R.id.dismissButton).setOnClickListener(v -> builder.dismiss());


        builder.show();

    }

}
