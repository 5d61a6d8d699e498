/*
 * Dialog button handler on the sync choice screen that only dismisses the dialog and leaves any
 * sync untouched.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SyncChoiceDismissListener implements DialogInterface.OnClickListener {

	final ActivitySyncChoice choice;

	SyncChoiceDismissListener(final ActivitySyncChoice choice) {
		this.choice = choice;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
