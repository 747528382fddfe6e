/*
 * Picks the carrier billing profile that drives the SMS or HTTP unlock purchase and keeps the
 * texts shown with it. Profiles come from a server feed sent through PurchaseRequest, from the
 * feed text cached in AppState, or from embedded resources filtered by the DefaultProfiles list.
 * The instance state is shared by every loader: profilesById (id to profile), profileIdsByKey (MCC
 * key to profilesMap line), profileTncs and profileTexts, plus the current, standard, promo and
 * DIGP profiles. Static methods reach that state through Start.gameActivity.profileManager.
 * loadProfilesMap must run before any carrier lookup, loadTermsAndConditions before getTncText,
 * and loadProfileTexts before getProfileText.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public final class SmsProfileManager
{
    /**
     * Profile feed address that loadProfilesFromServer uses outside promo mode; loadDigpFromServer
     * always uses it.
     */
    public static String onlineProfileUrl = "https://unlock.example/android/unlock/android_2d.php";
    /**
     * Feed address that loadProfilesFromServer uses when Start.gameActivity.useTnBPromo is set.
     */
    private static String promoProfileUrl = "https://unlock.example/android/unlock/android_2d_pp.php";
    /**
     * Profile id (text before the first ';') mapped to its whole line from the profileTexts
     * resource; filled by loadProfileTexts and read by getProfileText, which throws while this is
     * still null.
     */
    private HashMap profileTexts;
    /**
     * Profile id mapped to a HashMapPair: primaryMap holds TnC text by language code and
     * secondaryMap holds buy-screen text by language code. Rebuilt from scratch on each
     * loadTermsAndConditions call.
     */
    private HashMap profileTncs;
    /**
     * Changed only through setCurrentProfile2; getCurrentProfile restores it lazily from the id
     * saved in preferences.
     */
    private SmsProfile currentProfile;
    /**
     * Filled by loadProfilesMap, where every key listed in a line's second field points to that
     * same line; consumers split the line's third field on '~' into carrier configs.
     */
    private HashMap profileIdsByKey;	// maps profile keys (MCC or MCC + MNC) to their profilesMap line
    /**
     * Promo and standard variants, either parsed from one feed or picked from the embedded map for
     * the device carrier.
     */
    private SmsProfile currentProfilePromo = null;
    private SmsProfile currentProfileStandard = null;
    /**
     * Only setDigpProfile assigns it, and that method ignores null, so a loaded DIGP profile is
     * never cleared here.
     */
    private SmsProfile digpProfile = null;
    
    private SmsProfile fallbackProfile = null;
    
    /**
     * Profile id (property 0) mapped to its SmsProfile. Each loader replaces the whole map: the
     * server and cache paths put a single profile in it, and loadProfilesFromData fills it with
     * the accepted embedded profiles.
     */
    private HashMap profilesById;

    
    /**
     * Only the text before the first '|' is used as the key, so "334|020" looks up "334". Returns
     * the whole profilesMap line or null; profileIdsByKey stays null until loadProfilesMap runs,
     * and a call before then throws NullPointerException.
     */
    private String lookupProfileId(String key)
    {
        int k = key.indexOf("|");
        if( k==-1 ) return (String)profileIdsByKey.get( key );
        else return (String)profileIdsByKey.get( key.substring(0,k) );
    }
    
    /**
     * Whitespace-only text and the exact literal "null" also count as empty, because feeds and
     * preferences can carry that word in place of a value.
     */
    static boolean isNullOrEmpty(String str)
    {
        if (str == null || str.length() == 0 || str.equals("null")|| str.trim().length()==0)
            return true;
        return false;
    }

    /**
     * Two profiles match when their ids (property 0) are equal ignoring case. Null entries in the
     * list are skipped, a null profile gives false, and the list must not be null once the profile
     * is non-null.
     */
    private static boolean containsProfile(ArrayList list, SmsProfile profile) {
        boolean exist = false;
        Logger.debugLog(" list = null? " + ((list == null) + ""));
        if (profile != null) {
            for (SmsProfile p : (ArrayList<SmsProfile>) list) {
                Logger.debugLog(" p = null? " + ((p == null) + ""));
                if (p != null) {
                    if (p.getProperty(0).equalsIgnoreCase(profile
                            .getProperty(0))) {
                        exist = true;
                        break;
                    }
                }

            }

        } else {
            Logger.debugLog(" profile = null? " + ((profile == null) + ""));
        }

        return exist;
    }

	/**
	 * Case-insensitive membership test; every element is cast to String, so the list must hold
	 * only strings.
	 */
	private static boolean containsString(ArrayList list, String carrier) {
        boolean exist = false;
        for (Object o : list) {
            if (((String)o).equalsIgnoreCase(carrier)) {
                exist = true;
                break;

            }

        }

        return exist;
    }

    /**
     * Returns 1 only when promo mode is on and the app is in its promo state, else 0. The same 0/1
     * values select the standard or promo id in getProfileIdForCarrier and the country lookups.
     */
    public static int getProfileType() {
        if (Start.gameActivity.useTnBPromo) {
            if (Start.gameActivity.isPromoState) {
            	return 1;
            }
        }
		return 0;
    }
    
    /**
     * This method is used to load the offline profile from data embedded in .jar based on MCC & MNC of device
     * @return SMSProfile
     */
    public static SmsProfile loadEmbeddedProfile()
    {
        Logger.debugLog("********* SMSProfileManager: load profile follow MCC & MNC from Embeed List *********");
        // The promo flag picks which embedded list is scanned; both share the line layout that
        // Logger.parseProfile reads.
        String profiles[] = null;
        if( Start.gameActivity.useTnBPromo )
            profiles = Logger.readResourceLines("profilesPromo", "UTF-8", "\n");
        else
            profiles = Logger.readResourceLines("profiles", "UTF-8", "\n");
        if( profiles == null )
        {
            if( Start.gameActivity.useTnBPromo )
                Logger.debugLog("profilesPromois null");
            else
                Logger.debugLog("profilesis null");
            return null;
        }
        // DefaultProfiles is split on ';' and acts as a whitelist of profile ids; the single entry
        // "0" lets every line through.
        String defaultProfiles[] = Logger.readResourceLines("DefaultProfiles", "UTF-8", ";");
        for( int i = 0; i < profiles.length; i++ )
        {
            boolean found = false;
            // Each line must contain a ';'; the profile id is the text before the first one.
            int index = profiles[i].indexOf(";", 0);
            String tmpr = profiles[i].substring(0, index);
            if( defaultProfiles.length == 1 && defaultProfiles[0].equals("0") )
                found = true;
            else
            {
                for( int j = 0; j < defaultProfiles.length; j++ )
                    if( defaultProfiles[j].equals(tmpr) )
                    {
                        found = true;
                        break;
                    }
            }
            if( !found )
                continue;
            // Only whitelisted lines are parsed, which keeps unparsed lines from reaching the
            // carrier check.
            SmsProfile profile = Logger.parseProfile(profiles[i]);

            try
            {
                // The first accepted profile whose property 3 passes AppState.isCarrierAllowed
                // wins. An exception thrown for one profile is logged and the scan goes on with
                // the next line.
                if( AppState.isCarrierAllowed(profile.getProperty(3)) )
                    return profile;
            }
            catch(Exception ex)
            {
                Logger.logException(ex);
            }
        }

        // Also reached when every line was filtered out or none matches the carrier.
        return null;
    }

    public static void loadCachedProfiles() {
        Logger.debugLog("********* SMSProfileManager: loadProfiles from cached *********");
        // This method is static, so all its writes go to the one manager held by the game
        // activity.
        SmsProfileManager manager = Start.gameActivity.profileManager;
        SmsProfile currentCachedProfile = null;
        // The caller must make sure a cached feed exists; a feed that parses to null makes the
        // getProperty call below throw.
        String cached_feed = AppState.getCachedProfileText();
        Logger.debugLog("initDynamicProfile()");
        if (Start.gameActivity.useTnBPromo) {
            // In promo mode both variants are parsed from the same feed. The promo one becomes
            // current in the promo state when the feed holds one, else the standard one.
            manager.currentProfilePromo = Logger.parseProfileFeed(cached_feed, true);
            manager.currentProfileStandard = Logger.parseProfileFeed(cached_feed, false);
            Logger.debugLog("currentProfileStandard == null? "
                    + (manager.currentProfileStandard == null));
            Logger.debugLog("currentProfilePromo == null? "
                    + (manager.currentProfilePromo == null));

            if (Start.gameActivity.isPromoState && manager.currentProfilePromo != null)
                currentCachedProfile = manager.currentProfilePromo;
            else
                currentCachedProfile = manager.currentProfileStandard;
        } else {
            // Outside promo mode the cached text holds a single profile.
            currentCachedProfile = Logger.parseProfile(cached_feed);
        }
        // The map is reset to hold only the cached profile, keyed by its id.
        manager.profilesById = new HashMap();
        manager.profilesById.put(currentCachedProfile.getProperty(0), currentCachedProfile);

        // When an SMS was sent but the game is not unlocked yet, a pending unlock is flagged and
        // the embedded list is loaded. That list replaces profilesById, so the cached profile
        // stays in the map only if an embedded line has the same id.
        if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")
                && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
            AppState.smsPendingUnlock = true;
            manager.loadProfilesFromData();
            if (AppState.useTnbLocalizedTnc) {
                AppState.localizedTncLoaded = true;
                manager.loadTermsAndConditions();
            }
        }
        Logger.debugLog("Save wrapper language in initDynamicProfile 1: "
                + SmsLocaleManager.getOriginalLocale().getLanguage());
        // Stores the device language, not the profile language, as the selected one.
        Logger.putValue("PREFERENCES_SELECTED_LANGUAGE",
                SmsLocaleManager.getOriginalLocale().getLanguage());
        Logger.debugLog(" setCurrentProfile initDynamicProfile");
        // Making the cached profile current here means the getCurrentProfile calls below read this
        // same profile.
        manager.setCurrentProfile2(currentCachedProfile);

        // Saves the feed again so the cache keeps the text that was just used.
        AppState.saveCachedProfile(cached_feed);
        Logger.debugLog(" cache language  "
                + currentCachedProfile.getPropertyValue(14, 0));
        Logger.debugLog(" game language  "
                + SmsLocaleManager.getOriginalLocale().getLanguage());
        // The cached language slots are kept as they are when their language code matches the
        // device locale, or always in promo mode. Otherwise the slots are rebuilt below for the
        // current locale. The map may hold every embedded profile, so the cached profile is read
        // by itself.
        if (currentCachedProfile
                .getPropertyValue(14, 0)
                .equalsIgnoreCase(
                        SmsLocaleManager.getOriginalLocale().getLanguage())
                || AppState.useTnBPromo) {
            AppState.useCacheProfile = true;
            return;
        }
        SmsProfileManager profilemanager1 = Start.gameActivity.profileManager;
        // Used only as a source of language slots when the cached language does not match the
        // device.
        SmsProfile smsprofile2 = loadEmbeddedProfile();
        // With no embedded profile for the device, the cached profile's own texts stay.
        if (smsprofile2 == null)
            smsprofile2 = currentCachedProfile;
        // Seven slots in the property 14 layout: slot 0 language code, slot 1 TnC text, slot 2
        // buy-screen text, then four more values copied as they are.
        String tmpLang[] = {
                "", "", "", "", "", "", ""
        };
        // TnC texts are used only after loadTermsAndConditions has run and set localizedTncLoaded.
        // The language comes from AppState.selectedLanguage, or from the device locale when that
        // is null or empty.
        if (AppState.useTnbLocalizedTnc && AppState.localizedTncLoaded) {
            String lang = AppState.selectedLanguage;
            if (lang == null || lang.equalsIgnoreCase(""))
                lang = SmsLocaleManager.getOriginalLocale().getLanguage();
            String id = currentCachedProfile.getProperty(0);
            String text = Start.gameActivity.profileManager.getTncText(id, lang);
            String buyscreen = Start.gameActivity.profileManager.getBuyScreenText(id, lang);
            String price = currentCachedProfile.getProperty(4);
            // The "<formatted_price>" placeholder is filled with property 4; for example "Pay
            // <formatted_price>" with a price of "10 MXN" becomes "Pay 10 MXN". An empty price
            // leaves the placeholder in place.
            if (price != null && !price.equalsIgnoreCase("")) {
                text = text.replace("<formatted_price>", price);
                buyscreen = buyscreen.replace("<formatted_price>", price);
            }
            tmpLang[0] = lang;
            tmpLang[1] = text;
            tmpLang[2] = buyscreen;
        } else {
            // Without TnC data, slots 0 to 2 are copied from the embedded profile that matches the
            // device.
            tmpLang[0] = smsprofile2.getPropertyValue(14, 0);
            tmpLang[1] = smsprofile2.getPropertyValue(14, 1);
            tmpLang[2] = smsprofile2.getPropertyValue(14, 2);
        }
        // Slot 3 comes from the embedded (or cached) profile. Slots 4 to 6 are read through
        // getCurrentProfile, which now returns the cached profile, so those three keep their own
        // values.
        tmpLang[3] = smsprofile2.getPropertyValue(14, 3);
        tmpLang[4] = Start.gameActivity.profileManager
                .getCurrentProfile().getPropertyValue(14, 4);
        tmpLang[5] = Start.gameActivity.profileManager
                .getCurrentProfile().getPropertyValue(14, 5);
        tmpLang[6] = Start.gameActivity.profileManager
                .getCurrentProfile().getPropertyValue(14, 6);
        Logger.debugLog("CachedProfileLanguages leng = " + tmpLang.length);
        for (int i = 0; i < tmpLang.length; i++)
            Logger.debugLog("i = " + i + " " + tmpLang[i]);

        // Replaces the whole language property of the cached profile in place; the current profile
        // is the same object, so the new texts show at once.
        currentCachedProfile.setProperty(14, tmpLang);

        AppState.useCacheProfile = true;
    }

    /**
     * A null argument is logged and ignored, which keeps any DIGP profile set earlier.
     */
    void setDigpProfile(SmsProfile smsprofile) {
        if (smsprofile == null) {
            Logger.debugLog("DIGP profile is null");
            return;
        }
        Logger.debugLog("set DIGP profile id = " + smsprofile.getProperty(0));
        digpProfile = smsprofile;

    }
    
    /**
     * Returns false when any argument is null. The separator is a regex, so "|" must be passed as
     * "\\|". Comparison ignores case; for example "334|335" split on "\\|" contains "335".
     */
    private static boolean containsToken(String tokenList, String token, String separator)
    {
        boolean detected = false;
        if(tokenList == null || token == null || separator == null)
        {
            detected = false;
            return detected;
        }
        String split[] = tokenList.split(separator);
        // String.split gives an empty array when the list holds only separators; in that case the
        // whole list is compared with the token.
        if(split == null || split.length == 0)
        {
            detected = tokenList.equalsIgnoreCase(token);
        } else
        {
            for(int i = 0; i < split.length; i++)
            {
                if(split[i].equalsIgnoreCase(token))
                {
                    detected = true;
                    break;
                }
            }

        }
        return detected;
    }

    /** The profile of the cached feed; null when nothing is cached. */
    static SmsProfile getCachedProfile() {
        String feed = AppState.getCachedProfileText();
        return isNullOrEmpty(feed) ? null : Logger.parseProfile(feed);
    }

    /**
     * Returns null for an unknown id; throws while profilesById is still null.
     */
    public final SmsProfile getProfile(String id) {
        return (SmsProfile) profilesById.get(id);
    }
    /*
     * Split the current profile feed to get the profile ID for a device with an
     * specific MCC and MNC
     */
    public final String getProfileIdForCarrier(String deviceMCC, String deviceMNC, int type) {
        	// Stays null and is returned when the MCC has no map line, no config lists the device,
        	// or parsing fails.
        	String currentCarrier = null;
	       
            try {
            	// The map line is found by MCC alone; the MNC is checked inside its carrier
            	// configs.
            	String profileFeed = lookupProfileId(deviceMCC);
            	if( profileFeed!=null ){
                // The third ';' field holds '~'-separated configs of the form
                // name<MCCMNC|MCCMNC>standardId|promoId.
                String currentCarrierConfigs[] = profileFeed.split(";")[2].split("~");

                for (int i = 0; i < currentCarrierConfigs.length; i++) {
                    // Takes the text between '<' and '>' and splits it into the full MCC+MNC codes
                    // served by that config.
                    String mncs[] = currentCarrierConfigs[i].substring(currentCarrierConfigs[i].indexOf("<") + 1, currentCarrierConfigs[i].indexOf(">")).split("\\|");
                    for (int j = 0; j < mncs.length; j++) {
                        if (mncs[j].equals(deviceMCC+deviceMNC)) {
                            // Example: config "Alpha<334020|334030>12|13" with MCC "334" and MNC
                            // "020" matches "334020"; type 0 returns "12" and type 1 returns "13".
                            // Any other type goes on scanning and can end with null.
                            if (type == 0)
                                return currentCarrierConfigs[i]
                                        .substring(
                                                currentCarrierConfigs[i]
                                                        .indexOf(">") + 1).split(
                                                "\\|")[0];

                            else if (type == 1) {
                                // A config without a promo id throws
                                // ArrayIndexOutOfBoundsException here; the catch below turns that,
                                // like any other parse error, into a null result.
                                return currentCarrierConfigs[i]
                                        .substring(
                                                currentCarrierConfigs[i]
                                                        .indexOf(">") + 1).split(
                                                "\\|")[1];

                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }

        return currentCarrier;
    }
       
    /**
     * Returns true only when given null, in which case nothing changes. Otherwise the profile
     * becomes current and its id is saved under PREFERENCES_SELECTED_PROFILE, so getCurrentProfile
     * can restore it later.
     */
    public final boolean setCurrentProfile2(SmsProfile currentProfile) {
        boolean profileMapIsNull = false;

        if (currentProfile == null) {
            Logger.debugLog("setCurrentProfile(): Not a valid key or SMSProfile");

            profileMapIsNull = true;
        } else {
            Logger.debugLog("setCurrentProfile(): profile id: " + currentProfile.getProperty(0));

            Logger.debugLog("getProperty(SMSProfile.PROFILE_LANGUAGES, SMSLanguage.LANGUAGE_CODE) " + currentProfile.getPropertyValue(14, 0));
            this.currentProfile = currentProfile;

            Logger.putValue("PREFERENCES_SELECTED_PROFILE", this.currentProfile
                    .getProperty(0));
        }
        return profileMapIsNull;
    }
    
    /**
     * Returns true only when a fresh server response was parsed and made current. Every fallback
     * (cached feed or embedded list) returns false, and a cancelled request returns false with the
     * state left as it was.
     */
    public final boolean loadProfilesFromServer(PurchaseRequest xplayer) {
        boolean loaded = false;
        // Cleared first so the TnC texts count as loaded only once a branch below has loaded them.
        if (AppState.useTnbLocalizedTnc)
            AppState.localizedTncLoaded = false;
        try {
            Logger.debugLog("********* SMSProfileManager: loadProfiles from server *********");
            Logger.debugLog("********* SMSProfileManager: loadProfiles: send profile request");
        	// The xplayer argument sends the request; the result is then read through the static
        	// PurchaseRequest accessors.
        	if (Start.gameActivity.useTnBPromo)
                xplayer.purchase(promoProfileUrl);
            else
            	xplayer.purchase(onlineProfileUrl);
            Logger.debugLog("********* SMSProfileManager: loadProfiles: Profile request sent");
            while (PurchaseRequest.isInProgress() && !AppState.cancelHttpRequest);
            Logger.debugLog("********* SMSProfileManager: loadProfiles: SMSModel.isCancelHTTPRequest = "
                            + (AppState.cancelHttpRequest)
                            + " xplayer =  "
                            + xplayer);
            if (!AppState.cancelHttpRequest) {
                if (PurchaseRequest.getConnection().hasError()) {
                    Logger.debugLog(" ********* SMSProfileManager: Error when get online feed xplayer = "
                                    + xplayer);
                    // On a connection error the cached feed is preferred. TnC texts load first
                    // there, because loadCachedProfiles may call getTncText while rebuilding its
                    // language slots.
                    if (AppState.hasCachedProfile()) {
                        Logger.debugLog(" ********* SMSProfileManager: try to get cache profile");
                        if (AppState.useTnbLocalizedTnc) {
                            AppState.localizedTncLoaded = true;
                            loadTermsAndConditions();
                        }
                        loadCachedProfiles();
                    } else
                    {
                        Logger.debugLog(" ********* SMSProfileManager: Use embeed profile");
                        // The embedded list does not read TnC texts, so here they can load
                        // afterwards.
                        loadProfilesFromData();
                        if (AppState.useTnbLocalizedTnc) {
                            AppState.localizedTncLoaded = true;
                            loadTermsAndConditions();
                        }
                    }
                }else{
                    String response0 = PurchaseRequest.getResponse();
                    
                    // An empty body takes the same cached-then-embedded fallback as a connection
                    // error.
                    if ((response0 == null) || (response0 != null && response0.length() <= 0)) {
                        Logger.debugLog(" ********* SMSProfileManager: response is null or error");
                        if (AppState.hasCachedProfile()) {
                        	if (AppState.useTnbLocalizedTnc) {
                                AppState.localizedTncLoaded = true;
                                loadTermsAndConditions();
                            }
                            loadCachedProfiles();
                        }else{
                            loadProfilesFromData();
                            if (AppState.useTnbLocalizedTnc) {
                                AppState.localizedTncLoaded = true;
                                loadTermsAndConditions();
                            }
                        }

                    }else{
                        Logger.debugLog("1 ********* SMSProfileManager: parse response");
                        SmsProfile smsprofileCur = null;
	                    // Promo mode reads both variants from one response; the promo one becomes
	                    // current only in the promo state and only if the feed holds it.
	                    if (Start.gameActivity.useTnBPromo) {
	                        currentProfilePromo = Logger.parseProfileFeed(response0, true);
	                        if( this.currentProfilePromo != null )
	                            Logger.debugLog("currentProfilePromo: " + currentProfilePromo.getProperty(0));
	                        this.currentProfileStandard =  Logger.parseProfileFeed(response0, false);
	                        if( this.currentProfileStandard != null )
	                            Logger.debugLog("currentProfileStandard: " + this.currentProfileStandard.getProperty(0));
	
	                        if (Start.gameActivity.isPromoState && this.currentProfilePromo != null) {
	                        	smsprofileCur = currentProfilePromo;
	                        }else{
	                        	smsprofileCur = currentProfileStandard;
	                        }
	
	                    }else {
	                        smsprofileCur = Logger.parseProfile(response0);
	                    }
	                    
                        // A null parse result throws on the next line and ends in the fallback
                        // branch of the catch block.
                        profilesById = new HashMap();
                        Logger.debugLog("Set current online profile id : "+ smsprofileCur.getProperty(0));
                        profilesById.put(smsprofileCur.getProperty(0), smsprofileCur);
                        // The embedded list is loaded for a pending unlock unless unlock checking
                        // is on and the unlock is already confirmed; that replaces the
                        // single-entry map built above.
                        if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")
                                && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")
                                && (!AppState.verifyUnlock || !AppState.isUnlockConfirmed())) {
                            AppState.smsPendingUnlock = true;
                            loadProfilesFromData();
                            if (AppState.useTnbLocalizedTnc) {
                                AppState.localizedTncLoaded = true;
                                loadTermsAndConditions();
                            }
                        }
                        Logger.debugLog("Save wrapper language in loadProfiles(SMSXPlayer player) 1: "
                                        + SmsLocaleManager
                                                .getOriginalLocale()
                                                .getLanguage());
                        Logger.putValue("PREFERENCES_SELECTED_LANGUAGE",
                                SmsLocaleManager.getOriginalLocale()
                                        .getLanguage());
                        Logger.debugLog(" setCurrentProfile loadProfiles(SMSXPlayer player) online profile ");
                        setCurrentProfile2(smsprofileCur);
                        // The raw response is cached only after it has been parsed and made
                        // current, so a failed parse leaves the old cache untouched.
                        AppState.saveCachedProfile(response0);
                        loaded = true;
                    }
                }
            }
        } catch (Exception exception) {
            // Any exception in the steps above falls back to the cached feed or the embedded list,
            // the same as for a server error.
            exception.printStackTrace();
            Logger.debugLog("2 ********* SMSProfileManager: parse response");
            if (AppState.hasCachedProfile()) {
            	if (AppState.useTnbLocalizedTnc) {
                    AppState.localizedTncLoaded = true;
                    loadTermsAndConditions();
                }
                loadCachedProfiles();
            }else{
                loadProfilesFromData();
                if (AppState.useTnbLocalizedTnc) {
                    AppState.localizedTncLoaded = true;
                    loadTermsAndConditions();
                }
            }
        }
        return loaded;
    }
    
    /**
     * Returns true when the resource is missing, leaving profilesById and both variants as they
     * were.
     */
    public final boolean loadProfilesFromData(){	// load profiles offline
    	Logger.debugLog("********* SMSProfileManager: loadProfiles from data *********");
        boolean profileListIsNull = false;
        
        String profiles[] = null;
        if( Start.gameActivity.useTnBPromo )
            profiles = Logger.readResourceLines("profilesPromo", "UTF-8", "\n");
        else
            profiles = Logger.readResourceLines("profiles", "UTF-8", "\n");
        if( profiles == null )
        {
            if( Start.gameActivity.useTnBPromo )
                Logger.debugLog("profilesPromois null");
            else
                Logger.debugLog("profilesis null");
            profileListIsNull = true;
        }else{
            String defaultProfiles[] = Logger.readResourceLines("DefaultProfiles", "UTF-8", ";");
            // The map is replaced even if no line passes the whitelist, in which case it stays
            // empty.
            profilesById = new HashMap();
            for( int i = 0; i < profiles.length; i++ )
            {
                boolean found = false;
                int index = profiles[i].indexOf(";", 0);
                String tmpr = profiles[i].substring(0, index);
                if( defaultProfiles.length == 1 && defaultProfiles[0].equals("0") )
                    found = true;
                else
                {
                    for( int j = 0; j < defaultProfiles.length; j++ )
                        if( defaultProfiles[j].equals(tmpr) )
                        {
                            found = true;
                            break;
                        }
                }
                if( !found )
                    continue;
                SmsProfile profile = Logger.parseProfile(profiles[i]);

                try
                {
                    // Keyed by id, so a later line with the same id replaces an earlier one.
                    profilesById.put(profile.getProperty(0), profile);
                }
                catch(Exception ex)
                {
                    Logger.logException(ex);
                }
            }

            // In promo mode the device carrier picks the standard and promo variants from the map.
            // getProfileIdForCarrier returns null before loadProfilesMap has run, and each variant
            // is then left unchanged; an id missing from the filtered map sets that variant to
            // null.
            if( Start.gameActivity.useTnBPromo )
            {
                String MCC = AppState.MCC;
                String MNC = AppState.MNC;
                Logger.debugLog("initTempProfiles - MCC: " + MCC + " MNC: " + MNC);
                if( getProfileIdForCarrier(MCC, MNC, 0) != null )
                    currentProfileStandard = (SmsProfile)profilesById.get(getProfileIdForCarrier(MCC, MNC, 0));
                if( getProfileIdForCarrier(MCC, MNC, 1) != null )
                    currentProfilePromo = (SmsProfile)profilesById.get(getProfileIdForCarrier(MCC, MNC, 1));
                Logger.debugLog("currentProfileStandard == null? " + (currentProfileStandard == null));
                Logger.debugLog("currentProfilePromo == null? " + (currentProfilePromo == null));
            }
        }
    
    	return profileListIsNull;
    }
    
    /**
     * Restores the current profile lazily when it is null; once it is set, it is returned
     * directly.
     */
    public final SmsProfile getCurrentProfile() {
        Logger.debugLog(" getCurrentProfile currentProfile == null? " + (currentProfile == null));
        if (currentProfile == null)
        {
            // While the in-game promo is active in promo mode, a loaded DIGP profile takes the
            // place of the missing current one.
            if(AppState.useTnBPromo && SMS.igpActive && digpProfile != null)    return digpProfile;
            DeviceHandler deviceHandle = new DeviceHandler();
            // With no usable SIM, or with a language saved in AppState, null is returned and
            // nothing is restored.
            if (deviceHandle.getSimState() == TelephonyManager.SIM_STATE_ABSENT
                    || deviceHandle.getSimState() == TelephonyManager.SIM_STATE_UNKNOWN
                    || (AppState.savedLanguage != null && !AppState.savedLanguage.equalsIgnoreCase(""))) {
                Logger.debugLog(" getCurrentProfile No sim card insert ");
                return null;
            } else {
                Logger.debugLog(" setCurrentProfile getCurrentProfile ");


                // Looks up the id saved by setCurrentProfile2. An id missing from the map passes
                // null to setCurrentProfile2, so currentProfile stays null.
                String s = Logger.getString("PREFERENCES_SELECTED_PROFILE");
                if (profilesById == null) {
                    Logger.debugLog("setCurrentProfile(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");

                } else {

                    setCurrentProfile2((SmsProfile) profilesById.get(s));


                }
            }
        }
        return currentProfile;
    }
    
    /**
     * Returns null before any profiles have been loaded. Otherwise the list holds every profile,
     * in the reverse of the HashMap key iteration order, which is unspecified.
     */
    public final ArrayList getProfilesList2() {
    	ArrayList profilesList = null;
    	
    	if (profilesById == null){
            Logger.debugLog("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
        }else{
        	Set keyList = profilesById.keySet();
            profilesList = new ArrayList();
            int i = keyList.size()-1;
            while(i>=0){
            	profilesList.add(profilesById.get(keyList.toArray()[i]));
            	i--;
            }
        }
        return profilesList;


    }
    
    /**
     * Returns true when the resource is missing, leaving profileIdsByKey empty. Each line's second
     * ';' field is a '|' list of keys; for example "MX;334|335;..." maps both "334" and "335" to
     * that whole line, and a later line with the same key replaces the earlier one.
     */
    public final boolean loadProfilesMap() {
        boolean flag = false;
        Logger.debugLog("********* SMSProfileManager: loadProfiles map from data *********");
        profileIdsByKey = new HashMap();
        String profilesMap[] = Logger.readResourceLines("profilesMap", "UTF-8", "\n");
        if (profilesMap== null) {
            Logger.debugLog("profilesMapis null");
            flag = true;
        } else {
            for (int i = 0; i < profilesMap.length; i++) {
                Logger.debugLog("profilesMap: " + profilesMap[i]);
                String line = profilesMap[i].split(";")[1];

                int k;
                // The do-while stores the last key too: when no '|' is left, k is -1, the
                // remaining text becomes the key and the loop ends.
                do{
                	k = line.indexOf("|");
                	String key;
                	if( k==-1 ) key = line;
                	else{
                		key = line.substring(0,k);
                		line = line.substring(k+1, line.length());
                	}
                	profileIdsByKey.put(key, profilesMap[i]);
                }while(k!=-1);
            }

        }
        return flag;
    }
    
    /**
     * Parses lines of the form "profile_id:<id>", "tnc:<lang>`<text>" and
     * "buyscreen:<lang>`<text>". Any other non-blank line is added to the open text after "<br/>".
     * Returns true when the resource was read and false when it is missing, leaving the map empty.
     */
    public final boolean loadTermsAndConditions() {
        boolean flag = false;
        profileTncs = new HashMap();
        String tnc[] = Logger.readResourceLines("profilesTnC", "UTF-8", "\n");
        if (tnc == null) {
            Logger.debugLog("profilesTnCis null");
        } else {
            String profile_id = "";
            HashMap tnc_map = new HashMap();
			HashMap buyscreen_map = new HashMap();
            String tnc_temp_content = "";

			String buyscreen_temp_content = "";
			// Parser state: -1 before any header, 0 right after a profile header, 1 inside a TnC
			// entry, 2 inside a buy-screen entry. Despite its name, buyscreen_temp_content holds
			// the language code, and tnc_temp_content holds the text.
			int index_tnc_buyscreen = -1;

            for (int i = 0; i < tnc.length; i++) {
                if (tnc[i].equalsIgnoreCase(""))
                    continue;
                if (tnc[i].startsWith("profile_id:")) {
                	// A new profile header first flushes the open entry into the map that matches
                	// the state. An entry is stored only if both its language and its text are
                	// non-empty.
                	if (index_tnc_buyscreen == 1) {
						if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
							tnc_map.put(buyscreen_temp_content, tnc_temp_content);
							buyscreen_temp_content = "";
							tnc_temp_content = "";
						}
					} else if (index_tnc_buyscreen == 2) {
						if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
							buyscreen_map.put(buyscreen_temp_content, tnc_temp_content);
							buyscreen_temp_content = "";
							tnc_temp_content = "";
						}
					}

                    // The finished profile is stored only under a non-empty id, so entries that
                    // appear before the first profile header are dropped.
                    if (!profile_id.equalsIgnoreCase("")) {
                        HashMapPair tnc_hashmappair = new HashMapPair(tnc_map, buyscreen_map);
                        profileTncs.put(profile_id, tnc_hashmappair);
                    }
                    profile_id = tnc[i].substring("profile_id:".length());
                    tnc_map = new HashMap();
					buyscreen_map = new HashMap();
                    index_tnc_buyscreen = 0;
                    continue;
                }
                // A new entry header flushes the previous entry. The temp values need no reset
                // because they are overwritten right away.
                if (tnc[i].startsWith("tnc:")) {
					if (index_tnc_buyscreen == 1) {
						if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
							tnc_map.put(buyscreen_temp_content, tnc_temp_content);
						}
					} else if (index_tnc_buyscreen == 2) {
						if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
							buyscreen_map.put(buyscreen_temp_content, tnc_temp_content);
						}
					}

                    // Each tnc: or buyscreen: line must contain a backtick; without one, split[1]
                    // throws ArrayIndexOutOfBoundsException.
                    String split[] = tnc[i].substring("tnc:".length()).split("`");
                    buyscreen_temp_content = split[0];
                    tnc_temp_content = split[1];
                    index_tnc_buyscreen = 1;
                    continue;
				}
				if (tnc[i].startsWith("buyscreen:")) {
					if (index_tnc_buyscreen == 1) {
						if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
							tnc_map.put(buyscreen_temp_content, tnc_temp_content);
						}
					} else if (index_tnc_buyscreen == 2) {
						if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
							buyscreen_map.put(buyscreen_temp_content, tnc_temp_content);
						}
					}

                    String split[] = tnc[i].substring("buyscreen:".length()).split("`");
                    buyscreen_temp_content = split[0];
                    tnc_temp_content = split[1];
                    index_tnc_buyscreen = 2;
                    continue;
                }

				// Example: "profile_id:7", "tnc:en`Line A", "Line B", "buyscreen:en`Buy" gives
				// profile "7" the TnC entry en to "Line A<br/>Line B" and the buy-screen entry en
				// to "Buy". Lines that come right after a profile header (state 0) are never
				// stored.
				tnc_temp_content += "<br/>" + tnc[i];
            }

			// The last open entry and profile are flushed after the loop, because no later header
			// triggers the flush.
			if (index_tnc_buyscreen == 1) {
				if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
					tnc_map.put(buyscreen_temp_content, tnc_temp_content);
				}
			} else if (index_tnc_buyscreen == 2) {
				if (!buyscreen_temp_content.equalsIgnoreCase("") && !tnc_temp_content.equalsIgnoreCase("")) {
					buyscreen_map.put(buyscreen_temp_content, tnc_temp_content);
				}
			}
            if (!profile_id.equalsIgnoreCase("")) {
                HashMapPair tnc_hashmappair = new HashMapPair(tnc_map, buyscreen_map);
                profileTncs.put(profile_id, tnc_hashmappair);
            }
            flag = true;
        }
        return flag;
    }
    
    /**
     * Returns true when the resource is missing; profileTexts then keeps its earlier value, which
     * is null if it was never loaded.
     */
    public final boolean loadProfileTexts() {
        boolean flag = false;
        Logger.debugLog("********* SMSProfileManager: load Profile Texts from data *********");
        String profileTextsArray[] = Logger.readResourceLines("profileTexts", "UTF-8", "\n");
        if (profileTextsArray == null) {
            Logger.debugLog("profileTextsis null");
            flag = true;
        } else {
        	profileTexts = new HashMap();
            for (int i = 0; i < profileTextsArray.length; i++) {
                Logger.debugLog("profileTexts: " + profileTextsArray[i]);
                // The id is the text before the first ';', and a repeated id keeps the later line.
                String id = profileTextsArray[i].split(";")[0];
                profileTexts.put(id, profileTextsArray[i]);
            }

        }
        return flag;
    }
    
    public final SmsProfile getStandardProfile() {
        if (currentProfileStandard != null) {
            Logger.debugLog(" getStandardProfile " + currentProfileStandard.getProperty(0));
        }

        return this.currentProfileStandard;

    }
    
    /**
     * Always returns null.
     */
    public final SmsProfile getFallbackProfile() {
        return null;
    }
    
    public final SmsProfile getDigpProfile(){
		return digpProfile;
    }

    /**
     * Scans the "profiles" resource even in promo mode. It takes the first accepted profile whose
     * country MCC list (field 2) contains the device MCC and whose property 3 matches the device. The return
     * value is true when such a profile is found or when the resource is missing.
     */
    public final boolean loadDigpFromOfflineData() {
        Logger.debugLog("********* SMSProfileManager: loadDIGPFromOfflineFeed from data *********");
        // The whitelist filter below matches the one used by loadEmbeddedProfile and
        // loadProfilesFromData.
        String profilesList[] = Logger.readResourceLines("profiles", "UTF-8", "\n");
        if (profilesList== null) {
            Logger.debugLog("profilesis null");
            return true;
        } else {
            String defaultProfiles[] = Logger.readResourceLines("DefaultProfiles", "UTF-8", ";");
            for(int i = 0; i < profilesList.length; ++i) {
            	boolean found = false;
                int start = 0;
                int end = profilesList[i].indexOf(";", start);
                String profileId = profilesList[i].substring(start, end);
                if (defaultProfiles.length != 1 || !defaultProfiles[0].equals("0")) {
                	for(int j = 0; j < defaultProfiles.length; ++j) {
                        if (defaultProfiles[j].equals(profileId)) {
                            found = true;
                            break;
                        }
                    }
                }else{
                	found = true;
                }

                if(found){
                	SmsProfile nextProfile = null;
                	// Reads exactly 17 fields, each ending in ';'. A field with no ';' after it
                	// makes indexOf return -1, and substring then throws.
                	for(int j = 0; j < 17; ++j) {
	                    end = profilesList[i].indexOf(";", start);
	                    Logger.debugLog(" profiles[i]= " + profilesList[i] + " cursor " + start);
	                    Logger.debugLog(" nextSeparatorIndex= " + end);
	                    String nextItem = profilesList[i].substring(start, end);
	                    if (j == 0) {
	                        nextProfile = new SmsProfile(nextItem);
	                    } else if (j == 2) {
	                        String phoneCode = null;
	                        String countryCode = null;
	                        String optionalKey = null;
	                        String optionalValue = null;
	                        String keyword;
	                        int startIndexKey = nextItem.indexOf('(');
	
	                        if(startIndexKey != -1) {
	                            int separatorIndexKey = nextItem.indexOf(':', startIndexKey);
	                            keyword = nextItem.substring(0, startIndexKey);
	                            phoneCode = nextItem.substring(startIndexKey + 1, separatorIndexKey);
	                            int cursor = separatorIndexKey + 1;
	                            countryCode = nextItem.substring(cursor, cursor + 2);
	                            int keyStart = nextItem.indexOf(':', cursor) + 1;
	                            int keyEnd = nextItem.indexOf(':', keyStart);
	                            if (keyEnd != -1) {
	                                optionalKey = nextItem.substring(keyStart, keyEnd);
	                                int valueStart = keyEnd + 1;
	                                optionalValue = nextItem.substring(valueStart, nextItem.indexOf(')', valueStart));
	                            }
	                        }else{
	                            keyword = nextItem;
	                        }
	                        
	                        nextProfile.setProperty(j, new String[] {
	                            keyword, phoneCode, countryCode, optionalKey, optionalValue
	                        });
	                        // Matching two literal field values raises counters kept in AppState
	                        // and SMS.
	                        if (nextItem.equals("s_isTurkey(90:TR)")) {
	                        	AppState.turkeyProfileCount++;
	                        }
	
	                        if (nextItem.equals("s_isSFR(33:FR)")) {
	                        	SMS.retryCount++;
	                        }
	                    } else if (j == 6) {
	                        // Counts WAP profiles in AppState before storing the field as it is.
	                        if (nextItem.equals("WAP")) {
	                        	AppState.wapProfileCount++;
	                        }
	                        nextProfile.setProperty(j, nextItem);
	                    } else if (j == 14) {
	                        String property = profilesList[i].substring(start, end);
	                        int languageStart = 0;
	                        String[] profileLanguages = new String[] {
	                            "", "", "", "", "", "", ""
	                        };
	                        while(property.indexOf(";", languageStart) != -1 || languageStart < property.length()) {
	                            int langIndex = property.indexOf("||", languageStart);
	                            String langLine;
	                            if (langIndex >= 0) {
	                                langLine = property.substring(languageStart, langIndex);
	                            } else {
	                                langLine = property.substring(languageStart);
	                            }
	
	                            int tmpIndex = langLine.indexOf('[');
	                            if (tmpIndex != -1) {
	                                int tmpIndex0 = langLine.indexOf(']', tmpIndex);
	                                profileLanguages[0] = langLine.substring(tmpIndex + 1, tmpIndex0);
	                                profileLanguages[1] = langLine.substring(tmpIndex0 + 1, langLine.length());
	                            }
	
	                            if (langIndex == -1) {
	                                break;
	                            }
	
	                            languageStart = langIndex + 2;
	                            langIndex = property.indexOf("||", languageStart);
	                            if (langIndex < 0) {
	                                profileLanguages[2] = property.substring(languageStart);
	                                break;
	                            }
	
	                            profileLanguages[2] = property.substring(languageStart, langIndex);
	                            languageStart = langIndex + 2;
	                            langIndex = property.indexOf("||", languageStart);
	                            if (langIndex < 0) {
	                                profileLanguages[3] = property.substring(languageStart);
	                                break;
	                            }
	
	                            profileLanguages[3] = property.substring(languageStart, langIndex);
	                            languageStart = langIndex + 2;
	                            langIndex = property.indexOf("||", languageStart);
	                            if (langIndex < 0) {
	                                profileLanguages[4] = property.substring(languageStart);
	                                break;
	                            }
	
	                            profileLanguages[4] = property.substring(languageStart, langIndex);
	                            languageStart = langIndex + 2;
	                            langIndex = property.indexOf("||", languageStart);
	                            if (langIndex < 0) {
	                                profileLanguages[5] = property.substring(languageStart);
	                                break;
	                            }
	
	                            profileLanguages[5] = property.substring(languageStart, langIndex);
	                            languageStart = langIndex + 2;
	                            langIndex = property.indexOf("||", languageStart);
	                            if (langIndex < 0) {
	                                profileLanguages[6] = property.substring(languageStart);
	                                break;
	                            }
	
	                            profileLanguages[6] = property.substring(languageStart, langIndex);
	                        }
	
	                        nextProfile.setProperty(j, profileLanguages);
	                    } else {
	                    	nextProfile.setProperty(j, nextItem);
	                    }
	
	                    // Moves past the ';' so the next field starts right after it.
	                    start = end + 1;
	                    
                	}
                	// The first accepted profile wins when the path of its primary entry lists the
                	// device MCC among its '|' tokens and its property 3 passes the carrier check;
                	// later lines are not read.
                	String mcc = nextProfile.getProperty(3);
                	if( (nextProfile.getPrimaryEntry().path != null && containsToken(nextProfile.getPrimaryEntry().path, AppState.MCC, "\\|")) && 
                            AppState.isCarrierAllowed(mcc)){
                		setDigpProfile(nextProfile);
                        
                        return true;
                	}
                }
	                	
            }
            
            // No accepted line matched the device, so no DIGP profile was set.
            return false;
        }
    }
    
    public final String getProfileText(String profile_id, String key, String language)
    {
        String output;
        // when nothing is found for the given profile, retry once with the default profile "0"
        while(true)
        {
            String s5;
            // Unlock texts depend on the channel: "psms" when the current profile has a property 6
            // that is not blank and not "null", otherwise "http". All other keys use "any".
            if(key.equalsIgnoreCase("unlock_tnc") || key.equalsIgnoreCase("unlock_buy_screen"))
            {
                SmsProfile currentprofile = Start.gameActivity.profileManager.getCurrentProfile();
                boolean flag;
                if(currentprofile != null && currentprofile.getProperty(6) != null && !currentprofile.getProperty(6).equalsIgnoreCase("") && !currentprofile.getProperty(6).equalsIgnoreCase("null"))
                    flag = true;
                else
                    flag = false;
                if(flag)
                    s5 = "psms";
                else
                    s5 = "http";
            } else
            {
                s5 = "any";
            }
            // "ec" is looked up as "le", matching the mapping used by getTncText.
            if(language.equalsIgnoreCase("ec"))
                language = "le";
            // The literal "null" marks "not found". default_output starts with the same value, so
            // it is never actually null.
            output = "null";
            String default_output = output;
            Logger.debugLog("getProfileText: " + profile_id + " - " + key + " - " + s5 + " - " + language);
            // After the first ';' the line holds "##"-separated entries of the form
            // key&channel!lang:text~lang:text. For example "5;ok&any!en:OK~es:Vale" with language
            // "es" gives "Vale", and with "fr" gives "OK" through the en fallback. Throws if
            // loadProfileTexts never filled the map.
            String s7 = (String)profileTexts.get(profile_id);
            language = language.toLowerCase();
            if(s7 != null && s7.length() > 0)
            {
                String s9 = s7.substring(1 + s7.indexOf(";"));
                String as3[] = s9.split("##");
                int i = as3.length;
                int j = 0;
                do
                {
                    if(j >= i)
                        break;
                    String compound_key = as3[j];
                    // A prefix match, so the first entry that starts with key&channel is used.
                    if(compound_key.startsWith((new StringBuilder()).append(key).append("&").append(s5).toString()))
                    {
                        String s12 = compound_key.substring((new StringBuilder()).append(key).append("&").append(s5).append("!").toString().length());
                        String as4[] = s12.split("~");
                        int k = as4.length;
                        int l = 0;
                        do
                        {
                            if(l >= k)
                                break;
                            String as5 = as4[l];
                            String prefix = (new StringBuilder()).append(language).append(":").toString();
                            if(as5.startsWith(prefix))
                            {
                                output = as5.substring(prefix.length());
                                break;
                            }
                            String default_prefix = "en:";
                            if(as5.startsWith(default_prefix))
                                default_output = as5.substring(default_prefix.length());
                            l++;
                        } while(true);
                        // Once the first matching entry is read, the search stops; the en text is
                        // used only if the requested language was missing.
                        if(!output.equals("null") || default_output == null){
                        	break;
                        }
                        output = default_output;
                        break;
                        
                    }
                    j++;
                } while(true);

            }
            // Retries once with profile "0", and stops after that pass.
            if(!output.equals("null") || profile_id.equals("0"))
                break;
            profile_id = "0";
        }
        // When even profile "0" has nothing, a few keys fall back to string resources; any other
        // key returns the literal "null".
        if(output.equals("null") && profile_id.equals("0"))
        {
            if(key.equalsIgnoreCase("unlock_buy_screen"))
            {
                String btn_title = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
                // The buy-screen fallback is built only before the SMS flow starts: the button
                // title gets the taxes suffix when property 5 is "1", and property 4 fills in the
                // price.
                if(!SMS.isStarted())
                {
                    String title = getCurrentProfile().getProperty(5).equalsIgnoreCase("1") ? (new StringBuilder()).append(btn_title).append(" ").append(Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES)).toString() : btn_title;
                    getCurrentProfile().getProperty(10);
                    output = (String)AppState.formatPrice(title, getCurrentProfile().getProperty(4));
                }
            } else
            if(key.equalsIgnoreCase("later"))
                output = Start.instance.getResources().getString(R.string.MAINTEXT_POPUP_CANCEL);
            else
            if(key.equalsIgnoreCase("ok"))
                output = Start.instance.getResources().getString(R.string.COMMAND_OK);
            else
            if(key.equalsIgnoreCase("tnc_title"))
                output = Start.instance.getResources().getString(R.string.MENUITEM_LEGAL);
        }
        return output;
    }
   
    /**
     * A null argument is ignored and the current standard profile is kept.
     */
    public final void setStandardProfile(SmsProfile smsprofile){
    	if(smsprofile != null){
    		Logger.debugLog(" setStandardProfile " + smsprofile.getProperty(0));
    		this.currentProfileStandard = smsprofile;
    	}
    }
    
 // <DIGP>
    public final boolean loadDigpFromServer(PurchaseRequest xplayer) {
        boolean result = false;
        try {
            Logger.debugLog("********* SMSProfileManager: loadDIGPFromOfflineFeed from server *********");
            Logger.debugLog("********* SMSProfileManager: loadDIGPFromOfflineFeed: send profile request");
            // Always requests onlineProfileUrl through the static sender, whatever the promo flag;
            // xplayer only appears in the log lines.
            PurchaseRequest.sendPurchaseRequest(onlineProfileUrl, true);
            Logger.debugLog("********* SMSProfileManager: loadDIGPFromOfflineFeed: Profile request sent");
            while (PurchaseRequest.isInProgress() && !AppState.cancelHttpRequest);
            boolean flag = AppState.cancelHttpRequest;
            String xplayer0 = xplayer + "";
            Logger.debugLog("********* SMSProfileManager: loadDIGPFromOfflineFeed: SMSModel.isCancelHTTPRequest = "
                            + flag + " xplayer = " + xplayer0 + " Start.s_SMSModel.useTnBPromo " + Start.gameActivity.useTnBPromo);
            if (!AppState.cancelHttpRequest) {
                // On an error the cached DIGP text is preferred over the embedded scan.
                if (PurchaseRequest.getConnection().hasError()) {
                    Logger.debugLog(" ********* SMSProfileManager: Error when get online feed " + xplayer);
                    Logger.debugLog(" ********* SMSProfileManager: Use embeed profile");
                    if (AppState.hasCachedDigpProfile())
                        setDigpProfile(Logger.parseProfile(AppState.getCachedDigpProfileText()));
                    else
                        loadDigpFromOfflineData();
                } else {
                    String response0 = PurchaseRequest.getResponse();
                    if (response0 == null || response0 != null
                            && response0.length() <= 0) {
                        if (AppState.hasCachedDigpProfile())
                            setDigpProfile(Logger.parseProfile(AppState.getCachedDigpProfileText()));
                        else
                            loadDigpFromOfflineData();
                    }else{
                        Logger.debugLog("3 ********* SMSProfileManager: parse response");
                        SmsProfile smsprofile = Logger.parseProfile(response0);
                        // For a pending unlock the embedded DIGP profile is loaded first and then
                        // replaced by the server profile. If the response parses to null,
                        // setDigpProfile ignores it, so the embedded one stays even though the
                        // response is still cached.
                        if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")
                                && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")
                                && (!AppState.verifyUnlock || !AppState.isUnlockConfirmed())) {
                            AppState.smsPendingUnlock = true;
                            loadDigpFromOfflineData();
                        }
                        setDigpProfile(smsprofile);
                        AppState.saveCachedDigpProfile(response0);
                        // True only on this path; fallbacks and cancellation return false.
                        result = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.debugLog("4 ********* SMSProfileManager: parse response");
            if (AppState.hasCachedDigpProfile()) {
            	setDigpProfile(Logger.parseProfile(AppState.getCachedDigpProfileText()));
            } else {
                loadDigpFromOfflineData();
            }
        }
        return result;
    }
    
    /**
     * Needs cached DIGP text; the flag is set even if that text parses to null and setDigpProfile
     * ignores it.
     */
    public final void loadDigpFromCache() {
        Logger.debugLog("********* SMSProfileManager: loadDIGPFromCacheProfile from cached *********");

        AppState.useCacheDigpProfileForPromo = true;
        setDigpProfile(Logger.parseProfile(AppState.getCachedDigpProfileText()));
        return;
    }
    
    /**
     * Returns an empty list when the MCC has no map line. Type 0 takes each config's standard id;
     * type 1 takes its promo id and falls back to the standard id. Profiles missing from
     * profilesById are skipped, repeated ids are added once, and any other type gives an empty
     * list.
     */
    public final ArrayList getPromoProfilesForCountry(String MCC, int profileType) {
         Logger.debugLog(" getPromoProfilesListFromCountry MCC = "+ MCC+" type= " + profileType);
         ArrayList<SmsProfile> compatibleProfiles = new ArrayList();
         String profileFeed = lookupProfileId(MCC);
         if(profileFeed != null)
         {
             Logger.debugLog(" profileMap MCC = " + profileFeed);
             String as[] = profileFeed.split(";")[2].split("~");
             for(int l1 = 0; l1 < as.length; l1++)
             {
                 if(profileType == 0)
                 {
                     SmsProfile smsprofile = (SmsProfile)profilesById.get(as[l1].substring(as[l1].indexOf(">") + 1).split("\\|")[0]);
                         if(smsprofile != null && !containsProfile(compatibleProfiles, smsprofile))
                             compatibleProfiles.add(smsprofile);
                 } else
                 if(profileType == 1)
                 {
                     // With type 1, a config that lists no promo id throws
                     // ArrayIndexOutOfBoundsException here, since this method does not catch it.
                     SmsProfile smsprofile1 = (SmsProfile)profilesById.get(as[l1].substring(as[l1].indexOf(">") + 1).split("\\|")[1]);
                     if(smsprofile1 == null)
                         smsprofile1 = (SmsProfile)profilesById.get(as[l1].substring(as[l1].indexOf(">") + 1).split("\\|")[0]);
                     if(smsprofile1 != null && !containsProfile(compatibleProfiles, smsprofile1))
                         compatibleProfiles.add(smsprofile1);
                 }
             }

         }
         return compatibleProfiles;
     }
    
    /**
     * Returns null, not an empty list, when the key has no map line. Each entry is
     * "carrierName|profileId", for example "Alpha|12", built from the text before '<' and the id
     * of the selected profile.
     */
    public final ArrayList getCarrierNamesForCountry(String carrierKey, int type) {
    	
        Logger.debugLog(" getCarriersNameInCountry MCC = " + carrierKey + " type= " + type);
        ArrayList compatibleCarriers = null;

        SmsProfile smsprofile = null;
        String profileFeed = lookupProfileId(carrierKey);
        if(profileFeed != null)
        {
            compatibleCarriers = new ArrayList();
            String profileKeywordIndexes[] = profileFeed.split(";")[2].split("~");
            for(int k1 = 0; k1 < profileKeywordIndexes.length; k1++)
            {
                if(type == 0)
                {
                    smsprofile = (SmsProfile)profilesById.get(profileKeywordIndexes[k1].substring(profileKeywordIndexes[k1].indexOf(">") + 1).split("\\|")[0]);
                    // Profiles that AppState.isInvalidProfile rejects are skipped, so that carrier
                    // does not appear in the list.
                    if(!AppState.isInvalidProfile(smsprofile))
                    {
                        String s3 = (new StringBuilder()).append(profileKeywordIndexes[k1].substring(0, profileKeywordIndexes[k1].indexOf("<"))).append("|").append(smsprofile.getProperty(0)).toString();
                        if(!containsString(compatibleCarriers, s3))
                            compatibleCarriers.add(s3);
                    }
                } else
                if(type == 1)
                {
                    smsprofile = (SmsProfile)profilesById.get(profileKeywordIndexes[k1].substring(profileKeywordIndexes[k1].indexOf(">") + 1).split("\\|")[1]);
                    if(smsprofile == null)
                        smsprofile = (SmsProfile)profilesById.get(profileKeywordIndexes[k1].substring(profileKeywordIndexes[k1].indexOf(">") + 1).split("\\|")[0]);
                    if(!AppState.isInvalidProfile(smsprofile))
                    {
                        String s4 = (new StringBuilder()).append(profileKeywordIndexes[k1].substring(0, profileKeywordIndexes[k1].indexOf("<"))).append("|").append(smsprofile.getProperty(0)).toString();
                        if(!containsString(compatibleCarriers, s4))
                            compatibleCarriers.add(s4);
                    }
                }
            }

        }
        return compatibleCarriers;
    }
    
    
    /**
     * Get profile TnC text for specific language.
     * Falls back to Spanish for "le", then to English, then to the texts of the default profile "0".
     * @param profile_id id of profile 
     * @param language language of content to be returned
     * @return Profile TnC text or null
     */
    public final String getTncText(String profile_id, String language) {
        // Any code shorter than two characters becomes "en".
        if (language.length() < 2) {
            language = "en";
        }

        // Only the first two characters are used, so "es_MX" becomes "es". "in" is then looked up
        // as "id" and "ec" as "le".
        String language0 = language.length() > 2 ? language.substring(0, 2) : language;
        language0 = language0.toLowerCase();

        


        if (language0.equalsIgnoreCase("in")) {
            language0 = "id";
        }

        if (language0.equalsIgnoreCase("ec")) {
            language0 = "le";
        }
        
        HashMapPair profileTnC = (HashMapPair)profileTncs.get(profile_id);
        HashMap profileTnCs = null;
        String description = "null";
        // Reads the TnC map (primaryMap) of the requested profile, trying the language, then "es"
        // for "le", then "en".
        if(profileTnC != null && ( profileTnCs = profileTnC.primaryMap)!=null ){
	        description = (String)profileTnCs.get(language0);
	        if(description != null)
	        	return description;
	        	
	        if(language0.equalsIgnoreCase("le")){
	        	description = (String)profileTnCs.get("es");
	        	if(description != null)
	        		return description;
	        }

	        description = (String)profileTnCs.get("en");
	        if(description != null)
	        	return description;
        }
        
        // Profile "0" must have a TnC entry, or this line throws. Returns null when "0" has
        // neither the language nor "en".
        description = (String)((HashMapPair)profileTncs.get("0")).primaryMap.get(language0);
        if (description == null)
        {
            description = (String)((HashMapPair)profileTncs.get("0")).primaryMap.get("en");
        }
        return description;
    }
    
   /**
     * Get profile Buy screen text for specific language.
     * Falls back to Spanish for "le", then to English, then to the texts of the default profile "0".
     * @param profile_id id of profile
     * @param language language of content to be returned
     * @return Profile buy screen text or null
     */
    public final String getBuyScreenText(String profile_id,
            String language) {
        // Follows the same language rules as getTncText, but reads secondaryMap, which holds the
        // texts from "buyscreen:" lines.
        if (language.length() < 2) {
            language = "en";
        }

        String language0 = language.length() > 2 ? language.substring(0, 2)
                : language;
        language0 = language0.toLowerCase();
        if (language0.equalsIgnoreCase("in")) {
            language0 = "id";
        }

        if (language0.equalsIgnoreCase("ec")) {
            language0 = "le";
        }
        

        HashMapPair profileTnC = (HashMapPair)profileTncs.get(profile_id);
        HashMap profilesBys = null;
        String description = "null";
        
        if(profileTnC != null && ( profilesBys = profileTnC.secondaryMap)!=null ){
        	description = (String)profilesBys.get(language0);
		    if(description != null)
		    	return description;
	        	
		    if(language0.equalsIgnoreCase("le")){
		    	description = (String)profilesBys.get("es");
		    	if(description != null)
		    		return description;
		    }
		
		    description = (String)profilesBys.get("en");
		    if(description != null)
		    	return description;
        }
        
        // Falls back to profile "0", which must exist in profileTncs; the result is null when it
        // holds neither the language nor "en".
        description = (String)((HashMapPair)profileTncs.get("0")).secondaryMap.get(language0);
        if (description == null){
            description = (String)((HashMapPair)profileTncs.get("0")).secondaryMap.get("en");
        }
            
        return description;
    }
    
    public final String[] getProfileIds(int type, int subtype){
    	// Returns null before any profiles are loaded. Otherwise the array holds the third value
    	// of property 2 for every profile, in HashMap iteration order with duplicates kept; the
    	// offline DIGP parser stores the two-letter code after the phone code in that slot.
    	String[] profileIds = null;
    	
    	if (profilesById == null) {
            Logger.debugLog("getProfilesList(): mapProfiles is null, are you calling ProfilesManager.loadProfiles() first?");
        }else{
        	Iterator iter = profilesById.keySet().iterator();
            Vector list = new Vector();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                SmsProfile profile = (SmsProfile) profilesById.get(key);
                list.add(profile.getPropertyValue(2, 2));
            }
            String[] array = new String[list.size()];
            list.copyInto(array);
            profileIds = array;
        }
    	
		return profileIds;
    	
    }

}
