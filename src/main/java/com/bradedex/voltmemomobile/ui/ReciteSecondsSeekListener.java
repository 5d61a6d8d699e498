/*
 * Labels a seek bar in whole seconds, using the same logic as ReciteIntervalSecondsSeekListener.
 */
package com.bradedex.voltmemomobile.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class ReciteSecondsSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ActivityRecite recite;
    final TextView label;

    ReciteSecondsSeekListener(ActivityRecite activity, TextView tv) {
        this.recite = activity;
        this.label = tv;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Values under 20 show as 2s, and the rest are divided by 10 with truncation, so 99 shows
        // 9s.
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
