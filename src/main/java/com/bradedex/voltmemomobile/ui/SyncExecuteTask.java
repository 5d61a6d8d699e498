/*
 * Sync task that reuses SyncProgressTask's dialog and result handling but runs only sync step 5,
 * skipping the step-3 check.
 */
package com.bradedex.voltmemomobile.ui;

import com.bradedex.voltmemomobile.support.SyncStepHandler;

public class SyncExecuteTask extends SyncProgressTask {

	public SyncExecuteTask(final ActivitySyncChoice choice) {
        super(choice);
	}

    @Override
    protected Integer runSync(final Void... params) {
    	return SyncStepHandler.runSyncStep(5, choice.syncManager);
    }
	
}
