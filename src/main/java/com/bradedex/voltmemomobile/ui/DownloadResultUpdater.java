/*
 * Runs on the handler's thread after one voice download ends. It lowers the overview's shared
 * pendingCount, updates the status text and button, then stores the voice data or logs the
 * failure.
 */
package com.bradedex.voltmemomobile.ui;

import android.util.Log;

import com.bradedex.voltmemomobile.R;
import com.bradedex.voltmemomobile.support.AppUtils;

class DownloadResultUpdater implements Runnable {
	final VoiceDownloadTask task;
	final boolean success;
	
	DownloadResultUpdater(VoiceDownloadTask task, boolean success) {
		this.task = task;
		this.success = success;
	}

	@Override
	public void run() {
		task.overview.pendingCount--;
		// When the last pending download reports, the status shows either aborted or all offline
		// and the button reads OK. For example, a count of 3 drops to 2 and shows 2 still
		// downloading.
		if (task.overview.pendingCount == 0) {
			if (task.overview.aborted)
				task.overview.statusText.setText(task.overview.getString(R.string.s_download_is_abort));
			else
				task.overview.statusText.setText(task.overview.getString(R.string.s_all_words_offline));

			task.overview.confirmButton.setText(task.overview.getString(R.string.ok_btn));
		} else {
			task.overview.statusText.setText(String.format(task.overview.getString(R.string.s_downloading_info), task.overview.pendingCount));
			task.overview.confirmButton.setText(task.overview.getString(R.string.downloading_dialog_btn));
		}
		
		if (success) {
			if (!task.notebook.AddVoiceData(task.tempPath, task.word))
				Log.d("BradeDex", "Fail to AddVoiceData: " + task.tempPath + ", word " + task.word);
		} else {
			Log.d("BradeDex", "Fail download: " + task.word);
		}
		
		// The temp file is deleted in every case, after AddVoiceData has had its chance to read
		// it.
		AppUtils.deleteFile(task.tempPath);
	}
}
