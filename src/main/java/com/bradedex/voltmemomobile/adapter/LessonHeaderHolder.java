/*
 * Keeps a header row's title and arrow views so recycled header rows skip view lookups.
 */
package com.bradedex.voltmemomobile.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LessonHeaderHolder {
    final LessonListAdapter adapter;
    TextView titleView;
    ImageView arrowView;

    LessonHeaderHolder(LessonListAdapter adapter) {
        this.adapter = adapter;
    }
}
