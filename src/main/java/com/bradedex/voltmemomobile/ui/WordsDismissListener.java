/*
 * Dialog button handler on the words view that only dismisses the dialog which fired it, with no
 * other effect.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class WordsDismissListener implements DialogInterface.OnClickListener {

	final ActivityWordsView view;

    WordsDismissListener(final ActivityWordsView view) {
        this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
