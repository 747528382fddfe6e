/*
 * Static bridge between the game and the purchase wrapper. The game calls stateInitIGP2 to load
 * the wrapper's package and activity names from resources and set up the profile. It then asks for
 * price and legal text per page code, and stateLegalIGP or stateBuyIGP2 bring the wrapper activity
 * to the front. Each page query first records the page code and derives the preference keys from
 * it, so the bought flag and game code read afterwards belong to that page. State is shared
 * through public static fields here, in AppState and in Logger preferences.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

public class SMS
{

	public static boolean	 isReady             = false;
	public static String	 pageUrl;

	/**
	 * These hold their initial values until stateInitIGP2 reads them from resources; the launch
	 * methods build ComponentNames from them.
	 */
	private static String	 gamePackage         = "";
	private static String	 wrapperActivity     = "";
	private static String	 gameActivity        = "";

	public static String	 buyText             = "";
	public static String	 priceText           = "";
	public static String	 legalText           = "";

	public static boolean	 isPurchasing        = false;
	public static boolean	 igpActive           = false;
	public static int		 igpState            = 0;

	public static String     gameCode            = "";
	public static String     pageCode            = "";
	public static String     gameUrl             = "";
	public static String     payload             = "";

	public static int 		 retryCount			 = 0;

	static boolean 			 isFirstRun			 = false;

	public static boolean 	 isLegalAccepted	 = false;
	public static boolean 	 isPaused			 = false;
	public static boolean 	 isLocked			 = false;
	static boolean fullGame = false;
	static boolean isSFR = false;
	static boolean restarted = false;
	/** The promotion screen to return to after a purchase started from it. */
	static String returnActivity = null;

	public static String	 digpType			 = null;
	public static String	 digpProductCode	 = null;

	public static String	 lastGameCode		 = null;
	
	private static boolean	 pendingIgpStart	 = false;
	private static boolean	 isDigpNotify		 = false;

	public static void clearWrapperData()
	{
		Logger.debugLog("********** SMS: clearWrapperData() **********");

		igpActive = false;
		returnActivity = "";

	}
	
	/**
	 * Clears igpActive when AppState reports neither igpLocked nor igpOpen; the returned
	 * profile-busy state does not depend on that step.
	 */
	public static boolean checkIgpStatus()
	{
		if(!AppState.igpLocked && !AppState.igpOpen)
		{
			igpActive = false;
		}
		
		return ConfigUtil.isProfileBusy();
	}

	public static String getIGPGameCode()
	{
		return Logger.getString(Logger.gameCodeKey);
	}

	public static boolean isIGPGameBought()
	{
		return Logger.getBoolean(Logger.boughtKey);
	}

	public static void setPaused(boolean paused)
	{
		isPaused = paused;
	}
	
	static boolean isDirectBuy()
	{
		return isLegalAccepted;
	}

	static boolean hasRecoverableIgp()
	{
		return Logger.getBoolean(Logger.igpSmsSentKey);
	}

	static String getRecoverBillingType()
	{
		return Logger.getString(Logger.igpBillTypeKey);
	}

	public static void setIgpActive()
	{
		igpActive = true;
	}
	
	public static boolean isInitialized()
	{
		return AppState.isAppInitialized();
	}
	
	public static boolean isStarted()
	{
		return Start.isCreated;
	}

	public static boolean isSmsEnabled()
	{
		return Flags.networkAllowed;
	}
	
	/**
	 * Copies the list into BuildInfo.sdkVersions, which stateBuyIGP2 indexes by page code minus
	 * one; a null list throws NullPointerException.
	 */
	public static void setPriceList(String[] priceList)
	{
		BuildInfo.sdkVersions = new String[priceList.length];
		System.arraycopy( priceList, 0, BuildInfo.sdkVersions, 0, priceList.length );
	}

	public static boolean stateInitIGP2()
	{
		Logger.debugLog("********** SMS: stateInitIGP() **********");

		Resources resources = com.solsatra.android.wrapper.DeviceUtils.getContext().getResources();

		gamePackage 	= resources.getString( R.string.config_game_package );
		wrapperActivity 	= resources.getString( R.string.config_wrapper_activity );
		gameActivity    = resources.getString( R.string.config_game_activity );

		// The initDone guard keeps profile setup to one run, even if this method is called again.
		if( !AppState.initDone )
		{
			AppState.initDone = true;
			AppState.initProfile();
		}

		return true;
	}

	public static String getIgpServerInfo()
    {
        // Requires an MCC and an MNC of at least two characters each, plus a known price; e.g. an
        // MCC of length 1 yields null instead of profile field 2.
        if ( (AppState.MCC == null) || (AppState.MCC != null && AppState.MCC.length() <= 1)
             || (AppState.MNC == null) || (AppState.MNC != null && AppState.MNC.length() <= 1)
             || (AppState.priceInfo.getPrice() == null) )
        {
            return null;
        }

        return AppState.getProfileField( 2 );
    }

	public static String getPriceTextIGP2(String pageCode, String gameCode, String language)
	{
		Logger.debugLog("********** SMS: getPriceTextIGP() **********");

		Logger.debugLog("********* pageCode : " + pageCode);
		Logger.debugLog("********* gameCode : " + gameCode);
		Logger.debugLog("********* language : " + language);

		try
		{
			// Exceptions from these context checks are only logged, and the method goes on to the
			// page code checks.
			try
			{
				if( com.solsatra.android.wrapper.DeviceUtils.getContext() == null || com.solsatra.android.wrapper.DeviceUtils.getContext().getResources() == null )
				{
					return "";
				}

				if(AppState.igpEnabled && !Start.isCreated)
				{
					return "";
				}
			}
			catch(Exception e)
			{
				Logger.debugLog("********* getPriceTextIGP: check one click : Exception: " + e);
			}

			// Stored before validation, so a null or empty page code still overwrites the shared
			// field.
			SMS.pageCode = pageCode;

			if(pageCode == null || (SMS.pageCode!=null && SMS.pageCode.equalsIgnoreCase("") ))
				return "";

			// Must come before isIGPGameBought, which reads the key this call sets for the page.
			setIgpCodes(gameCode, pageCode);

			// return empty string if game already bought and not started
			if(isIGPGameBought() && !Start.isCreated)
				return "";

			// The price checked is the one that AppState.useAltPrice selects, so text is produced
			// only when that price is known.
			if(AppState.useAltPrice)
			{
				if( AppState.priceInfo.getAltPrice() == null)
					return "";
			}
			else
			{
				if( AppState.priceInfo.getPrice() == null)
					return "";
			}

			return AppState.getPriceTextForLanguage( language );

		}
		catch(Exception e)
		{
			Logger.debugLog("********* getPriceTextIGP : Exception: " + e);
		}

		// Reached only when an exception escapes the checks above.
		return "";
	}

	/**
	 * Applies the same gating as getPriceTextIGP2 without the context and price checks, and ends
	 * in AppState.getPriceText.
	 */
	public static String getPriceIGP2(String pageCode, String gameCode)
	{
		Logger.debugLog("********** SMS: getPriceIGP() **********");

		Logger.debugLog("********* pageCode : " + pageCode);
		Logger.debugLog("********* gameCode : " + gameCode);

		if(AppState.igpEnabled && !Start.isCreated)
		{
			return "";
		}

		SMS.pageCode = pageCode;

		if(pageCode == null || (SMS.pageCode!=null && SMS.pageCode.equalsIgnoreCase("") ))
			return "";

		setIgpCodes(gameCode, pageCode);

		// return empty string if game already bought and not started
		if(isIGPGameBought() && !Start.isCreated)
			return "";

		return AppState.getPriceText();
	}

	/**
	 * Uses the same page-code gating as getPriceIGP2, except that a bought game yields an empty
	 * string whether or not Start has been created; otherwise it returns the shared legalText.
	 */
	public static String getLegalTouchIGP2(String pageCode, String gameCode)
	{
		Logger.debugLog("********** SMS: getLegalTouchIGP() **********");

		Logger.debugLog("********* pageCode : " + pageCode);
		Logger.debugLog("********* gameCode : " + gameCode);

		if(AppState.igpEnabled && !Start.isCreated)
		{
			return "";
		}

		SMS.pageCode = pageCode;

		if(pageCode == null || (SMS.pageCode!=null && SMS.pageCode.equalsIgnoreCase("") ))
			return "";

		setIgpCodes(gameCode, pageCode);

		// return empty string if game already bought
		if(isIGPGameBought() )
			return "";

		return legalText;
	}

	private static void setIgpCodes(String gameCode, String pageCode)
	{
		// Each key is its prefix plus the page code, e.g. page "2" gives boughtKeyPrefix + "2", so
		// every page keeps its own bought flag and game code.
		Logger.boughtKey = Logger.boughtKeyPrefix + pageCode;
		Logger.gameCodeKey = Logger.gameCodeKeyPrefix + pageCode;
	}

	/**
	 * Returns false only when the wrapper is enabled but Start has not been created yet; it
	 * returns true without launching anything when the game is bought or the selected price is
	 * missing.
	 */
	public static boolean stateLegalIGP(String buyText)
	{
		// The buyText argument is kept as the activity to return to.
		SMS.returnActivity = buyText;

		Logger.debugLog("********** SMS: getLegalIGP() ********** m_strPriceText " + priceText + " isIGPGameBought() " + isIGPGameBought() );
		
		if(AppState.igpEnabled && !Start.isCreated)
		{
			return false;
		}

		// return if already bought
		if(isIGPGameBought() )
			return true;

		// return if no price available
		if(AppState.priceInfo ==null ||
			( !AppState.useAltPrice && AppState.priceInfo.getPrice() == null) ||
			( AppState.useAltPrice && AppState.priceInfo.getAltPrice() == null) )
			return true;

		igpActive = true;
		// stateLegalIGP sets state 3 and stateBuyIGP2 sets state 4.
		igpState = 3;

		ComponentName cn = new ComponentName( gamePackage, wrapperActivity );
		Intent intent = new Intent();
		// SINGLE_TOP together with REORDER_TO_FRONT brings an existing wrapper instance forward
		// instead of stacking a new one.
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		intent.setComponent( cn );

		// Launches from the current game activity when there is one, otherwise from Start.
		if( javax.microedition.midlet.MidletActivity.current != null )
		{
			javax.microedition.midlet.MidletActivity.current.startActivity( intent );
		}
		else
		{
			Start.instance.startActivity( intent );
		}

		// The tick is posted to the main looper only when the current activity was not started
		// with IS_FULL, the full game has not started and Start exists.
		if( !javax.microedition.midlet.MidletActivity.current.getIntent().hasExtra( "IS_FULL" ) && !AppState.fullGameStarted && Start.isCreated )
		{
			Handler mainExecutor = new Handler( Looper.getMainLooper() );
			mainExecutor.post( new GameStateTickRunnable() );
		}
		
		AppState.igpPending = false;

		return true;
	}

	/**
	 * gameTitle selects the DIGP type and product code; any other title keeps both values from the
	 * previous call, and a null title throws NullPointerException.
	 */
	public static void stateBuyIGP2(String pageCode, String gameCode, String gameUrl, String payload, String buyText, String gameTitle, boolean showGameTitle)
	{
		Logger.debugLog("********* DIGP type : " + gameTitle);

		if( gameTitle.equalsIgnoreCase("DIGP") )
		{
			digpType = "0";
			digpProductCode = "DIGP252";
		}
		else if( gameTitle.equalsIgnoreCase("WDIGP") )
		{
			digpType = "1";
			digpProductCode = "WDIGP252";
		}
		else if( gameTitle.equalsIgnoreCase("WIGP") )
		{
			digpType = "2";
			digpProductCode = "WIGP252";
		}
		pendingIgpStart = true;
		isDigpNotify = true;
		SMS.payload = payload;
		SMS.returnActivity = buyText;

		Logger.debugLog("********** SMS: stateBuyIGP() **********");
		Logger.debugLog("********* pageCode : " + pageCode);
		Logger.debugLog("********* gameCode : " + gameCode);
		Logger.debugLog("********* gameURL : " + gameUrl);
		Logger.debugLog("********* DIGP_Type : " + digpType);

		SMS.pageCode = pageCode;
		SMS.gameCode = gameCode;
		lastGameCode = gameCode;
		SMS.gameUrl = gameUrl;

		// A null or empty page code stops here, after the codes, URL and payload have already been
		// stored.
		if(SMS.pageCode == null || (SMS.pageCode!=null && SMS.pageCode.equalsIgnoreCase("") ))
		{
			return;
		}
		
		// Below, the page code minus one indexes the list from setPriceList, e.g. page "3" reads
		// sdkVersions[2]; a non-numeric code throws NumberFormatException.
		setIgpCodes(SMS.gameCode, SMS.pageCode);

		// page codes start at 1
		IgpPrice.current = BuildInfo.sdkVersions[ Integer.parseInt( SMS.pageCode ) - 1 ];

		igpActive = true;
		igpState = 4;

		ComponentName cn = new ComponentName( gamePackage, wrapperActivity );
		Intent intent = new Intent();
		intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
		intent.setComponent( cn );

		if( javax.microedition.midlet.MidletActivity.current != null )
		{
			Logger.debugLog(" Start activity from Game. ");
			javax.microedition.midlet.MidletActivity.current.startActivity( intent );
		}
		else
		{
			Logger.debugLog(" Start activity from Wrapper. ");
			Start.instance.startActivity( intent );
		}

		if( !javax.microedition.midlet.MidletActivity.current.getIntent().hasExtra( "IS_FULL" ) && !AppState.fullGameStarted && Start.isCreated )
		{
			Handler mainExecutor = new Handler( Looper.getMainLooper() );
			mainExecutor.post( new GameStateTickTask() );
		}

		AppState.igpPending = false;

		// With tracking enabled, isDigpNotify (set above) selects screen id 444444; clearing the
		// pending flag sends the event once per launch.
		if (pendingIgpStart) {
			if (com.solsatra.android2d.igp.FreemiumConfig.trackingEnabled) {
				if (isDigpNotify)
					TrackingEvents.onScreenChanged(444444);
				else
					TrackingEvents.onScreenChanged(666666);
			}
			pendingIgpStart = false;
		}

		return;
	}

	public static void launchGameActivity()
	{
		// Does nothing without a launcher; otherwise brings forward the game activity named when
		// stateInitIGP2 ran.
		if( javax.microedition.midlet.MidletActivity.launcher != null )
		{
			ComponentName cn = new ComponentName( gamePackage, gameActivity );
			Intent intent = new Intent();
			intent.setComponent( cn );
			intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
			javax.microedition.midlet.MidletActivity.launcher.startActivity( intent );
		}
	}


}
