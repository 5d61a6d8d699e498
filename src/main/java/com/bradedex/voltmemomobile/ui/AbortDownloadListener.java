/*
 * Click handler that sets the overview screen's aborted flag, which each voice download task
 * checks before it fetches its file.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;

class AbortDownloadListener implements View.OnClickListener {
	final ActivityOverview overview;
	
	AbortDownloadListener(ActivityOverview overview) {
		this.overview = overview;
	}
	
	@Override
	public void onClick(View view) {
		overview.aborted = true;
	}
}
