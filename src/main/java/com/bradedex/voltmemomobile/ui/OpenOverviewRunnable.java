/*
 * Runnable that starts ActivityOverview from the splash screen and then finishes the splash
 * activity, so it leaves the back stack.
 */
package com.bradedex.voltmemomobile.ui;

import android.content.Intent;

class OpenOverviewRunnable implements Runnable {
    final SplashScreen screen;

    OpenOverviewRunnable(final SplashScreen screen) {
        this.screen = screen;
    }
    @Override
    public void run() {
        Intent intent = new Intent(screen, ActivityOverview.class);
        screen.startActivity(intent);
        screen.finish();
    }
}
