package com.solsatra.android.LATAM.GloftUNOG;

final class SmsScreenUiTask extends Thread {

    private SmsScreenTimerTask task;

    SmsScreenUiTask(SmsScreenTimerTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // This check only logs; it does not stop the layout from being shown.
        if (task.screenId == com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_sms_sent_sucess &&
                Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
            Logger.debugLog("runOnUiThread(): Game was unlocked!");
        }

        // the default screen is not shown until it is ready
        if (task.screenId == task.screen.getHomeLayout() && !AppState.screenReady)
            return;

        Logger.debugLog("runOnUiThread(): ***** run()");
        // This task is cancelled before the layout is shown, so it fires only once; the timer
        // stays for the next layout.
        task.cancel();
        task.screen.setLayout(task.screenId);

    }

}
