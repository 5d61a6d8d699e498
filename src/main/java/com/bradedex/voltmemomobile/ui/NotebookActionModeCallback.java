/*
 * Drives the contextual action mode used to delete notebooks from the classified notebook list.
 * Pull-to-refresh on the list is turned off while the mode is active. When the mode ends, the
 * adapter's selection is cleared, refresh is turned back on and the activity's actionMode is set
 * to null, so other code can tell that the mode is gone.
 */
package com.bradedex.voltmemomobile.ui;

import android.support.v7.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.bradedex.voltmemomobile.R;

class NotebookActionModeCallback implements ActionMode.Callback {
    final ActivityClassifyNotebookList list;

    NotebookActionModeCallback(final ActivityClassifyNotebookList actList) {
        this.list = actList;
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.context_notebook_deletion, menu);
        list.notebookListView.setPullRefreshEnable(false);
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
                list.confirmDelete();
                break;
            default:
                // Unhandled items return false so they fall through to default menu handling.
                result = false;
        }
        return result;
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        list.notebookAdapter.clearSelection();
        list.notebookListView.setPullRefreshEnable(true);
        list.actionMode = null;
    }
}
