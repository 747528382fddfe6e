/*
 * Thread that records the game as unlocked, shows the silent unlocked layout and reports the
 * purchase to tracking.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class UnlockedThread extends Thread
{
	  UnlockedThread(SmsSenderThread senderThread)
	  {
	  }
 
  @Override
  public final void run()
  {
    Logger.putValue("PREFERENCES_GAME_UNLOCKED", true);

    Start.gameActivity.setLayout(R.layout.layout_unlocked_silent);
    TrackingEvents.trackIapPurchase();
  }
}
