/*
 * Finishes the splash activity whenever the dialog it is attached to is cancelled instead of being
 * answered with a button.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.DialogInterface;

class SplashCancelListener implements DialogInterface.OnCancelListener {
    final SplashScreen screen;

    SplashCancelListener(final SplashScreen screen) {
        this.screen = screen;
    }
    @Override
    public void onCancel(final DialogInterface dialog) {
        screen.finish();
    }
}
