/*
 * Positive-button handler that marks the SMS as a retry and asks the Start activity to build the
 * SMS message again.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class ConfirmClickListener2 implements DialogInterface.OnClickListener
{
    private Start activity;

    ConfirmClickListener2(Start activity)
    {
       this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
       Start.isSmsRetry = true;
       this.activity.buildSmsMessage();
    }
}
