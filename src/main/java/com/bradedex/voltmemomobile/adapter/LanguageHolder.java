/*
 * Keeps a language row's flag and name views for reuse when the row is recycled.
 */
package com.bradedex.voltmemomobile.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class LanguageHolder {
    final LanguageAdapter adapter;
    ImageView flagView;
    TextView nameView;

    LanguageHolder(LanguageAdapter adapter) {
        this.adapter = adapter;
    }
}
