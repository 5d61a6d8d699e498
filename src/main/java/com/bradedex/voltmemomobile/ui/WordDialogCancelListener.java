/*
 * Click handler for a word dialog's cancel button that dismisses the Dialog given at construction
 * and changes nothing else.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.Dialog;
import android.view.View;

class WordDialogCancelListener implements View.OnClickListener {
    final ActivityWordsView view;
	final Dialog dialog;

	WordDialogCancelListener(final ActivityWordsView view, final Dialog dialog) {
        this.view = view;
		this.dialog = dialog;
	}

	@Override
	public void onClick(final View v) {
		dialog.dismiss();
	}
}
