package com.solsatra.android.LATAM.GloftUNOG;

final class SmsScreenUiTask extends Thread {

    private SmsScreenTimerTask task;

    SmsScreenUiTask(SmsScreenTimerTask task2) {
        task = task2;
    }

    @Override
    public final void run() {
        // This check only logs; it does not stop the layout from being shown.
        if (task.screenId == com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_sms_sent_sucess &&
                Logger.isFlagSet("PREFERENCES_GAME_UNLOCKED")) {
            Logger.log("runOnUiThread(): Game was unlocked!");
        }

        // the default screen is not shown until it is ready
        if (task.screenId == task.screen.getDefaultLayoutId() && !AppState.screenReady)
            return;

        Logger.log("runOnUiThread(): ***** run()");
        // The timer is cancelled before the layout is shown, so it fires only once.
        task.screen.screenTimer.cancel();
        task.screen.showLayout(task.screenId);

    }

}
