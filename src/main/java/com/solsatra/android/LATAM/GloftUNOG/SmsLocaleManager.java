/*
 * Keeps the app language in static state. originalLocale is the device default, selectedLocale is
 * the chosen or restored language, and appliedLocale is the last one pushed into the resources
 * configuration by applyLocaleToSystem. getInstance must run first because it stores the Start
 * activity that createLanguageButtons and applyLocaleToSystem use. Language buttons are built from
 * the SMS profiles' language codes, sorted by label and given ids from 912873 upward, and
 * selectLanguageById maps a tapped id back to its code. Choices are saved under
 * PREFERENCES_SELECTED_LANGUAGE so restoreSavedLocale can reapply them after an SMS has been sent.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.content.res.Configuration;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.Locale;

/** SMSLocaleManager handles restoring and setting the current localization */

public final class SmsLocaleManager {
	
	/**
	 * Replaced on every getInstance call, so the most recently passed activity is the one used.
	 */
	private static Start activity = null;
	private static ArrayList languageButtons;
	
	private static Locale originalLocale = null;
	private static Locale selectedLocale = null;
	private static Locale appliedLocale = null;

	private static SmsLocaleManager instance = null;

	/**
	 * Captures the device default once, at the first getInstance, before this class changes any
	 * locale.
	 */
	private SmsLocaleManager() {
		Logger.debugLog("****************** SMSLocaleManager() ******************");

		originalLocale = Locale.getDefault();

		Logger.debugLog("****************** mOriginalLocale.getLanguage() : " + originalLocale.getLanguage());
		Logger.debugLog("****************** mOriginalLocale.getCountry() : " + originalLocale.getCountry());

	}

	/**
	  * Singleton method
	  */
	public static SmsLocaleManager getInstance(Start start) {
		activity = start;
		
		 
		if ( instance == null) {
			instance = new SmsLocaleManager();
		}
		
		return instance;
	}


	/**
	 * Requires AppState.profileManager; the returned list is also kept in languageButtons for
	 * selectLanguageById.
	 */
	public static ArrayList createLanguageButtons(ViewGroup root){
		ArrayList<SmsProfile> list = AppState.profileManager.getProfilesList2();
		String SMSLanguage = "";
		ArrayList<String> stringList = new ArrayList<String> ();

		// iterate through the sms profiles and get their languages, without repeating
		for(SmsProfile oneProfile : list){
			String[] s = oneProfile.getExtraKeys(14);
			// A profile whose property (0,0) equals "12" offers the fixed set EN, ZH, ZT instead
			// of its own codes.
			if( oneProfile.getPropertyValue(0, 0).equalsIgnoreCase("12") )
			{
				s = new String[] { "EN", "ZH", "ZT" };
			}
			// Paired codes are expanded by their first entry, so a profile starting with "VI"
			// contributes both VI and VS.
			if( s[0].equalsIgnoreCase("VS") ||  s[0].equalsIgnoreCase("VI") )
			{
				s = new String[] { "VI", "VS" };
			}
			if( s[0].equalsIgnoreCase("ID") ||  s[0].equalsIgnoreCase("IN") )
			{
				s = new String[] { "ID", "IN" };
			}
			if( s[0].equalsIgnoreCase("BR") ||  s[0].equalsIgnoreCase("BP") ){
				s = new String[] { "BR", "BP" };	
				}
			for(int i =0;i<s.length;i++){
				// Codes are deduplicated case-insensitively and stored lower-case in first-seen
				// order; SMSLanguage only feeds the log.
				if(stringList.contains(s[i].toLowerCase()) == false){
					SMSLanguage += " "+ s[i];
					stringList.add(s[i].toLowerCase());
				}
			}
		}
		Logger.debugLog("SMSLanguage list "+SMSLanguage);
		

		languageButtons =  new ArrayList();
		int buttonCount = 0;
		for(String lang : stringList){
			if(lang != null){
				Button newBtn = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, root, false);
				// Only codes that get a label consume an id, so ids run contiguously from 912873.
				newBtn.setId(912873 + buttonCount);
				
				// The label comes from the string resource named by the upper-case code, e.g. "vi"
				// looks up VI; a code with no such resource gets no button.
				int langResId = activity.getResources().getIdentifier(lang.toUpperCase(), "string", activity.getPackageName());
				if (langResId == 0) 
				{
					Logger.debugLog("Start: Language name not found: " + lang);
				}
				else 
				{
					// add the short user friendly name of the languages to the list
					newBtn.setText(activity.getString(langResId));
					// add 2 letter locale ID to the tag for the button
					newBtn.setTag(lang);
					languageButtons.add(newBtn);
					buttonCount++;
				}
			}
		}

