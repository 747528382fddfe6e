/*
 * Button handler that clears the retry flag before the Start activity builds the SMS message, the
 * counterpart of the retry confirmation.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class DeclineClickListener implements DialogInterface.OnClickListener
{
	private Start activity;
	
	DeclineClickListener(Start activity)
	{
       this.activity = activity;
	}

    public final void onClick(DialogInterface dialog, int which)
    {
       Start.isSmsRetry = false;
       this.activity.buildSmsMessage();
    }
 }
