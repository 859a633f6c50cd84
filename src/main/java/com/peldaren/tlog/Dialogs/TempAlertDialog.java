/*
 * Shows a temperature alert popup from an inflated layout on a transparent window. It cannot be
 * cancelled, so only its dismiss button closes it.
 */
package com.peldaren.tlog.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.peldaren.tlog.R;

import java.util.Locale;

public class TempAlertDialog {

    private final Context context;

    public TempAlertDialog(Context context) {
        this.context = context;
    }

    public void showDialog(String temperature) {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.temp_alert_dialog, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses and taps outside leave the alert open.
        builder.setCancelable(false);

        builder.setView(dialogView);

        TextView tempTextView = dialogView.findViewById(R.id.tempTextView);

        // The value is shown as given with a degrees-Celsius suffix, so "8.5" becomes "8.5 °C".
        tempTextView.setText(String.format(Locale.US, "%s °C", temperature));

        dialogView.findViewById(R.id.dismissButton).setOnClickListener(v -> builder.dismiss());


        builder.show();

    }

}
