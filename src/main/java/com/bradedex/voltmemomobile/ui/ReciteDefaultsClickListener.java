package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * Resets the recite settings controls to their defaults without saving anything.
 */
class ReciteDefaultsClickListener implements View.OnClickListener {

    final ActivityRecite recite;
    final SeekBar intervalTimeBar;
    final SeekBar recallTimeBar;
    final SeekBar readingTimeBar;
    final CheckBox imgCheckBox;

    ReciteDefaultsClickListener(ActivityRecite activity, SeekBar intervalTimeBar,
            SeekBar recallTimeBar, SeekBar readingTimeBar, CheckBox imgCheckBox) {

        this.recite = activity;
        this.intervalTimeBar = intervalTimeBar;
        this.recallTimeBar = recallTimeBar;
        this.readingTimeBar = readingTimeBar;
        this.imgCheckBox = imgCheckBox;
    }

    @Override
    public void onClick(View v) {
        // The replay delay 400 is in milliseconds; recall 80 and reading 30 are tenths of a second
        // by the labels' division by 10, so they read 8s and 3s.
        this.intervalTimeBar.setProgress(400);
        this.recallTimeBar.setProgress(80);
        this.readingTimeBar.setProgress(30);
        this.imgCheckBox.setChecked(true);
    }

}
