/*
 * Keeps a settings row's title and detail views for reuse by recycled rows.
 */
package com.bradedex.voltmemomobile.adapter;

import android.widget.TextView;

class SettingsHolder {
    final SettingsAdapter adapter;
    TextView titleView, detailView;

    SettingsHolder(SettingsAdapter adapter) {
        this.adapter = adapter;
    }
}
