/*
 * A dialog button handler that cancels the shared download task with interruption, if one was
 * started, and then finishes the download activity.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class CancelAndFinishListener implements DialogInterface.OnClickListener
{
    private IGPDownloadFreemium freemium;

    CancelAndFinishListener(IGPDownloadFreemium igpdownloadfreemium)
    {
        freemium = igpdownloadfreemium;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i)
    {
        if(IGPDownloadFreemium.downloadTask != null)
            IGPDownloadFreemium.downloadTask.cancel(true);
        freemium.finish();
    }
}
