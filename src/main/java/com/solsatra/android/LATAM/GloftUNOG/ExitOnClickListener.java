/*
 * Exits the application through Start.instance on a click, whichever button index the dialog
 * reports.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class ExitOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialogInterface, int n) {
        Start.instance.exitApplication();
    }
}
