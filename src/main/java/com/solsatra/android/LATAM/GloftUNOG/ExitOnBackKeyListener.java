/*
 * Dialog key listener that exits the application through Start.instance when the back key arrives.
 * Every other key passes through untouched.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitOnBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
        // Returning false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Start.instance.exitApplication();
        }
        return false;
    }
}
