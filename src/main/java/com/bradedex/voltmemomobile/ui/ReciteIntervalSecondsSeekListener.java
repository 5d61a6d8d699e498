/*
 * Labels a seek bar in whole seconds, treating progress as tenths of a second with a floor of 20.
 */
package com.bradedex.voltmemomobile.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class ReciteIntervalSecondsSeekListener implements
        SeekBar.OnSeekBarChangeListener {

    final ActivityRecite recite;
    final TextView label;

    ReciteIntervalSecondsSeekListener(ActivityRecite activity, TextView tv) {
        this.recite = activity;
        this.label = tv;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Integer division drops the remainder: progress 5 shows 2s, 35 shows 3s and 80 shows 8s.
        int r = progress < 20 ? 20 : progress;
        label.setText((r / 10) + "s");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
