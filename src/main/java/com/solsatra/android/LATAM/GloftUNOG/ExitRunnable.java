package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Ends the process once the wrapper and game activities have closed.
 */
final class ExitRunnable implements Runnable {
    private final Start start;

    ExitRunnable(Start start) {
        this.start = start;
    }

    @Override
    public final void run() {
        // This polls every 100 ms and ignores interrupts, so only the activity's destruction ends
        // the wait.
        while (!start.isDestroyed()) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e) {
            }
        }
        System.exit(0);
    }
}
