package com.solsatra.android.LATAM.GloftUNOG;

import java.util.Timer;
import java.util.TimerTask;

/**
 * After the timeout, cancels the PurchaseRequest connection and marks it as timed out.
 */
public final class DelayedExitTask extends TimerTask {
    private static Timer timer;

    // The delay argument is ignored; the timeout is always five seconds
    public static void scheduleDelayedRun(long delay) {
        // Each call replaces the static timer, so an earlier one is cancelled first.
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        long j = 5000L;
        timer.schedule(new DelayedExitTask(), j);
    }

    @Override
    public final void run() {
        HttpConnection connection = PurchaseRequest.getConnection();
        connection.cancel();
        connection.timedOut = true;
        connection.inProgress = false;
    }

    /**
     * Throws NullPointerException if called before any schedule.
     */
    public static void stop() {
        timer.cancel();
    }
}
