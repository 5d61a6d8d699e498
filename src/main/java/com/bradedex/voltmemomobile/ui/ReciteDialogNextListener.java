package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

/**
 * Closes the dialog and undoes the exit dialog's pause, so reciting goes on where it was.
 */
class ReciteDialogNextListener implements DialogInterface.OnClickListener {

    final ActivityRecite recite;

    ReciteDialogNextListener(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.recite.handlePauseButton();
    }

}
