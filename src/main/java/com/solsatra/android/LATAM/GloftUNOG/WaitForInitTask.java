/*
 * Waits for profile loading to finish, then posts UiThreadCallback to the UI thread so the pending
 * layout gets applied.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class WaitForInitTask implements Runnable {

    WaitForInitTask(AppState owner) {
    }

    @Override
    public final void run() {
        // Interrupts are swallowed, so the loop ends only when another thread clears
        // profileLoading, checked every 200 ms.
        while (AppState.profileLoading) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
        }

        AppState.profileLoading = false;

        Start.instance.runOnUiThread(new UiThreadCallback(this));
    }
}
