/*
 * Lists the notebook sync choices through SyncChoiceAdapter, backed by a SyncManager created in
 * onCreate. An initial progress task starts at once, and the real sync runs when the menu's
 * execute action is chosen. Before either task executes, it is registered with syncManager as the
 * progress report. Outcomes arrive as integer status codes in handleSyncResult, which picks a
 * message dialog, and the manager is released in onDestroy.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.bradedex.voltmemomobile.PackCore.SyncManager;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.adapter.SyncChoiceAdapter;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

public class ActivitySyncChoice extends ActionBarActivity {
	
	private ListView syncListView;
	SyncManager syncManager;
	SyncChoiceAdapter syncChoiceAdapter;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_sync_choice_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch(item.getItemId()) {
		case R.id.action_execute:
			confirmSync();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * If the manager holds delete actions, the user must confirm in a dialog first; otherwise the
	 * sync starts right away.
	 */
	private void confirmSync() {
		Log.d("BradeDex", "startSync");
		if (syncManager.hasDeleteActions()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.s_warning_delete_notebook));
			builder.setMessage(getString(R.string.s_you_choose_delete_notebook));
			builder.setPositiveButton(getString(R.string.w_sync_always), new SyncChoiceConfirmListener(this));
			builder.setNegativeButton(getString(R.string.cancel_btn), new SyncChoiceDismissListener(this));
			builder.setCancelable(true);
			AlertDialog dlg = builder.create();
			dlg.show();
		} else {
			startSync();
		}
	}
	
	
	
	private SyncExecuteTask syncTask;
	/**
	 * The new task replaces any earlier one in syncTask and is set as the manager's progress
	 * report before it executes.
	 */
	final void startSync() {
		syncTask = new SyncExecuteTask(this);
		syncManager.setProgressReport(syncTask);
		syncTask.execute();
	}
	
	private SyncProgressTask progressTask;
	private void startInitialSync() {
		Log.d("BradeDex", "startSync");
		progressTask = new SyncProgressTask(this);
		syncManager.setProgressReport(progressTask);
		progressTask.execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync_notebooks);
		syncListView = (ListView)findViewById(R.id.syncChoiceListView);
		
		syncManager = new SyncManager();
		
		syncChoiceAdapter = new SyncChoiceAdapter(this, syncManager, syncListView);
		syncListView.setAdapter(syncChoiceAdapter);
		
		startInitialSync();
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		syncManager.release();
	}
	
	private void showMessage(String title, String msg, boolean finish) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (msg.length() > 0)
			builder.setMessage(msg);
		builder.setTitle(title);
		builder.setPositiveButton(getString(R.string.ok_btn), new SyncChoiceFinishListener(this, finish));
		builder.setCancelable(true);
		AlertDialog dlg = builder.create();
		dlg.show();
	}
	
	/**
	 * Each handled status shows a dialog with finish set to true, except 9, which does nothing.
	 * Unknown statuses are only logged.
	 */
	void handleSyncResult(int status) {
		switch(status) {
		case 4: {
				String error_msg = SyncErrorMessages.getErrorMessage();
				int error_code = SyncErrorMessages.getErrorCode();
				String message = null; 
				// Error code 18 gets its own invalid-account text plus a hint line. Any other code
				// is formatted into s_error_code_msg with the message first and the code second.
				if (error_code == 18) {
					message = getString(R.string.s_invalid_account_or_passwd);
					message += "\n" + getString(R.string.s_login_fail_hint);
					showMessage(getString(R.string.s_login_fail), message, true);
				} else {
					message = String.format(getString(R.string.s_error_code_msg),error_msg, error_code);
					showMessage(getString(R.string.s_login_fail), message, true);
				}
				break;
			}
		case 6: {
				String error_msg = SyncErrorMessages.getErrorMessage();
				int error_code = SyncErrorMessages.getErrorCode();
				String message = String.format(getString(R.string.s_error_code_msg), error_msg, error_code);
				showMessage(getString(R.string.s_sync_fail), message, true);
				break;
			}
		case 7: {
				String error_msg = SyncErrorMessages.getErrorMessage();
				int error_code = SyncErrorMessages.getErrorCode();
				String message = String.format(getString(R.string.s_error_code_msg), error_msg, error_code);
				showMessage(getString(R.string.s_start_login_fail), message, true);
				break;
			}
		case 8: {
				showMessage(getString(R.string.s_sync_succ), "", true);
				break;
			}
		case 9:
			break;
		case 10: {
				String error_msg = SyncErrorMessages.getErrorMessage();
				int error_code = SyncErrorMessages.getErrorCode();
				String message = String.format(getString(R.string.s_error_code_msg), error_msg, error_code);
				showMessage(getString(R.string.s_sync_fail), message, true);
				break;
			}
		case 11: {
				showMessage(getString(R.string.s_sync_succ), "", true);
				break;
			}
		default:
			Log.d("BradeDex", String.format("Error, incorrect answer %d", status)); 
			break;
		}
	}
}
