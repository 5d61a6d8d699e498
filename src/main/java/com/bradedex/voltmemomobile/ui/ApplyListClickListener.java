/*
 * Dialog button handler that closes the dialog, then passes the word-list names it was built with
 * to the overview's applyWordList, whichever button was pressed.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

class ApplyListClickListener implements DialogInterface.OnClickListener {
	final ActivityOverview overview;
	final ArrayList names;
	
	ApplyListClickListener(ActivityOverview overview, ArrayList names) {
		this.overview = overview;
		this.names = names;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		overview.applyWordList(names);
	}
}
