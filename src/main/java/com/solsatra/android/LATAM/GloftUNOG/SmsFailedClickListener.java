/*
 * Button handler that switches the game activity to the SMS-failed layout, and does nothing when
 * no game activity is set.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class SmsFailedClickListener implements DialogInterface.OnClickListener
{
    SmsFailedClickListener(Start start)
    {
    }

    @Override
     public final void onClick(DialogInterface dialog, int which)
    {
       if (Start.gameActivity != null)
           Start.gameActivity.setLayout(R.layout.layout_sms_sent_failed);
    }
}
