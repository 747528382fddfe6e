/*
 * Forwards a button click to the builder's positiveListener as the dialog's positive button (-1);
 * that listener must be set before any click arrives.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;

final class PositiveClickHandler implements View.OnClickListener
{
    private AlertDialogBuilder builder;
    private CancelableDialog dialog;
    
    PositiveClickHandler(final AlertDialogBuilder builder, final CancelableDialog dialog) {
        super();
        this.builder = builder;
        this.dialog = dialog;
    }
    
    public final void onClick(final View view) {
        this.builder.positiveListener.onClick(this.dialog, -1);
    }
}
