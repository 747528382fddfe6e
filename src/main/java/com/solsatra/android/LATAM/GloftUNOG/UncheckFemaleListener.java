/*
 * Click listener bound to a separate checkbox: clicking the listened view clears that box when it
 * is checked and leaves it alone otherwise; the owner argument is unused.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.View;
import android.widget.CheckBox;

final class UncheckFemaleListener implements android.view.View.OnClickListener {

    // unchecked whenever the listened view is clicked
    private CheckBox checkBox;

    UncheckFemaleListener(AppState owner, CheckBox c) {
        checkBox = c;
    }

    @Override
    public final void onClick(View v) {
        if (checkBox.isChecked()) {
            checkBox.setChecked(false);
        }
    }
}
