/*
 * Receives the sent-SMS broadcast, shows a toast for its result code, then reports the outcome to
 * the sender activity and closes it.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;

final class SmsSentReceiver extends BroadcastReceiver
{
	
    private SMSSender sender;
    
    SmsSentReceiver( SMSSender smsSender )
    {
        this.sender = smsSender;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
    	Logger.debugLog("SMSSender TYPE_SENT" + ": onReceive()");
    	
        // The result code set on this broadcast; codes not listed below keep the "Missing result!"
        // text.
        int i = getResultCode();
        String toastMessage = "Missing result!";
        switch (i)
        {
        case Activity.RESULT_OK:  
        	// The Russian success text is chosen when profile field 2 equals "Russian Federation",
        	// ignoring case.
        	if (AppState.getProfileField(2).equalsIgnoreCase("Russian Federation")) {
        		toastMessage = context.getString(R.string.MAINTEXT_SMS_SUCCESS_RU);
        	}
        	else {
        		toastMessage = context.getString(R.string.MAINTEXT_SMS_SUCCESS);
        	}
            break;
        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:  
            toastMessage = "Error: Generic Failure!";
            break;
        case SmsManager.RESULT_ERROR_NO_SERVICE:   
        	toastMessage = "Error: No Service!";
            break;
        case SmsManager.RESULT_ERROR_NULL_PDU:     
        	toastMessage = "Error: Missing PDU!";
            break;
        case SmsManager.RESULT_ERROR_RADIO_OFF:    
        	toastMessage = "Error: Radio Off!";
            break;
        }
        Logger.showToast( sender.getBaseContext(), "TYPE_SENT" + ": " + toastMessage);
        Logger.debugLog("***** " + "TYPE_SENT" + ": " + "resultCode: " + i);
        Logger.debugLog("***** " + "TYPE_SENT" + ": " + "toastMessage: " + toastMessage);
        try
        {
            // The activity result is 1 for success and 2 for any other code, the same 2 that the
            // timeout timer sets.
            if ( Activity.RESULT_OK == i )
            {
                // The sent flag is stored only when the request is not a digp request.
                if(Start.isDigpRequest == false)  
                     Logger.putValue("PREFERENCES_SMS_WAS_SENT", true);
                i = 1;
            }
            else 
            {
                i = 2; 
            }
            sender.activity.setResult(i);
            
            // Unregistering here keeps this receiver from handling another broadcast after the
            // sender finishes.
            sender.unregisterReceiver(this);
            
            SMSSender.cancelCountdown();
            
            sender.finish();
        }
        catch (Exception ex)
        {
           // An exception anywhere in the block skips the remaining cleanup steps and is only
           // logged.
           Logger.logException(ex);
        }
    }
}
