package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppSettings;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

/**
 * Asks the server to share a notebook for a share code, then either offers the download or shows
 * the error detail.
 */
public class ShareRequestTask extends AsyncTask<String, Void, Boolean>
{
	private ProgressDialog progressDialog;
	final ActivityClassifyNotebookList classifyList;
	
	public ShareRequestTask(ActivityClassifyNotebookList classifyList)
	{
		this.classifyList = classifyList;
		// Waiting dialog shown until the share result returns
		progressDialog = new ProgressDialog(classifyList);
		progressDialog.setMessage(this.classifyList.getString(R.string.s_questiong_share_info));
		progressDialog.setCancelable(false);
	}	

	protected void onPreExecute()
	{
		progressDialog.show();
	}

	protected Boolean doInBackground(String... params)
	{
		String shareCode = params[0];
		// Runs off the UI thread, so fetchShareInfo must not touch views.
		return classifyList.notebookInfo.fetchShareInfo(shareCode, AppSettings.getMkey());
	}

	protected void onPostExecute(Boolean result)
	{	
		onShareResult(result);
	}
	
	protected void onShareResult(Boolean success) {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A null result would throw here when unboxed.
		if (success) {
			classifyList.showDownloadConfirm();
		} else {
			classifyList.showMessageDialog(classifyList.getString(R.string.s_fail_to_quest),
					SyncErrorMessages.getErrorDetail(), false);
		}
	}
}
