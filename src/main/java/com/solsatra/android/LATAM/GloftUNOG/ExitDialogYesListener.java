/*
 * Confirm-button handler for the exit dialog; it keeps the Start activity and calls its
 * exitApplication on click.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class ExitDialogYesListener implements DialogInterface.OnClickListener
{
    private Start activity;

    ExitDialogYesListener(Start start)
    {
        this.activity = start;
    }

    public final void onClick(DialogInterface dialog, int which)
    {
        this.activity.exitApplication();
    }
}
