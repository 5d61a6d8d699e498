package com.bradedex.voltmemomobile.ui;

/**
 * Marks the current word as known and then either ends the session or shows the next word with a
 * fresh recall phase and the updated counts.
 */
class ReciteRestartRunnable implements Runnable {

    final ActivityRecite recite;

    ReciteRestartRunnable(ActivityRecite activity) {
        this.recite = activity;
    }

    @Override
    public void run() {
        recite.paused = false;
        // ChooseRight runs before the size check, so clearing the last word makes the size 0 and
        // finishes the session.
        recite.recite.ChooseRight();
        if (recite.recite.GetDataSize() == 0) {
            recite.onAllWordsRecited();
        } else {
            recite.resetExplanationViews();
            recite.showNewWord();
            recite.stepCount = 0;
            recite.state = 0;
            recite.progressBar.setProgress(0);
            recite.refreshWordStats();
        }
    }

}
