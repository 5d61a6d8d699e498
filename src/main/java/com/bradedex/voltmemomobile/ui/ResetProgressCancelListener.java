/*
 * Cancel handler that zeroes the overview's shared pendingCount when the dialog is cancelled, such
 * as by the back key.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class ResetProgressCancelListener implements DialogInterface.OnCancelListener {
	final ActivityOverview overview;
	
	ResetProgressCancelListener(ActivityOverview overview) {
		this.overview = overview;
	}
	
	public void onCancel(DialogInterface dialog) {
		overview.pendingCount = 0;
	}
}
