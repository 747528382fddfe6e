/*
 * Waits 200 ms, then calls sendSMS2 on the SMSSender given at construction; an interrupt only
 * shortens the wait.
 */
package com.solsatra.android.LATAM.GloftUNOG;

// Send SMS after delay
final class SmsSenderDelayTask implements Runnable {

    SmsSenderDelayTask(SMSSender s) {
        sender = s;
    }

    public final void run() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }

        boolean igpActive = SMS.igpActive;

        sender.sendSMS2();

        return;
    }

    private SMSSender sender;
}
