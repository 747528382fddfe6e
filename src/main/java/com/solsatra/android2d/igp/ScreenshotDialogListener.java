/*
 * Any dialog button cancels the dialog rather than dismissing it, so a registered cancel listener
 * also runs.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class ScreenshotDialogListener implements DialogInterface.OnClickListener {
    ScreenshotDialogListener(IGPScreenshot screenshot) {}

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.cancel();
    }
}
