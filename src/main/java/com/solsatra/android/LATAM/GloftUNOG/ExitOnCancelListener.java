/*
 * Exits the application through Start.instance whenever the dialog it is attached to is cancelled.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class ExitOnCancelListener implements DialogInterface.OnCancelListener {
    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        Start.instance.exitApplication();
    }
}
