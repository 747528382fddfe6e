/*
 * When the dialog is cancelled, it closes the dialog and clears paused on the shared download
 * task, which must already exist.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class CancelDownloadOnCancelListener implements DialogInterface.OnCancelListener
{
    CancelDownloadOnCancelListener(IGPDownloadFreemium igpdownloadfreemium)
    {
    }

    @Override
    public final void onCancel(DialogInterface dialoginterface)
    {
        dialoginterface.cancel();
        IGPDownloadFreemium.downloadTask.paused = false;
    }
}
