/*
 * Dialog button handler whose only action is to dismiss the dialog that was clicked, whichever
 * button was pressed.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class DismissDialogClickListener implements DialogInterface.OnClickListener {
	final ActivityOverview overview;
	
	DismissDialogClickListener(ActivityOverview overview) {
		this.overview = overview;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
