package com.solsatra.android.LATAM.GloftUNOG;

final class UnlockedThread extends Thread
{
	  UnlockedThread(SmsSenderThread senderThread)
	  {
	  }
 
  @Override
  public final void run()
  {
    Logger.savePreference("PREFERENCES_GAME_UNLOCKED", true);

    Start.gameActivity.showLayout(R.layout.layout_unlocked_silent);
    TrackingEvents.trackIapPurchase();
  }
}
