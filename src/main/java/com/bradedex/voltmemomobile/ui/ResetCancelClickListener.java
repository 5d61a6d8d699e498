/*
 * Dialog button listener that only dismisses the dialog it was clicked in and changes no other
 * state.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class ResetCancelClickListener implements DialogInterface.OnClickListener {
	final DownloadOptionsClickListener owner;
	ResetCancelClickListener(DownloadOptionsClickListener owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
