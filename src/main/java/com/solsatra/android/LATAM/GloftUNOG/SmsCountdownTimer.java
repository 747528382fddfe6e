/*
 * Counts down the pending SMS wait once per second and shows the remaining seconds under the
 * sending-SMS caption. When time runs out it unregisters the SMS receiver and sets
 * AppState.pendingSmsTimeout to -1.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.os.CountDownTimer;
import android.widget.TextView;

final class SmsCountdownTimer extends CountDownTimer {
    SmsCountdownTimer(AppState owner, long millisInFuture, long countDownInterval) {
        super(millisInFuture, 1000);
    }

    @Override
    public final void onFinish() {
        if (Start.smsReceiverRegistered) {
            Start.instance.unregisterReceiver(Start.smsReceiver);
            Start.smsReceiverRegistered = false;
        }

        AppState.pendingSmsTimeout = -1;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        // Decremented by hand to match the 1000 ms tick, e.g. 30000 displays 29 after the first
        // tick.
        AppState.pendingSmsTimeout -= 1000;
        // When the caption view is absent the exception is swallowed and the countdown carries on.
        try {
            TextView tv = (TextView) Start.instance.findViewById(R.id.text_view_country_selection_caption);
            tv.setText(Start.instance.getString(R.string.MAINTEXT_SENDING_SMS) + "\n" + (AppState.pendingSmsTimeout / 1000));
        } catch (Exception ex) {
        }
    }
}
