/*
 * Click handler that dismisses its dialog, clears Start.isSmsRetry, then either starts SMS sending
 * or builds the SMS message, depending on profile field 19.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Dialog;
import android.view.View;

final class DialogContinueListener implements View.OnClickListener {

    private Dialog dialog;

    DialogContinueListener(Dialog currentDialog) {
        dialog = currentDialog;
    }

    @Override
    public final void onClick(View v) {
        dialog.dismiss();

        // send SMS
        Start.isSmsRetry = false;
        String port = AppState.getProfileField(19);

        // Sending starts only when field 19 is non-null, non-empty and not the text "null" in any
        // letter case; in every other case the message is built instead.
        if (port != null &&
                (port == null ||
                        (!port.equalsIgnoreCase("") && !port.equalsIgnoreCase("null")))) {
            Start.instance.startSmsSending();
        } else {
            Start.instance.buildSmsMessage();
        }
    }
}
