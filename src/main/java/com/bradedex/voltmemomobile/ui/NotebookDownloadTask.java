/*
 * Downloads a notebook package in the background while a non-cancelable progress dialog covers the
 * notebook list screen. execute takes the server path first and the local package path second.
 * doInBackground returns the local path on success or null on failure. On the UI thread a non-null
 * result is copied into the notebooks directory as an .nbk file and the temporary package is
 * deleted. If that file exists, the list screen receives its name and closes. A null result only
 * shows a failure toast.
 */
package com.bradedex.voltmemomobile.ui;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.bradedex.voltmemomobile.PackCore.ToolKit;
import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.BradeDexApplication;
import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.ServerApi;

public class NotebookDownloadTask extends AsyncTask<String, String, String>
{
	private ProgressDialog progressDialog = null;
	final ActivityClassifyNotebookList classifyList;
	
	public NotebookDownloadTask(ActivityClassifyNotebookList classifyList)
	{

		this.classifyList = classifyList;
		/* Waiting dialog shown while the notebook is downloaded */
		progressDialog = new ProgressDialog(classifyList);
		progressDialog.setMessage(this.classifyList.getString(R.string.s_downloading_file));
		progressDialog.setCancelable(false);
	}	
	
	protected void onPreExecute()
	{
		if (progressDialog != null)
			progressDialog.show();	//show 'Waiting' dialog
	}

	protected String doInBackground(String... paths)
	{
		String serverPath = paths[0];
		String localPackPath = paths[1];

		// ToolKit.updateModifiedTimeEx runs only after a successful download.
		if (ServerApi.downloadPackage(serverPath, localPackPath))
			ToolKit.updateModifiedTimeEx(localPackPath);
		else
			localPackPath = null;

		return localPackPath;
	}

	protected void onDownloadFinished(String notebookSourcePath)
	{
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		
		if (notebookSourcePath != null) {
			String nbName = AppUtils.getFileNameWithoutExtension(notebookSourcePath);
			// For example, a source file named lesson1 with any extension is stored as
			// lesson1.nbk.
			String nbTargetPath = AppUtils.getNotebooksDir() + nbName + ".nbk";
			AppUtils.copyFile(notebookSourcePath, nbTargetPath);
			AppUtils.deleteFile(notebookSourcePath);
			
			// Success is judged by the target file existing after the copy. If it is missing, no
			// toast appears and the screen stays open.
			if (AppUtils.fileExists(nbTargetPath)) {
				Toast.makeText(BradeDexApplication.getContext(), this.classifyList.getString(R.string.w_get_succ), Toast.LENGTH_LONG).show();
				
				classifyList.returnNotebookResult(nbName + ".nbk");
				classifyList.finish();
			}
		} else {
			Toast.makeText(BradeDexApplication.getContext(), this.classifyList.getString(R.string.w_get_fail), Toast.LENGTH_LONG).show();
		}
	}

	protected void onPostExecute(String result)
	{
		onDownloadFinished(result);
	}

	protected void onProgressUpdate(String... progress)
	{
		Log.d("ANDROID_ASYNC", progress[0]);
		progressDialog.setProgress(Integer.parseInt(progress[0]));
	}
}
