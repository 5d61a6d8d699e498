/*
 * Runs on the handler's thread once ImageDataFetchRunnable has downloaded an image to a temporary
 * file. It adds that file's data to the shared image cache under the task's word, and logs the
 * word if the add fails.
 */
package com.bradedex.voltmemomobile.ui;

import android.util.Log;

import com.bradedex.voltmemomobile.holders.ImageExplanationHolder;
import com.bradedex.voltmemomobile.support.AppUtils;

class AddImageDataRunnable implements Runnable {

    final ImageDataFetchRunnable task;
    final String path;

    AddImageDataRunnable(ImageDataFetchRunnable task, String path) {
        this.task = task;
        this.path = path;
    }

    @Override
    public void run() {
        if (ImageExplanationHolder.getCache().AddImageData(path,
                task.word, 1)) {
            // Refreshes only while state is 2, so the new image appears without redrawing
            // earlier stages.
            if (this.task.recite.state == 2) {
                task.recite.showWordImage(false, true);
            }
        } else {
            Log.d("BradeDex", "Fail to AddImageData for " + task.word);
        }
        // The temp file is deleted whether or not the add worked.
        AppUtils.deleteFile(this.path);
    }

}
