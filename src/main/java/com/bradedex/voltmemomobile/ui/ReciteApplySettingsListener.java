/*
 * Applies the recite settings dialog. It reads the speed, interval and loop seek bars and the
 * image checkbox, writes the values into the running ActivityRecite and the shared voice player,
 * saves them through AppSettings, and then closes the dialog.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.bradedex.voltmemomobile.holders.DataHolder;
import com.bradedex.voltmemomobile.support.AppSettings;

class ReciteApplySettingsListener implements View.OnClickListener {

    final ActivityRecite recite;
    final SeekBar speedBar;
    final SeekBar intervalBar;
    final SeekBar loopBar;
    final CheckBox imgCheckBox;

    ReciteApplySettingsListener(ActivityRecite activity, SeekBar speedBar,
            SeekBar intervalBar, SeekBar loopBar, CheckBox imgCheckBox) {

        this.recite = activity;
        this.speedBar = speedBar;
        this.intervalBar = intervalBar;
        this.loopBar = loopBar;
        this.imgCheckBox = imgCheckBox;
    }

    @Override
    public void onClick(View v) {
        int speed = this.speedBar.getProgress();
        // Progress below 20 is raised to 20, the same floor the seconds labels use; for example, a
        // progress of 5 becomes 20.
        if (speed < 20) {
            speed = 20;
        }

        int interval = this.intervalBar.getProgress();
        if (interval < 20) {
            interval = 20;
        }

        // The loop value is not clamped, so a progress of 0 is passed straight through as the
        // replay delay.
        int loop = this.loopBar.getProgress();
        boolean imgShown = this.imgCheckBox.isChecked();

        // recallTime plus prepareTime equals the chosen speed; for example, 400 gives recallTime
        // 395 and prepareTime 5.
        this.recite.recallTime = speed - 5;
        this.recite.prepareTime = 5;
        this.recite.readingTime = interval;
        DataHolder.getVoicePlayer().setReplayDelay(loop);
        this.recite.showImage = imgShown;

        AppSettings.setImageShown(this.recite.showImage);
        // AppSettings stores the clamped speed, not recallTime, which is 5 less.
        AppSettings.setRecallTime(speed);
        AppSettings.setReadTime(interval);
        AppSettings.setLoopInterval(loop);

        this.recite.settingsDialog.dismiss();
    }

}
