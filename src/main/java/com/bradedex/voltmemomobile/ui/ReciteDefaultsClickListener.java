package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

/**
 * Resets the recite settings controls to their defaults without saving anything.
 */
class ReciteDefaultsClickListener implements View.OnClickListener {

    final ActivityRecite recite;
    final SeekBar speedBar;
    final SeekBar intervalBar;
    final SeekBar loopBar;
    final CheckBox imgCheckBox;

    ReciteDefaultsClickListener(ActivityRecite activity, SeekBar speedBar,
            SeekBar intervalBar, SeekBar loopBar, CheckBox imgCheckBox) {

        this.recite = activity;
        this.speedBar = speedBar;
        this.intervalBar = intervalBar;
        this.loopBar = loopBar;
        this.imgCheckBox = imgCheckBox;
    }

    @Override
    public void onClick(View v) {
        // Speed 400 and interval 80 are tenths of a second by the labels' division by 10, so they
        // read 40s and 8s; 30 is the raw loop value.
        this.speedBar.setProgress(400);
        this.intervalBar.setProgress(80);
        this.loopBar.setProgress(30);
        this.imgCheckBox.setChecked(true);
    }

}
