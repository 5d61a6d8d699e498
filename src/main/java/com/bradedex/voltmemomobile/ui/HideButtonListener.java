/*
 * Click handler that takes the overview's download dialog off screen without dismissing it and
 * without stopping any downloads.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;

class HideButtonListener implements View.OnClickListener {
	final ActivityOverview overview;
	
	HideButtonListener(ActivityOverview overview) {
		this.overview = overview;
	}
	
	@Override
	public void onClick(View view) {
		// Hides the overview's download dialog.
		overview.downloadDialog.hide();
	}
}
