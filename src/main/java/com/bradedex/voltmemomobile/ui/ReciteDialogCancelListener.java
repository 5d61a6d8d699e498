package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

/**
 * Treats cancelling the dialog (back key or outside tap) like OK, so the result is returned either
 * way.
 */
class ReciteDialogCancelListener implements DialogInterface.OnCancelListener {

    final ActivityRecite recite;

    ReciteDialogCancelListener(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.recite.finishWithResult();
    }

}
