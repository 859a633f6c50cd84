package com.peldaren.tlog.Dialogs;

import android.content.Context;

import com.peldaren.tlog.R;

/**
 * Explains how often the logger checks the temperature on the add and settings screens.
 */
public class CheckTempInfoDialog extends InfoDialog {

    public CheckTempInfoDialog(Context context) {
        super(context, R.layout.check_temp_info_dialog);
    }
}
