/*
 * Downloads the image at serverPath into a new temp file. On success it posts an
 * AddImageDataRunnable to the handler, which adds the image to the cache and deletes the file. On
 * failure it only logs the SyncErrorMessages detail.
 */
package com.bradedex.voltmemomobile.ui;

import android.os.Handler;
import android.util.Log;

import com.bradedex.voltmemomobile.support.AppUtils;
import com.bradedex.voltmemomobile.support.ServerApi;
import com.bradedex.voltmemomobile.support.SyncErrorMessages;

class ImageDataFetchRunnable implements Runnable {

    final ActivityRecite recite;
    final String serverPath;
    final Handler handler;
    final String word;

    ImageDataFetchRunnable(ActivityRecite activity, String serverPath, Handler handler, String word) {
        this.recite = activity;
        this.serverPath = serverPath;
        this.handler = handler;
        this.word = word;
    }

    @Override
    public void run() {
        final String tmpPath = AppUtils.createTempFilePath();
        if (ServerApi.downloadFile(this.serverPath, tmpPath)) {
            // Passing this lets the posted runnable read word and recite from this task.
            handler.post(new AddImageDataRunnable(this, tmpPath));
        } else {
            Log.d("BradeDex", "Fail to get file: " + SyncErrorMessages.getErrorDetail());
        }
    }

}
