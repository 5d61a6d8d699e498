/*
 * Dialog button handler for the notebook list that dismisses the dialog and, when constructed with
 * finishOnClose true, also finishes the activity.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class NotebookFinishListener implements DialogInterface.OnClickListener {
    final ActivityClassifyNotebookList list;
    final boolean finishOnClose;

    NotebookFinishListener(final ActivityClassifyNotebookList list, final boolean finishOnClose) {
        this.list = list;
        this.finishOnClose = finishOnClose;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishOnClose) {
			list.finish();
		}
	}
}
