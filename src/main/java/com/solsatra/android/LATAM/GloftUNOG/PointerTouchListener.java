/*
 * Reports each touch to ResumeHelper.notifyTouch and returns false, so the event is not consumed
 * and the view still handles it.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.MotionEvent;
import android.view.View;

final class PointerTouchListener implements View.OnTouchListener {

    PointerTouchListener(AppState owner) {
    }

    @Override
    public final boolean onTouch(View v, MotionEvent e) {
        com.solsatra.android.wrapper.ResumeHelper.notifyTouch(Start.instance);
        return false;
    }
}
