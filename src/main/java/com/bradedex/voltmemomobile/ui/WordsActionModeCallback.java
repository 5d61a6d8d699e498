package com.bradedex.voltmemomobile.ui;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bradedex.voltmemomobile.R;

/**
 * Selection mode for the word list; pull-to-refresh is off while it is active.
 */
class WordsActionModeCallback implements android.support.v7.c.b {
    final ActivityWordsView view;

    WordsActionModeCallback(final ActivityWordsView view) {
        this.view = view;
    }

    @Override
    public boolean a(final android.support.v7.c.a mode, final Menu menu) {
        MenuInflater inflater = mode.a();
        inflater.inflate(R.menu.context_word_deletion, menu);

        // Refresh is disabled so reloading cannot change the list during selection.
        view.refreshLayout.setEnabled(false);
        return true;
    }

    @Override
    public boolean b(final android.support.v7.c.a mode, final Menu menu) {
        // Returning false means the menu is left as it is.
        return false; // Return false if nothing is done
    }

    @Override
    public boolean a(final android.support.v7.c.a mode, final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                view.confirmDelete();
                break;
            case R.id.menu_mark:
                view.markSelected();
                break;
            // Returning false passes unknown items on to other handlers.
            default:
                result = false;
        }
        return result;
    }

    @Override
    public void a(final android.support.v7.c.a mode) {
        // Clears the selection and the actionMode reference, and re-enables refresh when the mode
        // ends.
        view.wordsAdapter.clearSelection();
        view.actionMode = null;
        view.refreshLayout.setEnabled(true);
    }
}
