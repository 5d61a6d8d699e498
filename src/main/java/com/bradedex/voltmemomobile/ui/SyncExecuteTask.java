package com.bradedex.voltmemomobile.ui;

import com.bradedex.voltmemomobile.support.SyncStepHandler;

/**
 * Runs step 5 directly, without the step 3 check and pending-answer handling of its parent.
 */
public class SyncExecuteTask extends SyncProgressTask {

	final ActivitySyncChoice choice2;

	public SyncExecuteTask(final ActivitySyncChoice choice) {
        super(choice);
        choice2 = choice;
	}

	@Override
	protected void onSyncFinished(final Integer result) {
		// Same finishing steps as the parent, using choice2.
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
        choice2.syncChoiceAdapter.notifyDataSetChanged();
        choice2.handleSyncResult(result);
	}

    @Override
    protected Integer runSync(final Void... params) {
    	int result;
    	result = SyncStepHandler.runSyncStep(5, choice2.syncManager);
    	return result;
    }
	
}
