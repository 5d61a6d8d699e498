/*
 * Dialog button handler that dismisses the dialog and, when built with needFinish set, also
 * finishes the given activity; showMessageDialog uses it for its OK button.
 */
package com.bradedex.voltmemomobile.support;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener {
    final boolean needFinish;
    final Activity activityToFinish;
    FinishOnClickListener(boolean needFinish, Activity activityToFinish) {
        this.needFinish = needFinish;
        this.activityToFinish = activityToFinish;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (needFinish) {
            activityToFinish.finish();
        }
    }
};
