/*
 * Calls the activity's tick about every 100 ms. Each run reposts itself on the activity's handler
 * before calling tick.
 */
package com.bradedex.voltmemomobile.ui;

class ReciteTickRunnable implements Runnable {

    final ActivityRecite recite;

    ReciteTickRunnable(ActivityRecite activity) {
        this.recite = activity;
    }

    public void run() {
        this.recite.handler.postDelayed(this, 100);
        this.recite.tick();
    }

}
