/*
 * Obtains a download link, checks that the file behind it has a known size, and starts the
 * download or ends the activity. It polls requestDownloadLink, leaves with result 101 when in-app
 * download is off, and returns silently if a cancel was requested. It asks about mobile data on
 * the UI thread when required, or starts a FileDownloadTask. Every failure path finishes the
 * activity with IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED.
 */
package com.solsatra.android2d.igp;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftUNOG.R;

import java.net.HttpURLConnection;
import java.net.URL;

final class DownloadStarter implements Runnable
{
    final IGPDownloadFreemium freemium;

    DownloadStarter(IGPDownloadFreemium igpdownloadfreemium)
    {
        freemium = igpdownloadfreemium;
    }

    @Override
    public final void run()
    {
        IGPDownloadFreemium.downloadEnabled = false;
        // This makes up to 6 attempts with a 4 s sleep before each, so about 24 s pass before it
        // gives up; an interrupted sleep just moves on to the attempt.
        for(int i = 0; i < 6; i++)
        {
            try
            {
                Thread.sleep(4000L);
            }
            catch(InterruptedException interruptedexception) { }
            if(!IGPDownloadFreemium.requestDownloadLink())
                continue;
            IGPDownloadFreemium.downloadEnabled = true;
            break;
        }

        if(IGPDownloadFreemium.downloadEnabled)
        {
            // With in-app download off, result code 101 returns control to the caller instead of
            // downloading here.
            if(!FreemiumConfig.downloadInApp)
            {
                freemium.setResult(101);
                freemium.finish();
                return;
            }
            // A pending cancel ends the run without setting any result.
            if(IGPDownloadFreemium.cancelRequested)
                return;
            try
            {
                // The connection is opened only to read the content length and is disconnected at
                // once. A length of 0 or less, which includes an unknown length, counts as a
                // failure.
                HttpURLConnection httpurlconnection = (HttpURLConnection)(new URL(IGPDownloadFreemium.downloadLink)).openConnection();
                httpurlconnection.setRequestMethod("GET");
                httpurlconnection.setConnectTimeout(60000);
                httpurlconnection.setReadTimeout(180000);
                httpurlconnection.setDoOutput(false);
                httpurlconnection.connect();
                IGPDownloadFreemium.totalDownloadSize = httpurlconnection.getContentLength();
                httpurlconnection.disconnect();
                if(IGPDownloadFreemium.totalDownloadSize <= 0L)
                    throw new Exception();
                // On mobile data with confirmation on, the UI thread shows a dialog and this run
                // ends without starting the download.
                if(FreemiumConfig.confirmMobileDownload && !IGPUtils.isWifiConnected(IGPDownloadFreemium.instance))
                {
                    IGPDownloadFreemium.instance.runOnUiThread(new Using3gDialogRunnable(this));
                    return;
                }
                IGPDownloadFreemium.secondaryProgressBar = (ProgressBar)freemium.findViewById(R.id.progressBar1);
                IGPDownloadFreemium.downloadProgressBar = (ProgressBar)freemium.findViewById(R.id.progress_bar_downloading);
                IGPDownloadFreemium.statusTextView = (TextView)freemium.findViewById(R.id.text_view_download_caption);
                String downloadUrl = IGPDownloadFreemium.downloadLink;
                IGPDownloadFreemium.apkFileName = null;
                IGPDownloadFreemium.downloadDir = IGPDownloadFreemium.getTempDownloadPath();
                int lastSlash = downloadUrl.lastIndexOf('/');
                if(lastSlash != -1)
                    IGPDownloadFreemium.apkFileName = downloadUrl.substring(1 + lastSlash, downloadUrl.length());
                IGPDownloadFreemium.downloadTask = new FileDownloadTask(IGPDownloadFreemium.downloadDir, IGPDownloadFreemium.apkFileName, freemium);
                IGPDownloadFreemium.downloadTask.execute(new String[] {
                    downloadUrl
                });
                return;
            }
            catch(Exception exception) { }
        }
        // Reached when all polling attempts fail or the size check throws.
        freemium.setResult(IGP.DIALOG_IGP_ERROR_DOWNLOAD_FAILED);
        freemium.finish();
    }
}
