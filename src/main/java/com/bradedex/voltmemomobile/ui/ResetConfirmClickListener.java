/*
 * Confirm handler for the reset dialog. It reads the idle checkbox and the daily-time spinner held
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
		boolean isDefaultIdle = owner.checkBox.isChecked();
		int dailyTimeChoiceId = owner.spinner.getSelectedItemPosition();
		int choices[]
		  = new int[] { 40, 50, 80, 100 };
		// The spinner position indexes the choices array; for example, position 2 gives 80. A
		// spinner with more than four entries would cause an out-of-bounds index here.
		int dailyTime = choices[dailyTimeChoiceId];
		boolean result = owner.overview.createSchedule(isDefaultIdle, dailyTime);
		
		// close the options dialog once the schedule was created
		if (result) {
			owner.dialog.dismiss();
		}
	}
}
