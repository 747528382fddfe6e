/*
 * Button handler that cancels its dialog and clears the shared flag marking the demo-ended dialog
 * as shown.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener
{
	DismissClickListener(Start start)
	{
	}
  
    public final void onClick(DialogInterface dialog, int which)
    {
    	dialog.cancel();
    	AppState.demoEndedDialogShown = false;
    }
}
