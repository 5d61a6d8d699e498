/*
 * Dialog button handler that zeroes the overview's shared pendingCount before dismissing the
 * dialog, whichever button was pressed.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class ResetProgressClickListener implements DialogInterface.OnClickListener
{
	final ActivityOverview overview;

	ResetProgressClickListener(ActivityOverview overview)
	{
		this.overview = overview;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		overview.pendingCount = 0;
		dialog.dismiss();
	}
}
