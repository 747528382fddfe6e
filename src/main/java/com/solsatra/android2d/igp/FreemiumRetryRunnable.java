package com.solsatra.android2d.igp;

final class FreemiumRetryRunnable implements Runnable
{
    private DownloadStarter starter;

    FreemiumRetryRunnable(DownloadStarter downloadstarter1)
    {
        starter = downloadstarter1;
    }

    @Override
    public final void run()
    {
        starter.freemium.showUsing3gDialog();
    }
}
