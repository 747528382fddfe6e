/*
 * TimerTask that, on each tick, posts an SmsScreenUiTask to the UI thread carrying this task's
 * screen and layout id; that task cancels this one when it shows the layout.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import java.util.TimerTask;

public final class SmsScreenTimerTask extends TimerTask {

    /* package */
    int screenId;

    AppState screen;

    @Override
    public final void run() {
        Logger.debugLog("SMSScreenTimerTask: ***** run() begin" + screenId);
        Start.instance.runOnUiThread(new SmsScreenUiTask(this));
        Logger.debugLog("SMSScreenTimerTask: ***** run() end");
    }

    public SmsScreenTimerTask(AppState a, int i) {
        screenId = i;
        screen = a;
    }
}
