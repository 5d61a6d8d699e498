/*
 * Cancelling the dialog, for example with the back key, ends reciting through finishWithLesson,
 * the same call the finish button makes.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class ReciteDialogCancelFinishListener implements DialogInterface.OnCancelListener {

    final ActivityRecite recite;

    ReciteDialogCancelFinishListener(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.recite.finishWithLesson();
    }

}
