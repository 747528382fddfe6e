package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyDismissListener implements DialogInterface.OnKeyListener {
    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
    {
        // Only the release of a back press counts, so one press acts once; auto-repeats are
        // ignored. Returning false leaves the key unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && event.getRepeatCount() == 0)
        {
            // The keep-open flag spares the dialog from one back press, then is cleared.
            if(!AppState.buyConfirmShown)
                dialog.dismiss();
            else
        	    AppState.buyConfirmShown = false;
        }
        return false;
    }
}
