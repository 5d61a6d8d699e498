/*
 * Downloads one word's voice file to a temp path on whatever thread runs it. It then posts a
 * DownloadResultUpdater with the outcome to the handler.
 */
package com.bradedex.voltmemomobile.ui;

import android.os.Handler;

import com.bradedex.voltmemomobile.PackCore.NoteBook;
import com.bradedex.voltmemomobile.support.ServerApi;

class VoiceDownloadTask implements Runnable {
	final ActivityOverview overview;
	final String sourcePath;
	final String tempPath;
	final Handler handler;
	final NoteBook notebook;
	final String word;
	
	VoiceDownloadTask(ActivityOverview overview, String sourcePath, String tempPath, Handler handler,
			NoteBook notebook, String word) {
		this.overview = overview;
		this.sourcePath = sourcePath;
		this.tempPath = tempPath;
		this.handler = handler;
		this.notebook = notebook;
		this.word = word;
	}
	
	public void run() {
		boolean result = false;
		
		// If the overview was aborted, the fetch is skipped but a failed result is still posted,
		// so the pending count still drops for this word.
		if (!overview.aborted)
			result = ServerApi.downloadFile(sourcePath, tempPath);
		
		handler.post(new DownloadResultUpdater(this, result));
	}
}
