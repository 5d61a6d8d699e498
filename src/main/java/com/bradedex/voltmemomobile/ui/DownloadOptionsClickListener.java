/*
 * Handles the confirm button of the download-options dialog in one of two modes fixed at
 * construction. In apply mode it reads the audio checkbox and the words-per-day spinner and asks
 * the overview to apply them. Otherwise it opens a cancelable warning that asks the user to
 * confirm a list reset. The reset listeners for that warning's buttons are given this object.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.bradedex.voltmemomobile.R;

class DownloadOptionsClickListener implements View.OnClickListener {
	final ActivityOverview overview;
	final boolean applyMode;
	final CheckBox checkBox;
	final Spinner spinner;
	final Dialog dialog;
	
	DownloadOptionsClickListener(ActivityOverview overview, boolean applyMode,
			CheckBox cbAudio, Spinner spWordsPerDay, Dialog dialog) {
		this.overview = overview;
		this.applyMode = applyMode;
		this.checkBox = cbAudio;
		this.spinner = spWordsPerDay;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		if (applyMode) {
			boolean downloadAudio = checkBox.isChecked();
			int wordsPerDay = spinner.getSelectedItemPosition();
			int[] options = {40, 50, 80, 100};
			// The spinner position indexes this table, so position 2 gives 80 words per day.
			wordsPerDay = options[wordsPerDay];
			
			// The dialog stays open when applyDownloadOptions returns false, so the user can
			// change the choices and try again.
			if (overview.applyDownloadOptions(downloadAudio, wordsPerDay))
				dialog.dismiss();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(overview);
	        builder.setTitle(overview.getString(R.string.warning));
	        builder.setMessage(overview.getString(R.string.s_confirm_reset_list_msg));
	        builder.setNegativeButton(overview.getString(R.string.cancel_btn), new ResetCancelClickListener(this));
	        builder.setPositiveButton(overview.getString(R.string.ok_btn), new ResetConfirmClickListener(this));
	        builder.setCancelable(true);
	        Dialog warningDialog = builder.create();
	        warningDialog.show();
		}
	}
}
