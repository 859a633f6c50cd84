package com.peldaren.tlog.Dialogs;

import android.content.Context;

import com.peldaren.tlog.R;

/**
 * Explains the cleaning reminder interval on the add and settings screens.
 */
public class CleaningInfoDialog extends InfoDialog {

    public CleaningInfoDialog(Context context) {
        super(context, R.layout.cleaning_info_dialog);
    }
}
