/*
 * Keeps a lesson row's name, turn, circle and lock views for reuse by recycled rows.
 */
package com.bradedex.voltmemomobile.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LessonItemHolder {
    final LessonListAdapter adapter;
    TextView nameView, turnView;
    ImageView circleImage, lockImage;

    LessonItemHolder(LessonListAdapter adapter) {
        this.adapter = adapter;
    }
}
