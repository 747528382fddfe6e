/*
 * Thread whose run shows the SMS-failed layout on the game activity; the constructor argument is
 * unused.
 */
package com.solsatra.android.LATAM.GloftUNOG;

final class SmsFailedThread extends Thread
{
    SmsFailedThread(SmsSenderThread senderThread) {
    }

    @Override
  public final void run()
  {
    Start.gameActivity.setLayout(R.layout.layout_sms_sent_failed);
  }
}
