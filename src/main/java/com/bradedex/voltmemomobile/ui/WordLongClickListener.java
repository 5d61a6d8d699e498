package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.AdapterView;

/**
 * A long press on a word toggles its check, starting the selection mode with the first one.
 */
class WordLongClickListener implements AdapterView.OnItemLongClickListener {

	final ActivityWordsView view;

    WordLongClickListener(final ActivityWordsView view) {
        this.view = view;
	}

	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, final View itemView, final int position, final long id) {
        view.toggleWordSelection(position);
		// Returning true consumes the press so no normal click follows.
		return true;
	}
}