		// sort languages alphabetically
		int size = languageButtons.size();
		// Swap sort by label ignoring case; each button keeps its id, so ids no longer follow list
		// order.
		for(int i = 0; i < size - 1; ++i)
		{
			for(int j = i+1; j < size; ++j)
			{
				Button a = (Button)languageButtons.get(i);
				Button b = (Button)languageButtons.get(j);
				if(((String)a.getText()).compareToIgnoreCase((String)b.getText()) > 0)
				{
					Button r = (Button)languageButtons.get(i);
					languageButtons.set(i, languageButtons.get(j));
					languageButtons.set(j, r);
				}
			}
		}
		return languageButtons;
	}
	
	/**
	  * Sets the language of the app
	  * @param aLocale
	  */
	private static void applyLocaleToSystem(Locale aLocale) {
		Logger.debugLog("SMSLocaleManager.setLocaleToSystem(" + aLocale.getLanguage() + ")");
		// Applies only on the first call or when the resources' current language differs, e.g.
		// requesting "br" while the configuration is already "br" does nothing once appliedLocale
		// is set.
		if(appliedLocale == null || !Start.instance.getResources().getConfiguration().locale.getLanguage().equals(aLocale.getLanguage() )) {
					// An empty language code leaves everything unchanged.
					if ( aLocale != null && ( aLocale == null || !aLocale.getLanguage().equalsIgnoreCase( "") ) )
					{
						try {
							appliedLocale = aLocale;
							// Both the JVM default and the resources configuration are switched,
							// so string lookups and Locale.getDefault agree.
							Locale.setDefault(aLocale);
							Configuration conf = new Configuration();
							conf.locale = aLocale;
							Logger.debugLog("SMSLocaleManager.setLocaleToSystem Update Config");
							activity.getBaseContext().getResources().updateConfiguration(conf, null);
						} catch (Exception e) {
							Logger.logException(e);
						}
					}
		}
	}// apply locale
	
	/**
	 * Get the default locale.
	 */
	public static Locale getOriginalLocale() 
	{
		// Null until getInstance or setLocale has run.
		return originalLocale;
	}

	public static void applySelectedLocale() 
	{
		// With nothing selected yet the call does nothing.
		if(selectedLocale != null)
		{
			Logger.debugLog("mSelectedLocale.getLanguage().toLowerCase() = " + selectedLocale.getLanguage().toLowerCase());
		}
		if(selectedLocale != null)
			applyLocaleToSystem(selectedLocale);
	}

	public static void onPause() 
	{	
	}

	public static void onResume() 
	{
	}

	public static void restoreSavedLocale() 
	{
		// Does nothing while AppState.skipLocaleChanges is set.
		if(AppState.skipLocaleChanges) return;
		// A choice already held in memory takes priority over the saved preference.
		if (selectedLocale != null)
		{
			applyLocaleToSystem(selectedLocale);
		}
		else if(AppState.smsFlowStarted && Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"))//After SMS was sent work with the saved language
		{
			String lang = Logger.getString("PREFERENCES_SELECTED_LANGUAGE").toUpperCase();
			// Locale lower-cases the language, so a saved "br" comes back as "br" despite the
			// toUpperCase.
			selectedLocale = new Locale(lang);

			String language = selectedLocale.getLanguage().toUpperCase();
			new Locale(language);
			applyLocaleToSystem(selectedLocale);

		}else
		{
			// Re-reads the device default into both fields, replacing the originalLocale captured
			// at construction.
			selectedLocale = originalLocale = Locale.getDefault();
			Logger.debugLog( " mSelectedLocale " + selectedLocale.getLanguage());
			Logger.debugLog( " SMSWrapperConfig.detectLanguageBySim " + false);

			// Portuguese maps to the profiles' "br" code and skips the language-selection step;
			// the check below covers Portuguese with any country.
			if( selectedLocale.getLanguage().equalsIgnoreCase("PT") && selectedLocale.getCountry().equalsIgnoreCase("BR") ){
				selectedLocale = new Locale("br");
				AppState.needsLanguageSelection = false;
			}
			if( selectedLocale.getLanguage().equalsIgnoreCase("ZH") && selectedLocale.getCountry().equalsIgnoreCase("TW") ){
				// Traditional Chinese for Taiwan maps to the "zt" code used by the profiles.
				selectedLocale = new Locale("ZT");	
			}
			if( selectedLocale.getLanguage().equalsIgnoreCase("PT") ){
				selectedLocale = new Locale("br");
				AppState.needsLanguageSelection = false;
			}
			
			Logger.debugLog( "SMSModel.getCurrentLanguage() " + AppState.getSelectedLanguage());
			String language = selectedLocale.getLanguage().toUpperCase();
			new Locale(language);
			applyLocaleToSystem(selectedLocale);

			Logger.debugLog("Save wrapper language in restoreWrapperLocalization: " + selectedLocale.getLanguage().toLowerCase());
			// Persisted so a later restore after an SMS has been sent can read it back.
			Logger.putValue("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
		}
	}

	public static boolean selectLanguageById(int id)
	{
		// Requires createLanguageButtons to have run; with 3 buttons, ids 912873..912876 pass this
		// check, but only 912873..912875 match a button.
		if(id < 912873 || id > 912873 + languageButtons.size())
		{
			return false;
		}
		
		for(Object obj : languageButtons) {
			Button btn = (Button)obj;
			
			if( btn.getId() == id){
				
				// The tag holds the lower-case code stored by createLanguageButtons.
				String language = btn.getTag().toString();

				selectedLocale = new Locale(language);
				new Locale(language);
				
				applyLocaleToSystem(selectedLocale);
				
				Logger.debugLog("Save wrapper language in setLocal: " + selectedLocale.getLanguage().toLowerCase());
				Logger.putValue("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
				
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Applies locale
	 * @param aLanguage
	 */
	public static void restoreLocale(String aLanguage) {
		// Does nothing while AppState.skipLocaleChanges is set.
		if(AppState.skipLocaleChanges) return;

		
		// Checked before the fixed-language override, so "PT" becomes "BR" only when no fixed
		// language applies.
		if(aLanguage.equalsIgnoreCase("PT")){
			aLanguage = "BR";
		}
		
		// With useFixedLanguage set, AppState.fixedLanguage replaces the argument, and a null or
		// empty fixed language leaves everything unchanged.
		if(AppState.useFixedLanguage)
		{
			if(AppState.fixedLanguage != null && !AppState.fixedLanguage.equalsIgnoreCase("") )
				aLanguage = AppState.fixedLanguage;
			else
				return;
		}
		
		
		selectedLocale = new Locale(aLanguage.toLowerCase());
		applyLocaleToSystem(selectedLocale);
		Logger.debugLog("Save wrapper language in restoreWrapperLocalization(String lang): " + selectedLocale.getLanguage().toLowerCase());
		Logger.putValue("PREFERENCES_SELECTED_LANGUAGE", selectedLocale.getLanguage().toLowerCase());
		// An explicitly restored language clears the need for the user to pick one.
		AppState.needsLanguageSelection = false;

	}


	// aLanguage - 2 letters language code 
	public static void setLocale(String aLanguage) {
		// Lazily captures the default when getInstance has never run, so the country below is
		// available.
		if (originalLocale == null) {
			originalLocale = Locale.getDefault();
		}
		// Keeps the original country, e.g. device en_US with "FR" gives fr_US; unlike the other
		// setters, this choice is not saved to preferences.
		selectedLocale = new Locale(aLanguage.toLowerCase(), originalLocale.getCountry());
		applyLocaleToSystem(selectedLocale);
	}
	
}
