/*
 * Click handler that dismisses the dialog given at construction and does nothing else.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Dialog;
import android.view.View;

final class DialogDismissListener implements android.view.View.OnClickListener {

    private Dialog dialog;

    DialogDismissListener(Dialog currentDialog) {
        dialog = currentDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();
    }
}
