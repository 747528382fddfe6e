/*
 * Thread whose run sets Start.instance's content view to AppState.currentLayoutId as it stands at
 * run time; the owner argument is ignored.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class ContentViewThread extends Thread {

    ContentViewThread(AppState owner) {
    }

    @Override
    public final void run() {
        Start.instance.setContentView(AppState.currentLayoutId);
    }
}
