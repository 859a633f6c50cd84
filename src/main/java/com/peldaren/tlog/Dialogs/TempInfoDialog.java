package com.peldaren.tlog.Dialogs;

import android.content.Context;

import com.peldaren.tlog.R;

/**
 * Explains the allowed temperature limits on the add and settings screens.
 */
public class TempInfoDialog extends InfoDialog {

    public TempInfoDialog(Context context) {
        super(context, R.layout.temp_info_dialog);
    }
}
