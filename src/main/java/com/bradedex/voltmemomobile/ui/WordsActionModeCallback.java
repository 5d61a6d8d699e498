/*
 * Menu handler for the word list's selection mode, offering delete and mark actions. Delete is
 * handed to the activity's confirmDeleteWords. Mark flags the selected rows through the adapter
 * and then calls finishSelection right away.
 */
package com.bradedex.voltmemomobile.ui;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bradedex.voltmemomobile.R;

/**
 * Selection mode for the word list.
 */
class WordsActionModeCallback implements ActionMode.Callback {
    final ActivityWordsView view;

    WordsActionModeCallback(final ActivityWordsView view) {
        this.view = view;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Only inflates the menu; unlike the notebook list's mode, this one does not change
        // pull-to-refresh.
        inflater.inflate(R.menu.context_word_deletion, menu);

        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        return false; // Return false if nothing is done
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.menu_delete:
                view.confirmDeleteWords();
                break;
            case R.id.menu_mark:
                view.wordAdapter.markSelectedItems();
                view.finishSelection();
                break;
            default:
                // Unhandled items return false so they fall through to default menu handling.
                result = false;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Collapses the expanded row and clears the actionMode reference when the mode ends.
        view.wordAdapter.clearExpandedPosition();
        view.actionMode = null;
    }
}
