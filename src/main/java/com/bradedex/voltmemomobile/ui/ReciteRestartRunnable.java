package com.bradedex.voltmemomobile.ui;

/**
 * Marks the current word as known and then either ends the session or shows the next word with a
 * reset timer.
 */
class ReciteRestartRunnable implements Runnable {

    final ActivityRecite recite;

    ReciteRestartRunnable(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void run() {
        recite.isChoosing = false;
        // ChooseRight runs before the size check, so clearing the last word makes the size 0 and
        // finishes the session.
        recite.reciteEngine.ChooseRight();
        if (recite.reciteEngine.GetDataSize() == 0) {
            recite.onReciteFinished();
        } else {
            recite.loadCurrentWord();
            recite.resetViews();
            recite.tickCount = 0;
            recite.displayStage = 0;
            recite.progressBar.setProgress(0);
            recite.startTimer();
        }
    }

}
