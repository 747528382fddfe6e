/*
 * Runnable that, when run, finishes the activity held in Start.instance.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class ActivityFinisher implements Runnable {

    @Override
    public final void run() {
        Start.instance.finish();
    }
}
