/*
 * Click handler that closes the words view's error dialog, reading errorDialog from the activity
 * at click time rather than when the listener is built.
 */
package com.bradedex.voltmemomobile.ui;

import android.view.View;

class CloseDialogClickListener implements View.OnClickListener {
    final ActivityWordsView view;

    CloseDialogClickListener(final ActivityWordsView activityWordsView) {
        this.view = activityWordsView;
    }

    @Override
    public void onClick(final View v) {
        view.errorDialog.dismiss();
    }
}
