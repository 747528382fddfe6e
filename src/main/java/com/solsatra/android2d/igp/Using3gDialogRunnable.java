/*
 * Runs on the UI thread to show the mobile-data confirmation dialog through the activity held by
 * DownloadStarter.
 */
package com.solsatra.android2d.igp;

final class Using3gDialogRunnable implements Runnable
{
    private DownloadStarter starter;

    Using3gDialogRunnable(DownloadStarter downloadStarter)
    {
        starter = downloadStarter;
    }

    @Override
    public final void run()
    {
        starter.freemium.showUsing3gDialog();
    }
}
