/*
 * Runnable that logs and then calls setDemoEnded on the AppState passed to setScreen; setScreen
 * must run first, since owner starts out null.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class DemoEndTask implements Runnable {
    private AppState owner;
    public final void setScreen(AppState o) {
        this.owner = o;
        adsEnded = false;
    }

    private boolean adsEnded = false;

    public final void run() {
        Logger.debugLog(" End ads time ");

        Logger.debugLog(" Set Demo End");

        owner.setDemoEnded();
    }
}
