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
    public void onClick(DialogInterface arg0, int arg1) {
        arg0.dismiss();
        if (needFinish) {
            activityToFinish.finish();
        }
    }
};
