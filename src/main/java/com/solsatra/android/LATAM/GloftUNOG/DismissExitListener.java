/*
 * Disagree-button handler for the disclaimer dialog: any click exits the application, whatever
 * dialog or button index is passed.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

final class DismissExitListener implements DialogInterface.OnClickListener {

	DismissExitListener(DisclaimerDialogRunnable ddr) {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	  Start.instance.exitApplication();
	}
  }
