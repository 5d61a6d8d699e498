package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog before calling clearAccount on the settings activity.
 */
class SettingConfirmClickListener implements DialogInterface.OnClickListener {

    final ActivitySetting setting;

    SettingConfirmClickListener(ActivitySetting activity) {
        this.setting = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.setting.clearAccount();
    }

}
