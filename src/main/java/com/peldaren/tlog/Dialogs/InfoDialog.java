/*
 * Inflates the layout id given by a subclass into a new AlertDialog on each showDialog call and
 * wires its dismiss button to close it; unlike the battery notice, it stays cancelable.
 */
package com.peldaren.tlog.Dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peldaren.tlog.R;

/**
 * Shows one "more info" layout of the device forms; its dismiss button closes it.
 */
class InfoDialog {

    private final Context context;
    private final int layoutId;

    InfoDialog(Context context, int layoutId) {
        this.context = context;
        this.layoutId = layoutId;
    }

    public void showDialog() {

        // Every layout passed in must contain a view with the id dismissButton; otherwise
        // findViewById returns null and setting the click listener throws.
        View dialogView = LayoutInflater.from(context).inflate(layoutId, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        builder.setView(dialogView);

        dialogView.findViewById(R.id.dismissButton).setOnClickListener(v -> builder.dismiss());


        builder.show();

    }

}
