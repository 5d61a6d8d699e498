/*
 * Closes the dialog on any button. When built with finishOnClick true, it also finishes the
 * settings activity, so one class serves dialogs that leave the screen open and dialogs that close
 * it.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SettingDialogFinishListener implements DialogInterface.OnClickListener {

    final ActivitySetting setting;
    final boolean finishOnClick;

    SettingDialogFinishListener(ActivitySetting activity,
            boolean finishOnClick) {
        this.setting = activity;
        this.finishOnClick = finishOnClick;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (this.finishOnClick) {
            this.setting.finish();
        }
    }

}
