/*
 * Confirm handler for the reset dialog. It reads the voice checkbox and the words-per-day spinner held
 * by the owning listener, then creates a schedule through owner.overview.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class ResetConfirmClickListener implements DialogInterface.OnClickListener {
	final DownloadOptionsClickListener owner;	
	ResetConfirmClickListener(DownloadOptionsClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		boolean downloadVoices = owner.checkBox.isChecked();
		int wordsPerDayChoice = owner.spinner.getSelectedItemPosition();
		int choices[]
		  = new int[] { 40, 50, 80, 100 };
		// The spinner position indexes the choices array; for example, position 2 gives 80. A
		// spinner with more than four entries would cause an out-of-bounds index here.
		int wordsPerDay = choices[wordsPerDayChoice];
		// close the options dialog once the schedule was created
		if (owner.overview.createSchedule(downloadVoices, wordsPerDay)) {
			owner.dialog.dismiss();
		}
	}
}
