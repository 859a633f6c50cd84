package com.peldaren.tlog.Dialogs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.peldaren.tlog.R;

/**
 * Lets the user reach support by phone (dialer) or WhatsApp (chat link); either choice closes the
 * dialog.
 */
public class ContactDialog {

    /**
     * Placeholder support number; the real one is the business's own.
     */
    private static final String CONTACT_NUMBER = "+10000000000";

    private final Context context;

    public ContactDialog(Context context) {
        this.context = context;
    }

    public void showDialog() {

        View dialogView = LayoutInflater.from(context).inflate(R.layout.contact_dialog, null);

        AlertDialog builder = new AlertDialog.Builder(context).create();
        builder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        builder.setView(dialogView);

        dialogView.findViewById(R.id.phoneButton).setOnClickListener(v -> {
            context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + CONTACT_NUMBER)));
            builder.dismiss();
        });

        // wa.me takes the number in international form without the plus sign.
        dialogView.findViewById(R.id.whatsappButton).setOnClickListener(v -> {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/" + CONTACT_NUMBER.substring(1))));
            builder.dismiss();
        });

        dialogView.findViewById(R.id.dismissButton).setOnClickListener(v -> builder.dismiss());

        builder.show();

    }
}
