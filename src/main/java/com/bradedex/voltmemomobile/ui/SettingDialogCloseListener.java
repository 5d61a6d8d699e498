/*
 * Dialog button listener that only dismisses the dialog it belongs to, whatever button index which
 * holds.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SettingDialogCloseListener implements DialogInterface.OnClickListener {

    final ActivitySetting setting;

    SettingDialogCloseListener(ActivitySetting activity) {
        this.setting = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
