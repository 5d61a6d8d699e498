/*
 * Button listener for settings dialogs that closes the clicked dialog and does nothing else; the
 * which index is ignored.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SettingDialogDismissListener implements DialogInterface.OnClickListener {

    final ActivitySetting setting;

    SettingDialogDismissListener(ActivitySetting activity) {
        this.setting = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
