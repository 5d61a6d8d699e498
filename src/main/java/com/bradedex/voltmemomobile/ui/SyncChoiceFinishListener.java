/*
 * Dialog button handler for the sync choice screen that dismisses the dialog and, when built with
 * finishOnClose true, also finishes the activity.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SyncChoiceFinishListener implements DialogInterface.OnClickListener {

	final ActivitySyncChoice choice;
	final boolean finishOnClose;

	SyncChoiceFinishListener(final ActivitySyncChoice choice, final boolean finishOnClose) {
		this.choice = choice;
		this.finishOnClose = finishOnClose;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishOnClose) {
			choice.finish();
		}
	}
}
