/*
 * View click listener that dismisses whichever Dialog it was given at construction, rather than a
 * fixed dialog field of the activity.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Dialog;
import android.view.View;

class SettingDismissClickListener implements View.OnClickListener {

    final ActivitySetting setting;
    final Dialog dialog;

    SettingDismissClickListener(ActivitySetting activity, Dialog d) {
        this.setting = activity;
        this.dialog = d;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }

}
