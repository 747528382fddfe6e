/*
 * Turns a single touch into a click on a button that does not yet hold focus, calling performClick
 * on finger release for both Button and ImageButton views.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

final class FocusClickTouchListener implements View.OnTouchListener {
	FocusClickTouchListener(AppState owner) {
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		Button b = null;
		// When the Button cast fails, the catch retries the view as an ImageButton; any other view
		// type throws from there.
		try {
			b = (Button) v;
			if (event.getAction() == MotionEvent.ACTION_UP && !b.hasFocus()) {
				b.performClick();
			}
		} catch (Exception ex) { // it happens to be ImageButton instead Button
			ImageButton bi = (ImageButton) v;
			if (event.getAction() == MotionEvent.ACTION_UP && !bi.hasFocus()) {
				bi.performClick();
			}
		}

		// Returning false lets the view's own touch handling still run afterwards.
		return false;
	}
}
