/*
 * When the dialog it is attached to is cancelled, it hands control to the screenshot screen's
 * returnToIgp.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class ScreenshotCancelListener implements DialogInterface.OnCancelListener {
    private IGPScreenshot screenshot;

    ScreenshotCancelListener(IGPScreenshot screenshot) {
        this.screenshot = screenshot;
    }

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        this.screenshot.returnToIgp();
    }
}
