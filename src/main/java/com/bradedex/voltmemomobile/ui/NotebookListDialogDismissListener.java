/*
 * Dialog button listener that only dismisses the dialog, whatever button index arrives in which.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class NotebookListDialogDismissListener implements
        DialogInterface.OnClickListener {

    final ActivityClassifyNotebookList list;

    NotebookListDialogDismissListener(ActivityClassifyNotebookList activity) {
        this.list = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
