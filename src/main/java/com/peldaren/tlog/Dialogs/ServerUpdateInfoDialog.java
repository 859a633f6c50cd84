package com.peldaren.tlog.Dialogs;

import android.content.Context;

import com.peldaren.tlog.R;

/**
 * Explains how often the logger uploads its readings on the add and settings screens.
 */
public class ServerUpdateInfoDialog extends InfoDialog {

    public ServerUpdateInfoDialog(Context context) {
        super(context, R.layout.server_update_info_dialog);
    }
}
