/*
 * Labels a seek bar with its raw progress followed by ms, with no clamping or scaling, so 0 shows
 * 0ms and 400 shows 400ms.
 */
package com.bradedex.voltmemomobile.ui;

import android.widget.SeekBar;
import android.widget.TextView;

class ReciteMsSeekListener implements SeekBar.OnSeekBarChangeListener {

    final ActivityRecite recite;
    final TextView label;

    ReciteMsSeekListener(ActivityRecite activity, TextView tv) {
        this.recite = activity;
        this.label = tv;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        label.setText(progress + "ms");
    }

    /**
     * The tracking callbacks do nothing, since the label already follows every progress change.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
