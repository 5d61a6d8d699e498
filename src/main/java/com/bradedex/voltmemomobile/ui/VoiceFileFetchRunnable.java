package com.bradedex.voltmemomobile.ui;

import android.os.Handler;
import android.util.Log;

import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.ServerApi;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

/**
 * Downloads a server file to a temp path on a worker thread and hands the result back to the
 * handler's thread.
 */
class VoiceFileFetchRunnable implements Runnable {

    final ActivityRecite recite;
    final String path;
    final Handler handler;
    final String name;

    /**
     * The serverPath argument goes into path, and the path argument goes into name, the key later
     * given to AddImageData.
     */
    VoiceFileFetchRunnable(ActivityRecite activity, String serverPath, Handler handler, String path) {
        this.recite = activity;
        this.path = serverPath;
        this.handler = handler;
        this.name = path;
    }

    @Override
    public void run() {
        final String tmpPath = AppUtils.createTempFilePath();
        // On failure only a log line is written; no image is added and the display is left as it
        // is.
        if (ServerApi.downloadFile(this.path, tmpPath)) {
            handler.post(new AddImageDataRunnable(this, tmpPath));
        } else {
            Log.d("BradeDex", "Fail to get file: " + SyncErrorMessages.getErrorDetail());
        }
    }

}
