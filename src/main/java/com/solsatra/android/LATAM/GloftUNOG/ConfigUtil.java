/*
 * Maps the game's language code to the wrapper locale and can reinitialize the profile after a
 * change. It also checks and requests Android permissions on background threads, schedules the
 * demo-unlock broadcast alarm, and sets up the device id, tracking and ads state. Shared state
 * lives in AppState and in this class's static fields. getRegionCode loads AppState.indiaGameList,
 * and applyTimeSetting branches on that same list, so reads and writes go to the same DeviceUtils
 * status store.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.SystemClock;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPLauncher;

public final class ConfigUtil {
	public static boolean promoActive = false;
	public static boolean wrapperReady = false;
	public static int lastStatus = -1;
	/**
	 * scheduleDemoUnlock overwrites this when either timing preference is set. Being static, the
	 * new value then persists, so a later call with both preferences off still uses 30 or 1800
	 * seconds, not 43200.
	 */
	private static int alarmDelaySeconds = 43200; // 12 hours
	private static int promoDelaySeconds = 30;
	public static int pendingCode = -1;
	/** Set when the game asks for the SMS purchase screens; the type picks the screen (3 legal, 5 help). */
	static boolean moneyOverSms = false;
	static int moneyOverSmsType = 0;
    private static boolean reinitRequested = false;
	/**
	 * SP becomes es, LATAM or ES_LATAM becomes ec, and SC becomes zt. PT becomes br only when a
	 * locale manager exists and the original locale's country is BR. ES becomes ec under the same
	 * condition when that country isn't ES. Any other code passes through. The result is
	 * lowercased, stored, saved under PREFERENCES_GAME_LANGUAGE and applied to SmsLocaleManager.
	 */
	public static void setWrapperLanguage(String language, boolean reinitProfile) {
	    reinitRequested = reinitProfile;
	    reinitRequested = false;

		Logger.debugLog(" setwrapper Language = "
				+ language
				+ " SMSWrapperConfig.useNewLanguageDetectionRule true"
				+ " reInitProfile " + reinitProfile);
		// parse language 
    	if (language.equalsIgnoreCase("SP"))
    	{
    		
    		language = "es";
    	}
    	else if (language.equalsIgnoreCase("LATAM") || language.equalsIgnoreCase("ES_LATAM"))
    	{
    		language = "ec";
    	}
    	else if (language.equalsIgnoreCase("SC"))
    	{
    		language = "zt";
    	}else if ((language.equalsIgnoreCase("PT") && AppState.localeManager!=null && SmsLocaleManager.getOriginalLocale().getCountry().equalsIgnoreCase("BR"))  )
    	{
    		language = "br";

    	}else if( language.equalsIgnoreCase("ES") && AppState.localeManager!=null && !SmsLocaleManager.getOriginalLocale().getCountry().equalsIgnoreCase("ES")){
    		language = "ec";

    	}

		AppState.currentGameLanguage = language.toLowerCase();			

		// Replaces the mapped code with EN when English is forced and the wrapper isn't localized;
		// this happens before the value is saved and applied.
		if (AppState.forceEnglish && !AppState.localizedWrapper)
		{
			AppState.currentGameLanguage = "EN";
		}

		Logger.debugLog(" current wrapper language = " + AppState.currentGameLanguage ); 

		Logger.putValue("PREFERENCES_GAME_LANGUAGE", AppState.currentGameLanguage);
		SmsLocaleManager.setLocale(AppState.currentGameLanguage);
		
		 if(reinitProfile){
			
			// Don't reinit while the profile is being initialized
			if(AppState.isInitingProfile == false){
				if(AppState.profileInitStarted == false){
					new Thread(new LanguageChangeInitTask()).start();
				}else{
					
					AppState.forceReinitProfile = true;
					
					Start.gameActivity.reinitProfile();
				}
			}
		}
	}
	
	static void initGameFlags() {
		moneyOverSms = false;
		moneyOverSmsType = 0;
	}

	public static void changeLanguage(String lang) {
		setWrapperLanguage(lang, true);
	}
	
	/**
	 * Matches the exact name against the permissions this package declares, not those granted. A
	 * null list or any lookup exception gives false.
	 */
	public static boolean hasRequestedPermission(String permission)
	{
		 boolean result = false;
		 try {
	         PackageInfo _info = DeviceUtils.getContext().getPackageManager()
	             .getPackageInfo(DeviceUtils.getContext().getPackageName(),PackageManager.GET_PERMISSIONS);
	         if(_info.requestedPermissions!=null){
		         for(String p:_info.requestedPermissions)
		         {
		             if(p.equals(permission))
		             {
		            	 result = true;
		            	 break;
		             }
		         }
	         }
		 } catch (Exception e) {
		 }   
		 
	     return result;
	}
	
	/**
	 * Schedules a demo unlock alarm.
	 * Uses the promo delay if the cheat promo time preference is set,
	 * otherwise 30 minutes if the specific time preference is set,
	 * otherwise the current delay (12 hours by default).
	 */
	public static void scheduleDemoUnlock() {
        String pkgName = DeviceUtils.getContext().getPackageName();
        Intent intent = new Intent(DeviceUtils.getContext(), DemoUnlockReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call resolve to the same
        // PendingIntent, so each call replaces the previously scheduled alarm rather than adding
        // another.
        PendingIntent sender = PendingIntent.getBroadcast(DeviceUtils.getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = (AlarmManager)DeviceUtils.getContext().getSystemService(DeviceUtils.getContext().ALARM_SERVICE);
        if (Logger.getBoolean("PREFERENCES_CHEAT_PROMO_TIME"))
        {
        	alarmDelaySeconds = promoDelaySeconds;
        }
        else if (Logger.getBoolean("PREFERENCES_CHECKING_SPECIFIC_TIME"))
        {
        	alarmDelaySeconds = 1800;
        }
        // Elapsed time since boot is unaffected by wall-clock changes. With the default 43200
        // seconds the alarm fires 43,200,000 ms later, which still fits in an int.
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + alarmDelaySeconds*1000, sender);
	}
	
	/**
	 * Reads the device id, registers it with IGP when no tag is set,
	 * reports the client id, sets the ad location and optionally resets GameState.
	 */
	public static void initGame() {
        Resources resource = Start.instance.getResources();
        
        AppState.deviceId = AlertDialogBuilder.getDeviceId();
        DeviceUtils.initState = 1;
		String deviceID = AppState.deviceId;
		
		if (IGP.getTag() == null) {
		    IGPLauncher.setParameter("anonymous" + ":" + deviceID);
		}
		
        if (!AppState.trackingDisabled && !Flags.forceOffline)
        {
            TrackingEvents.reportClientId();
        }
        if (AppState.useAdsInDemoTime)
		{
			Start.storedText = resource.getString(R.string.ads_location);
			if (!Flags.forceOffline)
				GameState.reset();
		}
	}
	
	/**
	 * As a side effect, loads AppState.indiaGameList from resources. A non-empty list reads the
	 * India status, an empty one the general status.
	 */
	public static int getRegionCode() {
		AppState.indiaGameList = DeviceUtils.getContext().getResources().getString(
				R.string.list_game_for_india);
		if (!AppState.indiaGameList.equalsIgnoreCase("")) {
			return DeviceUtils.getIndiaStatus();
		} else {
			return DeviceUtils.getStatus(false);
		}
	}
	
	public static boolean hasSmsPermission() {
		// Before API 23, permissions are granted at install time, so these checks report true
		// without asking.
		if (android.os.Build.VERSION.SDK_INT <= 22) {
			return true;
		}
		return Start.instance.checkSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
	}

	public static boolean hasPhoneStatePermission() {
		if (android.os.Build.VERSION.SDK_INT <= 22) {
			return true;
		}
		return Start.instance.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestSmsPermission() {
		new Thread(new SmsPermissionTask()).start();
	}

	public static void requestPhoneStatePermission() {
		new Thread(new PhonePermissionTask()).start();
	}

	public static boolean isProfileBusy() {
		Logger.debugLog(" DemoUnlock call isParsingProfile SMSModel.isReInitProfileList = "
				+ AppState.profileLoading + " SMSModel.is_initing_profile = " + AppState.isInitingProfile);
		if (AppState.profileLoading || AppState.isInitingProfile)
			return true;
		return false;
	}

	/**
	 * Branches on AppState.indiaGameList as getRegionCode last loaded it, so the status is written
	 * back to the store it was read from.
	 */
	public static void applyTimeSetting(int status) {
		if (!AppState.indiaGameList.equalsIgnoreCase("")) {
			DeviceUtils.setIndiaStatus(status);

		} else {
			DeviceUtils.setStatus(status, false);

		}
	}
}
