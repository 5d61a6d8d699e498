/*
 * Refreshes the notebook list from the store on a background thread, then rebuilds the list and
 * the action-bar spinner on the UI thread. The activity's loading flag is true from before the
 * fetch until it completes, so other code can see that a load is running. The data is reloaded
 * into the adapters whether or not the fetch succeeds; a failure is only logged.
 */
package com.bradedex.voltmemomobile.ui;

import android.os.AsyncTask;
import android.util.Log;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

class NotebookLoadTask extends AsyncTask<Void, Void, Boolean> {
    final ActivityClassifyNotebookList list;

    public NotebookLoadTask(final ActivityClassifyNotebookList actList) {
        super();
        this.list = actList;
	}
	@Override
	protected void onPreExecute() {
        list.loading = true;
	}

	@Override
	protected Boolean doInBackground(final Void... params) {
        long startTime = System.currentTimeMillis();
        boolean result = list.notebookStore.fetchNotebookList();
        long endTime = System.currentTimeMillis();

        // keep the refresh indicator visible for at least 1.9 seconds
        long spentTime = endTime - startTime;
        // For example, a fetch taking 600 ms sleeps another 1300 ms, while one taking 2000 ms
        // gives a negative delta and no sleep.
        long delta = 1900 - spentTime;
        if (delta > 0) {
            try {
                Thread.sleep(delta);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        return result;
	}

	@Override
	protected void onPostExecute(final Boolean result) {
        list.loading = false;
        list.notebookListView.stopRefresh();
        if (!result) {
            Log.d("BradeDex", SyncErrorMessages.getErrorDetail());
        }
		super.onPostExecute(result);

        list.refreshNotebookData();
        list.notebookAdapter.notifyDataSetChanged();
        NotebookSpinnerAdapter adapter = new NotebookSpinnerAdapter(list, list,
                R.layout.support_simple_spinner_dropdown_item,
                list.spinnerItems);
        list.actionBarSpinner.setAdapter(adapter);
        adapter.notifyDataSetChanged();
	}

}
