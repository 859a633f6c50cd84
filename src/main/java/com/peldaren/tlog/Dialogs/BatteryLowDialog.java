/*
 * Shows a popup with the remaining battery level, built from an inflated layout on a transparent
 * window. It cannot be cancelled, so only its dismiss button closes it.
 */
package com.peldaren.tlog.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldaren.tlog.R;

import java.util.Locale;

public class BatteryLowDialog {

    private final Context context;

    public BatteryLowDialog(Context context) {
        this.context = context;
    }

    public void showDialog(String batteryRemaining) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.battery_low_dialog, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        // The transparent window background lets the inflated layout supply everything that is
        // visible.
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and taps outside do not close it.
        builder.setCancelable(false);

        builder.setView(dialogView);

        TextView batteryPercentageTextView = dialogView.findViewById(R.id.batteryPercentageTextView);

        // The value is shown as given, followed by a space and a percent sign, so "15" becomes "15
        // %"; %% is the escaped literal percent.
        batteryPercentageTextView.setText(String.format(Locale.US, "%s %%", batteryRemaining));

        dialogView.findViewById(R.id.dismissButton).setOnClickListener(v -> builder.dismiss());


        builder.show();

    }

}
