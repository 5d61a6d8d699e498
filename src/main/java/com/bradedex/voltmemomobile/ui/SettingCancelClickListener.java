/*
 * Dismisses the settings activity's login dialog without submitting; submitting goes through
 * SettingLoginClickListener.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;

class SettingCancelClickListener implements View.OnClickListener {

    final ActivitySetting setting;

    SettingCancelClickListener(ActivitySetting activity) {
        this.setting = activity;
    }

    @Override
    public void onClick(View v) {
        this.setting.loginDialog.dismiss();
    }

}
