/*
 * Caches the views of one notebook card so that NotebookAdapter can fill a recycled row without
 * looking them up again.
 */
package com.bradedex.voltmemomobile.adapter;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class NotebookHolder {
    final NotebookAdapter adapter;
    TextView nameView, descriptionView;
    ImageView faceImage;
    RelativeLayout cloudGroup;
    CardView cardView;
    View outlineView;

    NotebookHolder(NotebookAdapter adapter) {
        this.adapter = adapter;
    }
}
