/*
 * Carries one progress value and caption to the shared download widgets. It hides the secondary
 * bar, shows the download bar and caption, and sets the progress.
 */
package com.solsatra.android2d.igp;

import android.view.View;

final class ProgressUpdateRunnable implements Runnable
{
    private int progress;
    private String caption;

    ProgressUpdateRunnable(int progress, String caption)
    {
        this.progress = progress;
        this.caption = caption;
    }

    @Override
    public final void run()
    {
        // This runs without a null check, so the secondary bar must already be bound.
        IGPDownloadFreemium.secondaryProgressBar.setVisibility(View.GONE);
        if(IGPDownloadFreemium.downloadProgressBar != null)
        {
            IGPDownloadFreemium.downloadProgressBar.setVisibility(View.VISIBLE);
            IGPDownloadFreemium.statusTextView.setVisibility(View.VISIBLE);
            IGPDownloadFreemium.downloadProgressBar.setProgress(progress);
        }
        // A null or failing caption view leaves the caption unchanged and does not stop the
        // update.
        try
        {
            if(IGPDownloadFreemium.statusTextView != null)
                IGPDownloadFreemium.statusTextView.setText(caption);
        }
        catch(Exception exception) { }
    }
}
