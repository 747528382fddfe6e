package com.solsatra.android.LATAM.GloftUNOG;

import android.content.DialogInterface;

import com.solsatra.android.wrapper.DeviceUtils;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

	private DisclaimerDialogRunnable owner;
	
	ConfirmClickListener(DisclaimerDialogRunnable owner) 
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
			  // Agreeing clears the back-from-popup flag, continues the game, closes the dialog,
			  // then stores under "KEY_ENTER_CONFIRMED" that the popup is no longer pending.
			  owner.appState.bBackFromPopup = false;
    		  Start.gameActivity.startGameFlow();
    		  dialog.cancel();
    		  
    		  DeviceUtils.setPreference("KEY_ENTER_CONFIRMED", AppState.clearDisclaimerPending(owner.appState, false), Start.instance.getPackageName());
    	}
  }
