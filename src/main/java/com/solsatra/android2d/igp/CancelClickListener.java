/*
 * Dialog button handler that just cancels its dialog; the screenshot passed in is not kept.
 */
package com.solsatra.android2d.igp;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    CancelClickListener(IGPScreenshot screenshot) {
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
    }
}
