/*
 * Countdown that fails the SMS send when it runs out: on finish it sets result 2 and closes the
 * sender.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.os.CountDownTimer;

final class SmsTimeoutTimer extends CountDownTimer
{
    private SMSSender sender;
    
    SmsTimeoutTimer( SMSSender smsSender, long millisInFuture, long countDownInterval)
    {
        super( millisInFuture , countDownInterval );
        this.sender = smsSender;
    }

    @Override
    public final void onFinish()
    {
        this.sender.activity.setResult(2);
        this.sender.finish();
    }

    @Override
    public final void onTick(long millisUntilFinished)
    {
        Logger.debugLog("SMS - millisUntilFinished: "+millisUntilFinished);
        // Tracks the remaining time in the sender's defaultTimeOut by subtracting one interval per
        // tick; for example, 30000 with a 5000 interval drops to 25000 after the first tick.
        this.sender.defaultTimeOut = this.sender.defaultTimeOut - this.sender.defaultInterval;
    }
}
