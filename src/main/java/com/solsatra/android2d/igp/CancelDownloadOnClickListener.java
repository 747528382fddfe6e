/*
 * A dialog button handler that closes the dialog and clears paused on the shared download task,
 * which must already exist.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class CancelDownloadOnClickListener implements DialogInterface.OnClickListener
{
    CancelDownloadOnClickListener(IGPDownloadFreemium igpdownloadfreemium)
    {
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        IGPDownloadFreemium.downloadTask.paused = false;
    }
}
