/*
 * View click handler that closes the download-options dialog it was given without applying any of
 * the options chosen in it.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Dialog;
import android.view.View;

class DownloadOptionsCancelListener implements View.OnClickListener {
	final ActivityOverview overview;
	final Dialog dialog;
	
	DownloadOptionsCancelListener(ActivityOverview overview, Dialog dialog) {
		this.overview = overview;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
