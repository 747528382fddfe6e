/*
 * Forwards a button click to the builder's negativeListener as the dialog's negative button (-2);
 * that listener must be set before any click arrives.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;

final class NegativeClickHandler implements View.OnClickListener
{
    private AlertDialogBuilder builder;
    private CancelableDialog dialog;
    
    NegativeClickHandler(final AlertDialogBuilder builder, final CancelableDialog dialog) {
        super();
        this.builder = builder;
        this.dialog = dialog;
    }
    
    public final void onClick(final View view) {
        this.builder.negativeListener.onClick(this.dialog, -2);
    }
}
