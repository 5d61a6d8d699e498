/*
 * Dialog button handler that closes the dialog, then finishes the overview activity, whichever
 * button was pressed.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class OverviewExitListener implements DialogInterface.OnClickListener {
	final ActivityOverview overview;
	
	OverviewExitListener(ActivityOverview overview) {
		this.overview = overview;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		overview.finish();
	}
}
