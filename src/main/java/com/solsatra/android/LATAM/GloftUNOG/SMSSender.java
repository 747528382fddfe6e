/*
 * Activity that shows a sending screen and sends a text message whose number and body come from
 * the SMS_SERVER_NUMBER and SMS_TEXT extras. onCreate reads those extras and starts
 * SmsSenderDelayTask with this activity on a new thread. sendSMS2 registers SmsSentReceiver for
 * the SMS_SENT broadcast before sending. Focus changes start or cancel a shared SmsTimeoutTimer.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.Window;

public class SMSSender extends Activity
{
	/**
	 * Static, so cancelCountdown reaches the timer created on the most recent focus gain.
	 */
	private static CountDownTimer countDownTimer;
	private	String 				  m_strSMSServerNumber;
	private	String 				  m_strSMSContent;

	Activity					  activity;
	
    /**
     * The timeout and interval are passed to SmsTimeoutTimer.
     */
    int                           defaultTimeOut   = 40000;
    
    int                           defaultInterval   = 1000;
	
    static void cancelCountdown()
	{
		if( SMSSender.countDownTimer != null )
		{
			countDownTimer.cancel();
		}		
	}    

	public final void sendSMS2()
	{
		Logger.debugLog( "SMSSender: ***** sendSMS()***** " );

		String SENT = "SMS_SENT";

		// The pending intent fires the SMS_SENT broadcast that the receiver registered next
		// listens for.
		PendingIntent sentPI = PendingIntent.getBroadcast( this, 0, new Intent( SENT ), 0 );

		// Register receiver for "SMS_SENT" event
		registerReceiver( new SmsSentReceiver( this ), new IntentFilter( SENT ));
		SmsManager.getDefault().sendTextMessage( m_strSMSServerNumber, null, m_strSMSContent, sentPI, null );

		Logger.debugLog("***** Sent! ***** ");
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		activity = this;

		// Set default SMS background
		Resources res = getResources();
		// A background set in AppState overrides the default background_sms drawable.
		if( AppState.backgroundDrawable == null )
		{
			Drawable drawable = res.getDrawable( R.drawable.background_sms );
			getWindow().setBackgroundDrawable( drawable );
		}
		else
		{
			Window window = getWindow();
			window.setBackgroundDrawable( AppState.backgroundDrawable );
		}

		setContentView( R.layout.layout_sms_sending );

		m_strSMSServerNumber    = activity.getIntent().getStringExtra("SMS_SERVER_NUMBER");
		m_strSMSContent         = activity.getIntent().getStringExtra("SMS_TEXT");

		Logger.debugLog("***** m_strSMSServerNumber: " + m_strSMSServerNumber );
		Logger.debugLog("***** m_strSMSContent: " + m_strSMSContent );

		Thread smsSenderNotifyTask;
		smsSenderNotifyTask = new Thread( new SmsSenderDelayTask( this ) );
		smsSenderNotifyTask.start();
	}	
	
	@Override
	public void onDestroy()
	{
		Logger.debugLog("SMSSender: ***** onDestroy() ***** " );

		super.onDestroy();
	}	
	
    /**
     * HOME and BACK return false, leaving them to default handling, while every other key returns
     * true and is consumed here.
     */
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	Logger.debugLog("***** onKeyDown(), keyCode: " + keyCode + ", event: " + event);

    	if( getWindow() == null )
    	{
    		return false;
    	}

    	// Do not allow closing SMSSender by pressing hardware keys
    	if( keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		return false;
    	}

    	return true;
	}
    
    @Override
	public void onWindowFocusChanged(boolean hasFocus)
    {
    	super.onWindowFocusChanged(hasFocus);
    	
		Logger.debugLog( "SMSSender: ***** onWindowFocusChanged() ***** hasFocus: " + hasFocus );

		if( hasFocus )
		{
			if( defaultTimeOut > 0 )
			{
				// With the defaults, 40000 is not below 1000, so a timer is started; a timeout
				// shorter than the interval ends the activity at once with result 2, and a
				// non-positive timeout starts nothing.
				if( defaultTimeOut < defaultInterval )
				{
					activity.setResult( 2 );
					finish();
				}
				else
				{
					countDownTimer = new SmsTimeoutTimer( this, defaultTimeOut, defaultInterval );
					countDownTimer.start();
				}
			}
		}
		else
		{
			// Losing focus stops the countdown.
			cancelCountdown();
		}
    }
}
