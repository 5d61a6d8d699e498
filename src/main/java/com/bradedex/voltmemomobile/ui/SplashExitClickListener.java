/*
 * Dialog button handler on the splash screen that dismisses the dialog first and then finishes the
 * splash activity.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SplashExitClickListener implements DialogInterface.OnClickListener {
    final SplashScreen screen;

    SplashExitClickListener(final SplashScreen screen) {
        this.screen = screen;
    }
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        dialog.dismiss();
        screen.finish();
    }
}
