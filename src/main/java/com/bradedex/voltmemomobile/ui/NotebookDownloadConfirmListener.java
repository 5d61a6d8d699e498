package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;
import android.os.AsyncTask;

import com.bradedex.voltmemomobile.support.AppUtils;

/**
 * Downloads the current notebook into the app cache as name.nbk.
 */
class NotebookDownloadConfirmListener implements DialogInterface.OnClickListener {
    final ActivityClassifyNotebookList list;

    NotebookDownloadConfirmListener(final ActivityClassifyNotebookList list) {
        this.list = list;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();

        String downloadUrl = list.notebookInfo.getDownloadUrl();
        // The notebook name becomes the file name with '/' as '_', e.g. "Verbs/Nouns" gives
        // cacheDir/Verbs_Nouns.nbk, so the file stays in the cache folder.
        String fileName = list.notebookInfo.getNotebookName().replace('/', '_');
        String filePath = AppUtils.getAppCacheDir() + "/" + fileName + ".nbk";
        AsyncTask<String, String, String> downloadTask = new NotebookDownloadTask(list);
        downloadTask.execute(downloadUrl, filePath);
	}
}
