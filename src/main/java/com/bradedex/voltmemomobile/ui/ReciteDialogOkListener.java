package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

/**
 * Positive button of the recite dialog: closes the dialog and returns the result.
 */
class ReciteDialogOkListener implements DialogInterface.OnClickListener {

    final ActivityRecite recite;

    ReciteDialogOkListener(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        this.recite.finishWithResult();
    }

}
