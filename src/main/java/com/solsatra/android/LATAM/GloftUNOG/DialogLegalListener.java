/*
 * Click handler that dismisses its dialog and then switches the game activity to the legal layout
 * through Start.gameActivity.setLayout.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Dialog;
import android.view.View;

final class DialogLegalListener implements View.OnClickListener {
    private Dialog dialog;
    
    DialogLegalListener(Dialog currentDialog) {
        dialog = currentDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
        Start.gameActivity.setLayout(com.solsatra.android.LATAM.GloftUNOG.R.layout.layout_legal);
    }

}
