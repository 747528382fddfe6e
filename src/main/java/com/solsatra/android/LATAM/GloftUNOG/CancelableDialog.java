/*
 * Dialog with the app's dialog theme whose back key is ignored when cancelable is false.
 * keyListener is attached in onCreate, so it has to be set before the dialog is first created.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public final class CancelableDialog extends Dialog
{
    boolean cancelable;
    DialogInterface.OnKeyListener keyListener;
    
    public CancelableDialog(final Context context, final int theme) {
        super(context, R.style.Theme_Dialog);
        this.cancelable = true;
        this.keyListener = null;
    }
    
    public final void onBackPressed() {
        if (this.cancelable) {
            super.onBackPressed();
        }
    }
    
    protected final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        if (this.keyListener != null) {
            this.setOnKeyListener(this.keyListener);
        }
    }
}
