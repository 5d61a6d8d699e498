/*
 * Feeds every touch to the activity's gesture detector and then returns false, so the view still
 * receives the event.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.MotionEvent;
import android.view.View;

class TutorTouchListener implements View.OnTouchListener {

    final ActivityReciteTutor tutor;

    TutorTouchListener(ActivityReciteTutor activity) {
        this.tutor = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        this.tutor.gestureDetector.onTouchEvent(event);

        return false;
    }

}
