/*
 * Closes the activity's settings dialog without applying anything, unlike
 * ReciteApplySettingsListener, which saves the values first.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;

class ReciteDismissClickListener implements View.OnClickListener {

    final ActivityRecite recite;

    ReciteDismissClickListener(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void onClick(View v) {
        this.recite.settingsDialog.dismiss();
    }

}
