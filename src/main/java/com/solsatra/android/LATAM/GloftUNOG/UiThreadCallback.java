/*
 * Calls AppState.applyPendingLayout; WaitForInitTask posts it through runOnUiThread, and the task
 * argument is ignored.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class UiThreadCallback extends Thread {

    UiThreadCallback(WaitForInitTask task) {
    }

    @Override
    public final void run() {
        AppState.applyPendingLayout();
    }
}
