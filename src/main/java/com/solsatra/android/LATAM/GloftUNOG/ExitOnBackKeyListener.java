package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitOnBackKeyListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialogInterface, int n, KeyEvent keyEvent) {
        // Key code 4 is KEYCODE_BACK. Returning false leaves the event unconsumed.
        if (n == 4) {
            Start.instance.exitApplication();
        }
        return false;
    }
}
