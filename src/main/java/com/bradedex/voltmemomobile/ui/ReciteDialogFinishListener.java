/*
 * Dialog button handler that dismisses the dialog first and then calls finishWithLesson, so the
 * dialog is closed before the activity ends.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class ReciteDialogFinishListener implements DialogInterface.OnClickListener {

    final ActivityRecite recite;

    ReciteDialogFinishListener(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.recite.finishWithLesson();
    }

}
