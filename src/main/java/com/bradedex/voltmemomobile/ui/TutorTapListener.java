/*
 * A confirmed single tap finishes the tutorial when the pager is on index 6, its last page. Every
 * tap is logged.
 */
package com.bradedex.voltmemomobile.ui;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class TutorTapListener extends GestureDetector.SimpleOnGestureListener {

    final ActivityReciteTutor tutor;

    TutorTapListener(ActivityReciteTutor activity) {
        super();
        this.tutor = activity;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        int i = this.tutor.tutorPager.getCurrentItem();
        if (i == 6) {
            this.tutor.finish();
        }
        Log.d("BradeDex", "Tap");

        // Returning true marks the tap as handled.
        return true;
    }

}
