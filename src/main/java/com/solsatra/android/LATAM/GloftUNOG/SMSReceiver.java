/*
 * Receives incoming SMS broadcasts and, while the game is still locked, checks each message body
 * with Start.validateUnlockCode. A valid body saves the unlocked preference, switches the game
 * layout and records the purchase.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SMSReceiver extends BroadcastReceiver
{
	private boolean isUnlockMessage = false;
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Logger.debugLog("********* SMSReceiver: onReceive() *********");

		// Once the game is unlocked, the receiver unregisters itself through Start and ignores the
		// message; a failure to unregister is only logged.
		if( Logger.getBoolean( "PREFERENCES_GAME_UNLOCKED" ) )
		{
			Logger.debugLog("********* SMSReceiver: Game was unlocked *********");

			// Unregister SMS Receiver if already unlocked
			try
			{
				if( Start.instance != null )
				{
					Start.instance.unregisterReceiver( Start.smsReceiver );
					Start.smsReceiverRegistered = false;
				}
			}
			catch( Exception e )
			{
				Logger.debugLog("********* SMSReceiver: Cannot unregisterReceiver: Exception: " + e );
			}

			return;
		}
		
		try
		{
			// A missing extras bundle or pdus entry throws here, and the exception ends in the log
			// below.
			Bundle unspacked = intent.getExtras();
			Object[]pdus  = (Object[])unspacked.get("pdus");

			SmsMessage[] messages = new SmsMessage[pdus.length];
			for (int i = 0; i < messages.length; i++) 
			{
				messages[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				String body = messages[i].getMessageBody().toString();
				Logger.debugLog("********* SMSReceiver: Unlock_Msg" + body);
				// Each PDU is checked separately, so several valid bodies in one broadcast repeat
				// the unlock steps.
				isUnlockMessage = Start.validateUnlockCode(body);
				if(isUnlockMessage)
				{
					Logger.debugLog(" ************************** SMSReceiver: Game now is unlocked ! ");
					Logger.putValue("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true) );
					Start.gameActivity.setLayout( R.layout.layout_unlocked_silent );
					
					TrackingEvents.trackIapPurchase();
				}
			}
		}
		catch(Exception e)
		{
			Logger.debugLog("********* SMSReceiver: Exception: " + e );
		}
	}
}
