/*
 * When the dialog is cancelled, it closes the dialog and finishes the download activity.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class FinishOnCancelListener implements DialogInterface.OnCancelListener
{
    private IGPDownloadFreemium freemium;

    FinishOnCancelListener(IGPDownloadFreemium igpdownloadfreemium)
    {
        freemium = igpdownloadfreemium;
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        dialoginterface.cancel();
        freemium.finish();
    }
}
