/*
 * Click handler for a notebook dialog's cancel button; it dismisses the Dialog passed in at
 * construction and does nothing else with the activity.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Dialog;
import android.view.View;

class NotebookDialogCancelListener implements View.OnClickListener {
    final ActivityClassifyNotebookList list;
    final Dialog dialog;

    NotebookDialogCancelListener(final ActivityClassifyNotebookList list, final Dialog dialog) {
        this.list = list;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
