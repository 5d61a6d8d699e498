/*
 * Runs note synchronization in the background behind a horizontal, non-cancelable progress dialog
 * on the sync choice screen. Through reportProgress, which implements
 * SyncManager.ProgressReportDelegate, each update becomes two strings, a number and a message.
 * publishProgress carries them to the UI thread, where they move the bar and set the text. runSync
 * is the overridable body of the work. When it returns, the dialog is closed, the choice adapter
 * is refreshed and the integer result is passed to handleSyncResult.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;

import com.bradedex.voltmemomobile.PackCore.SyncManager;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.SyncStepHandler;

public class SyncProgressTask extends AsyncTask<Void, String, Integer> implements
		SyncManager.ProgressReportDelegate {
	final ActivitySyncChoice choice;
	protected ProgressDialog progressDialog;

	public SyncProgressTask(final ActivitySyncChoice choice) {
		super();
		this.choice = choice;
		progressDialog = new ProgressDialog(choice);
		progressDialog.setMessage(choice.getString(R.string.s_comm_with_server));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
	}

	@Override
	public void reportProgress(final int progress, final String message) {
		Log.d("BradeDex", String.format("%d %s", progress, message));
		// The number is sent as text, for example 40 becomes "40", because the task's progress
		// type is String; updateProgress parses it back with Integer.parseInt.
		publishProgress(String.format("%d", progress), message);
	}

	@Override
	protected void onPreExecute() {
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(final Void... params) {
		return runSync(params);
	}

	@Override
	protected void onProgressUpdate(final String... values) {
		updateProgress(values);
	}

	@Override
	protected void onPostExecute(final Integer result) {
		onSyncFinished(result);
	}

	protected void updateProgress(final String... values) {
		progressDialog.setProgress(Integer.parseInt(values[0]));
		progressDialog.setMessage(choice.getString(R.string.w_sync) + " " + values[1]);
	}

	protected void onSyncFinished(final Integer result) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		choice.syncChoiceAdapter.notifyDataSetChanged();
		choice.handleSyncResult(result);
	}

	protected Integer runSync(final Void... params) {
		int result;
		result = SyncStepHandler.runSyncStep(3, choice.syncManager);

		if (SyncStepHandler.isPendingAnswer(result)) {
			// without automatic sync the user has to decide
			if (!choice.syncManager.CanAutoSync()) {
				choice.syncManager.PrepareDecisionData();
				return result;
			}
			// When automatic sync is allowed, step 5's result replaces the pending result from
			// step 3.
			result = SyncStepHandler.runSyncStep(5, choice.syncManager);
		}
		return result;
	}
}
