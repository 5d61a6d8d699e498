/*
 * Positive-button handler for the word deletion prompt that removes the checked words through the
 * adapter, ends selection mode and shows a toast with the count removed.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bradedex.voltmemomobile.R;

class WordsDeleteConfirmListener implements DialogInterface.OnClickListener {

	final ActivityWordsView view;

    WordsDeleteConfirmListener(final ActivityWordsView view) {
        this.view = view;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
        // Counted before deleting, since deleteSelectedItems clears what getCheckedCount reports.
        int count = view.wordAdapter.getCheckedCount();
        view.wordAdapter.deleteSelectedItems();
        // Expects selection mode to still be active, since onDestroyActionMode sets actionMode to
        // null.
        view.actionMode.finish();
		
		String toast = String.format(view.getString(R.string.s_delete_n_words), count);
		Toast.makeText(view, toast, Toast.LENGTH_LONG).show();
	}
}
