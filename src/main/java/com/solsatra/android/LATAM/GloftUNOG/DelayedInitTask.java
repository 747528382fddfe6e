/*
 * Waits 200 ms, then runs AppState.initProfile with loadingStarted raised around it, marks the
 * screen ready and finally calls AppState.afterInit.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class DelayedInitTask implements Runnable {

    DelayedInitTask(AppState owner) {
    }

    @Override
    public final void run() {
        try {
            // An interrupt only cuts the wait short; initialization still goes ahead.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        AppState.loadingStarted = true;

        AppState.initProfile();

        AppState.loadingStarted = false;
        AppState.screenReady = true;

        AppState.afterInit();
    }
}
