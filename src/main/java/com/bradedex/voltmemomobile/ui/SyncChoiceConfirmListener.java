/*
 * Confirmation button handler that dismisses the dialog and then asks the sync choice activity to
 * begin syncing through startSync.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SyncChoiceConfirmListener implements DialogInterface.OnClickListener {

	final ActivitySyncChoice choice;

	SyncChoiceConfirmListener(final ActivitySyncChoice choice) {
		this.choice = choice;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		choice.startSync();
	}
}
