/*
 * Key handler for the exit dialog that sends the back key either to Start.onBackKey or to closing
 * the dialog, depending on shared back-key state.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ExitDialogKeyListener implements DialogInterface.OnKeyListener
{
    ExitDialogKeyListener(Start start)
    {
    }
    
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // The action is not checked here, so both press and release reach onBackKey while no back
        // key is pending and the window has focus.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (!Start.backKeyPending) && (Start.hasWindowFocus))
            Start.onBackKey(true);
        else if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_UP) && (event.getRepeatCount() == 0))
            if (!AppState.backPressedExit)
            {
                AppState.demoEndedDialogShown = false;
                dialog.cancel();
            }
            else
            {
                AppState.backPressedExit = false;
            }
        // Always false, so the dialog's default key handling still runs.
        return false;
    }
}
