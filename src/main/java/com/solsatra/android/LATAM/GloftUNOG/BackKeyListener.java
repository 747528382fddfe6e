/*
 * Exits the application when the back key is released while the disclaimer dialog is shown.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
	
	BackKeyListener(DisclaimerDialogRunnable ddr) {}
	
	@Override
	public final boolean onKey(DialogInterface dialog, int keyCode,
			KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			Start.instance.exitApplication();
		}

		// Returning true reports every key event as handled, including key-down and keys other
		// than back.
		return true;
	}
  }
