/*
 * Dialog button handler on the notebook list that only dismisses the dialog which fired it and
 * leaves the activity as it is.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class NotebookDismissListener implements DialogInterface.OnClickListener {
    final ActivityClassifyNotebookList list;

    NotebookDismissListener(final ActivityClassifyNotebookList list) {
        this.list = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
