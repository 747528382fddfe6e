/*
 * Dialog cancel handler that clears the shared flag marking the demo-ended dialog as shown.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
	CancelListener(Start start)
	{
	}

    public final void onCancel(DialogInterface dialog)
    {
        AppState.demoEndedDialogShown = false;
    }
}
