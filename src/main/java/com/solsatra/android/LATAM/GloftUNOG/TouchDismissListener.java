/*
 * Reports every touch to ResumeHelper.notifyTouch and returns false, leaving the event unconsumed;
 * the owner argument is ignored.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.MotionEvent;
import android.view.View;

final class TouchDismissListener implements android.view.View.OnTouchListener {

    TouchDismissListener(AppState owner) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent evt) {
        com.solsatra.android.wrapper.ResumeHelper.notifyTouch(Start.instance);
        return false;
    }
}
