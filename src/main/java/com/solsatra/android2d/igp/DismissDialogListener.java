/*
 * A view click handler that cancels the given dialog and finishes the download activity; the view
 * argument is ignored.
 */
package com.solsatra.android2d.igp;

import android.app.AlertDialog;
import android.view.View;

final class DismissDialogListener implements View.OnClickListener
{
    private IGPDownloadFreemium freemium;
    private AlertDialog dialog;

    DismissDialogListener(IGPDownloadFreemium igpdownloadfreemium, AlertDialog alertdialog)
    {
        freemium = igpdownloadfreemium;
        dialog = alertdialog;
    }

    @Override
    public final void onClick(View view)
    {
        dialog.cancel();
        freemium.finish();
    }
}
