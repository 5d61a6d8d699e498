/*
 * Positive-button handler for the notebook deletion prompt: it deletes the adapter's selected
 * notebooks, refreshes the list, ends the action mode and shows a toast with how many were
 * removed.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.bradedex.voltmemomobile.R;

class NotebookDeleteConfirmListener implements DialogInterface.OnClickListener {
	final ActivityClassifyNotebookList list;

    NotebookDeleteConfirmListener(final ActivityClassifyNotebookList list) {
        this.list = list;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        // Taken before deleteSelected runs, so the count reflects the selection as it stood before
        // deletion.
        int count = list.notebookAdapter.getSelectedCount();
        list.notebookAdapter.deleteSelected();
        list.notebookAdapter.notifyDataSetChanged();
        list.actionMode.finish(); // 结束删除模式

        String toast = String.format(list.getString(R.string.s_delete_n_notebooks), count);
        Toast.makeText(list, toast, Toast.LENGTH_LONG).show();
    }
}
