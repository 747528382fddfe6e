/*
 * Starts the in-app download when the user taps to confirm in the dialog. It binds the shared
 * progress bars and caption, takes the target file name from the download link, starts a
 * FileDownloadTask on that link and dismisses the dialog.
 */
package com.solsatra.android2d.igp;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsatra.android.LATAM.GloftUNOG.R;

final class DownloadNowListener implements View.OnClickListener
{
    private IGPDownloadFreemium freemium;
    private AlertDialog dialog;

    DownloadNowListener(IGPDownloadFreemium igpdownloadfreemium, AlertDialog alertdialog)
    {
        freemium = igpdownloadfreemium;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        IGPDownloadFreemium.secondaryProgressBar = (ProgressBar)freemium.findViewById(R.id.progressBar1);
        IGPDownloadFreemium.downloadProgressBar = (ProgressBar)freemium.findViewById(R.id.progress_bar_downloading);
        // In landscape the download bar is set to two thirds of the screen width, for example 1280
        // becomes 853 after integer division.
        if(!IGP.isPortrait)
            IGPDownloadFreemium.downloadProgressBar.getLayoutParams().width = (2 * IGP.screenWidth) / 3;
        IGPDownloadFreemium.statusTextView = (TextView)freemium.findViewById(R.id.text_view_download_caption);
        String downloadUrl = IGPDownloadFreemium.downloadLink;
        IGPDownloadFreemium.apkFileName = null;
        IGPDownloadFreemium.downloadDir = IGPDownloadFreemium.getTempDownloadPath();
        int lastSlash = downloadUrl.lastIndexOf('/');
        if(lastSlash != -1)
            IGPDownloadFreemium.apkFileName = downloadUrl.substring(1 + lastSlash, downloadUrl.length());
        // The task is stored in a shared static field so the cancel and pause listeners can reach
        // it.
        IGPDownloadFreemium.downloadTask = new FileDownloadTask(IGPDownloadFreemium.downloadDir, IGPDownloadFreemium.apkFileName, freemium);
        IGPDownloadFreemium.downloadTask.execute(new String[] {
            downloadUrl
        });
        dialog.dismiss();
    }
}
