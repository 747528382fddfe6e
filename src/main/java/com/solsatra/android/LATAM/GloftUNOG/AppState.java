/*
 * Runs the demo and unlock screens that come before an Android game, with almost all state in
 * static fields that the activity, listeners, timer tasks and worker threads share. onCreate reads
 * resource flags and the SIM country and operator codes, then shows the demo-ended screen, shows a
 * disclaimer, or calls startGameFlow, which leads through the splash layouts to a loading layout
 * that loads profiles and then shows getHomeLayout. initProfile loads the SMS billing profiles
 * from the server, a per-operator cache or bundled data. getAction turns the SIM codes and loaded
 * profiles into a cached action: open the WAP store, pick a country, pick a carrier, or go to the
 * buy menu. setLayout is the one screen switch; it records the current and previous layout ids,
 * then fills each layout and wires its buttons to one shared click listener, while startDemo,
 * startFullGame, startGameFlow and comeBackFullGame hand control to the configured game activity
 * by intent.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.UnderlinedTextSpan;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.igp.FreemiumConfig;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPScreenshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.Vector;

/**
 * State is static so that Start, listeners, timer tasks and threads can reach it without a
 * reference. The instance holds only the per-layout button list, the shared click listener and the
 * disclaimer flag, and static methods reach instance methods through Start.gameActivity.
 */
public final class AppState
{
  /**
   * Set in onCreate from config_game_package. Together with SMS_GAME_ACTIVITYNAME it forms the
   * ComponentName that startDemo, startFullGame and the new-UI branch of startGameFlow launch, and
   * setDemoEnded also uses it as the package of the wrapper activity it reopens.
   */
  public static String SMS_GAME_PACKAGENAME;
  private static String SMS_GAME_ACTIVITYNAME;
  /**
   * Built only by the first initProfile call, since later calls skip creation. getProfileField,
   * getProfileTextField, getAction and most screen setup dereference it, so initProfile must run
   * before them.
   */
  public static SmsProfileManager profileManager;
  /**
   * Rebuilt together with deviceHandler by initProfile and by loadDigpProfileInPromoBuild.
   * reinitProfile resets any request still in progress before it starts a new init thread.
   */
  static PurchaseRequest purchaseRequest;
  /**
   * A getSimState result of 0 or 1 sends both profile loaders down the offline path and stops the
   * profile request in the SMS sending layout.
   */
  static DeviceHandler deviceHandler;
  public static boolean stateFlag;
  /**
   * Created in onCreate. startDemo posts demoEndTask on it after the demo length, and pauseDemo
   * and resumeDemo remove and repost that task, so every demo timing path needs onCreate to have
   * run first.
   */
  private static Handler demoHandler;
  /**
   * Resource package of the wrapper drawables, used to look up both splash logo drawables by name.
   */
  public static String m_strPackageName;
  private static String SMS_MAINCLASS_NAME;
  /**
   * Nonzero while the operator logo has yet to be shown. The operator layout case zeroes it after
   * scheduling the next splash, so the logo appears once per start, and onWindowFocusChanged looks
   * it up again when a paused splash is resumed.
   */
  private static int m_iOperator_Logo_Id;
  /**
   * Plays the same role for the second splash logo. The second logo layout case zeroes it and
   * schedules the loading layout after logoDisplayTime.
   */
  private static int m_iSolsatra_Logo_Id;
  /**
   * Demo length before Logger.toMillis converts it. onCreate fills it from cheat values, exits
   * when it is below 10000 or above 500000, then passes it through Logger.clampDemoTime.
   */
  private static long demoTime;
  /**
   * Stored back through Logger.writeAttempts in onCreate. It is the default when
   * PREFERENCES_DEMO_ATTEMPTS is missing, both in startDemo and in the main menu trial text.
   */
  public static int demoTrials;
  /**
   * Profiles of the chosen or detected country, rebuilt by selectOperator and getAction.
   * fixCarrierButtons makes the non-promo carrier buttons from it, and handleBuyMenuBack reads its
   * size.
   */
  static ArrayList profilesOfCountry;
  /**
   * Promo-build profiles of the same country, taken from the manager query with type 0.
   * selectOperator makes its first entry the digp profile.
   */
  static ArrayList digpProfilesOfCountry;
  /**
   * Filled lazily by buildCountryList and shared by getAction, ensureCountries and
   * buildCountryButtons, which sorts it in place. resetState sets it back to null so that the next
   * use rebuilds it.
   */
  private static ArrayList countriesAvailable;
  /**
   * Latest task created by scheduleLayout. applyPendingLayout cancels it when loading ends on the
   * loading layout.
   */
  public static SmsScreenTimerTask screenTimerTask;
  /**
   * Countdown shown in the SMS sending layout. Any earlier countdown is cancelled before a new one
   * starts, and the sent and unlocked layouts cancel it in silent billing mode.
   */
  private static CountDownTimer smsCountdownTimer;
  /**
   * Milliseconds of demo left when pauseDemo stopped the timer. resumeDemo uses the value and then
   * resets it to 0.
   */
  private static long demoRemainTime;
  static boolean useGlclub = false;
  static boolean useAdsInDemoTime = false;
  /**
   * Obtained lazily through SmsLocaleManager.getInstance. Each locale call site repeats the null
   * check, because any of them may run before the others.
   */
  public static SmsLocaleManager localeManager = null;
  /**
   * -1 until the first setLayout, which ignores -1 and otherwise stores the new id here. onResume,
   * onWindowFocusChanged and onConfigurationChanged pass it back to setLayout to rebuild the same
   * screen.
   */
  public static int currentLayoutId = -1;
  /**
   * Updated only when the new layout counts as an SMS layout under isSmsLayout. Back handling on
   * the help layout and the help text choice both read it.
   */
  private static int previousLayoutId = -1;
  public static boolean demoBlocked = false;
  private static boolean unlockCodeRequested = false;
  /**
   * Each splash logo stays on screen this many milliseconds (3 s) before scheduleLayout moves to
   * the next layout.
   */
  private static long logoDisplayTime = 3000L;
  /**
   * Wall-clock start of the demo. pauseDemo subtracts it from now to get the elapsed time, and
   * resumeDemo shifts it back so that the same subtraction stays correct after a pause.
   */
  private static long demoStartTime = 0L;
  /**
   * When true, buildCountryButtons lists every country instead of only the detected one plus an
   * others entry. Back on the country screen clears it before anything else, and the main menu
   * layout resets it.
   */
  static boolean showMoreCountries = false;
  /**
   * Set when the recovery note layout is shown. While it is true, selectOperator skips the
   * automatic carrier match and back navigation leads to the recovery screens; comeBackFullGame
   * restores the fallback profile and clears it.
   */
  private static boolean recoveryMode = false;
  /**
   * Records that recovery reached the carrier list, so back from the buy menu in recovery returns
   * to the carriers instead of the countries.
   */
  private static boolean carrierSelectedInRecovery = false;
  /**
   * Cache of the getAction result, where -1 means recompute. showSmsLayout, startUnlockLayout and
   * resetState set it back to -1.
   */
  private static int currentAction = -1;
  /**
   * The help layout compares it with the support, back and policy button ids to choose its text
   * and which of its buttons stay visible.
   */
  static int lastClickedId = -1;
  /**
   * When this equals the number of loaded profiles, refreshMainMenuFlags switches the main and buy
   * menus to the second buy button.
   */
  public static int blockedProfileCount = 0;
  /**
   * Selects the second set of buy buttons. refreshMainMenuFlags only ever sets it to true, and
   * while it is on, handleSmsSent skips the promo dialog logic and sends directly.
   */
  private static boolean useSecondBuyButton = false;
  /**
   * When above zero, a country with a single profile whose carrier string does not start with '*'
   * still goes to carrier selection, in both selectOperator and getAction.
   */
  public static int carrierSelectionCount = 0;
  /**
   * Unlock code typed so far. onPause copies the field into it and the input code layout puts it
   * back; a correct code, or back from that screen, clears it.
   */
  static String inputCodeText = "";
  /**
   * ageText, maleChecked and femaleChecked keep the age gate input across pauses. onPause writes
   * them, the age gate layout restores them, and a successful submitAgeGate clears them.
   */
  static String ageText = "";
  static boolean maleChecked = false;
  static boolean femaleChecked = false;
  public static boolean menuFlag = false;
  public static boolean demoEndedDialogShown = false;
  public static boolean backPressedExit = false;
  public static boolean buyConfirmShown = false;
  /**
   * SIM country ISO code, trimmed in onCreate and replaced by Flags.pendingQuery when that is set.
   * getAction and buildCountryButtons match it against the profile country codes, and "TR" turns
   * on the second buy button.
   */
  public static String countryIso = "";
  /**
   * Raw SIM operator string. It is appended to the cache preference keys, so each operator keeps
   * its own cached profile, and a null or empty value makes both profile loaders use offline data.
   */
  public static String simOperator = "";
  /**
   * MCC and MNC come from a SIM operator string of at least five characters: the first three
   * characters and the rest, so "12345" gives MCC "123" and MNC "45". A non-empty cheat
   * CountryCode is split the same way and replaces them.
   */
  public static String MCC = "";
  public static String MNC = "";
  /**
   * MCC codes checked by isLatamCountry. A match makes onCreate read the Latam demo cheat keys
   * when Start.useDemoLatam is set.
   */
  private static String[] latamMccList = new String[]{"750", "702", "704", "706", "708", "710", "712", "714", "372", "716", "334", "368", "722",
      "724", "730", "732", "734", "736", "738", "740", "340", "744", "746", "748", "362", "330"};
  /**
   * Compared with MCC plus MNC in the buy menu, where a match gives the club buy button a
   * different label.
   */
  private static String glclubMccMnc = "73003";
  /**
   * A profile flow id equal to this value turns on isSpecialFlow in refreshMainMenuFlags.
   */
  private static String specialFlowId = "255";
  public static boolean profilesLoaded = false;
  public static boolean digpLoaded = false;
  /**
   * The SMS sending layout starts its countdown and profile request only when this equals
   * Start.smsWaitTimeout.
   */
  public static int pendingSmsTimeout = -1;
  private static boolean operatorSelected = false;
  private static boolean paused = false;
  /**
   * Language text of the chosen profile (text field 14, position 0), or the stored preference.
   * getAction passes it to SmsLocaleManager.restoreLocale when it picks the buy action.
   */
  public static String selectedLanguage = "";
  /**
   * Game language used to pick localized resources and profile texts. When it is empty, callers
   * fall back to the language of the original locale or to the app's default resources.
   */
  public static String currentGameLanguage = "";
  /**
   * Store URL. It comes from MIDLET-FULLVERSION-URL in onCreate, or from config_wap_site on the
   * first openWapStore, and openWapStore rewrites it in place.
   */
  public static String wapUrl = "";
  /**
   * A non-empty list changes the age gate: it is put into the game list text, and submitAgeGate
   * calls setIndiaStatus instead of applyTimeSetting.
   */
  public static String indiaGameList = "";
  /**
   * True from startDemo until setDemoEnded.
   */
  public static boolean demoRunning = false;
  public static boolean demoFlag = false;
  /**
   * True from startDemo until a full or new-UI launch. pauseDemo only pauses an active demo, and
   * onDestroy clears modelCreated only while it is set.
   */
  private static boolean demoActive = false;
  /**
   * Returned by isAppInitialized. It is set in onCreate and cleared by onDestroy only while a demo
   * is active.
   */
  private static boolean modelCreated = false;
  static boolean useIgpPHD = false;
  public static int hdidfvUpdate = 0;
  /**
   * Starts true. It becomes false once the game is unlocked or after showSmsLayout, and several
   * entry points reset it to Flags.sendEnabled; it chooses the silent unlocked layout, allows the
   * inbox scan after a code is accepted, and lets success screens cancel timers.
   */
  public static boolean useSilentSmsBilling = true;
  public static boolean billingFlag = false;
  public static boolean dialogFlag = false;
  public static boolean screenFlag = false;
  /**
   * Window background that several entry points apply again. onCreate loads it when null, and
   * onNewIntent and onWindowFocusChanged reload it.
   */
  public static Drawable backgroundDrawable = null;
  public static String orderId = "";
  public static String orderCount = "0";
  public static String orderLabel = "order #";
  private static boolean usePopupConfirmWhenBuy = false;
  public static boolean useIgpCodeFromFile = false;
  private static boolean loadFlag = false;
  /**
   * PromoTime cheat value; startGameFlow stores it multiplied by 60 as the full price period.
   */
  private static long cheatPromoTime = -1L;
  public static boolean skipPopupConfirm = false;
  public static boolean useNewTnbUi = false;
  /**
   * With no usable SIM (hasNoSimRestriction false), it applies the Latam demo values and sets
   * Flags.noSimCardMode.
   */
  private static boolean useLatamNoSim = false;
  public static boolean gameLaunched = false;
  public static boolean useTnBPromo = false;
  /**
   * Read from PREFERENCES_PROMO_STATE in promo builds. When it is false, startGameFlow calls
   * ConfigUtil.initGame, and it also decides when the pending-code button is hidden.
   */
  public static boolean isPromoState = false;
  public static boolean useTnbLocalizedTnc = false;
  public static boolean localizedTncLoaded = false;
  /**
   * Set true by the first loading layout and by reinitProfile, and cleared by afterInit. While it
   * is true, startUnlockLayout shows the loading layout and reinitProfile will not start again
   * unless forced.
   */
  public static boolean profileLoading = false;
  public static boolean promoFlag = false;
  /**
   * Read from a resource; startGameFlow copies it into SMS.fullGame, which leads straight to
   * startFullGame.
   */
  public static boolean isFullGame = false;
  /**
   * When set, onCreate reads the stored confirmation into disclaimerPending and may show the
   * disclaimer instead of startGameFlow.
   */
  private static boolean showDisclaimerPopup = false;
  public static boolean useEncryptedContent = false;
  public static boolean forceReinitProfile = false;
  /**
   * Set by refreshMainMenuFlags and never cleared in this class. It changes the support button
   * text, appends legal text on the demo-ended and main menu screens, redirects back from the
   * legal screen, and makes startUnlockLayout go straight to handleSmsSent.
   */
  public static boolean isSpecialFlow = false;
  private static boolean useBlueDesign = false;
  private static boolean useAgeGate = false;
  /**
   * Read from a resource and forced false in the special flow. When true, navigateToAction skips
   * the one-click send for igp state 4, and back from the buy menu exits.
   */
  public static boolean removeOneClickFlowForDigp = false;
  /**
   * Ensures the phone state permission is requested at most once per process.
   */
  private static boolean demoUnlockInit = false;
  /**
   * Gender code from submitAgeGate: 0 for none, 1 for male, 2 for female.
   */
  static int selectedGender = 0;
  static boolean ageInvalid = false;
  static boolean genderSelected = false;
  /**
   * When true, setLayout resumes the locale (except on splash and loading layouts) and
   * onConfigurationChanged rebuilds the screen. onCreate restores the saved locale, and the splash
   * and loading cases stop chaining to the next layout.
   */
  public static boolean hasConfigChanged = false;
  public static boolean loadingStarted = false;
  /**
   * Latest focus state from onWindowFocusChanged. onResume lays out only when it is already true.
   */
  private static boolean hasWindowFocus = false;
  /**
   * Records whether onResume already laid out with focus, so that onWindowFocusChanged does not
   * lay out a second time.
   */
  private static boolean hasFocusOnResume = false;
  public static boolean fullGameStarted = false;
  /**
   * One shared task: startDemo posts it, and pauseDemo removes it.
   */
  private static DemoEndTask demoEndTask = new DemoEndTask();
  public static boolean demoEnded = false;
  /**
   * One shared Timer, created by scheduleLayout when null. A cancelled java.util.Timer cannot
   * schedule again, so onPause during the splash and the unlocked layouts null it after cancel,
   * which lets the next scheduleLayout make a fresh one.
   */
  private static Timer screenTimer = null;
  /**
   * Layout that was persisted when scheduleLayout last ran. onWindowFocusChanged restores
   * currentLayoutId to it when the timer was cancelled on pause.
   */
  private static int savedLayoutId = 0;
  /**
   * Target of the last scheduleLayout call. onWindowFocusChanged reschedules it, and
   * applyPendingLayout shows it once loading ends.
   */
  private static int nextLayoutId = 0;
  /**
   * Set by onPause when it cancels a splash timer, and cleared by the next scheduleLayout, so the
   * focus handler reschedules only after that kind of pause.
   */
  private static boolean timerCancelledOnPause = false;
  /**
   * Makes pauseDemo and resumeDemo each act only once per pause.
   */
  private static boolean demoTimerPaused = false;
  /**
   * Latest init thread. reinitProfile joins it before starting another, so two inits never
   * overlap.
   */
  private static Thread reinitThread = null;
  static boolean reinitInProgress = false;
  /**
   * Buttons collected during the current setLayout call. All of them get buttonClickListener at
   * the end of that call, and the list is replaced on every call.
   */
  private ArrayList<Button> layoutButtons;
  /**
   * True by default. While it stays true at startup, onCreate shows the disclaimer runnable in
   * place of startGameFlow, and onNewIntent leaves the window background alone.
   */
  boolean disclaimerPending = true;
  private View.OnClickListener buttonClickListener;

  static
  {
    Uri.parse("content://com.solsatra.android.magicbox");
  }

  /**
   * Creates the one click listener bound to this instance. setLayout, fixCarrierButtons,
   * buildCountryButtons and setupLanguageButtons attach it to every button they wire.
   */
  public AppState()
  {
    new FocusClickTouchListener(this);
    buttonClickListener = new ScreenButtonListener(this);
  }

  /**
   * The key ends with simOperator, so each SIM operator keeps its own cached profile;
   * hasCachedProfile and getCachedProfileText read the same key.
   */
  public static void saveCachedProfile(String profile)
  {
    Logger.putValue("PREFERENCES_CACHED_PROFILE" + simOperator, profile);
  }

  /**
   * Same per-operator keying as saveCachedProfile, for the digp profile read by
   * hasCachedDigpProfile and getCachedDigpProfileText.
   */
  public static void saveCachedDigpProfile(String profile)
  {
    Logger.putValue("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + simOperator, profile);
  }

  /**
   * Maps four game language codes to resource locale codes ("SP" becomes "es", for example) and
   * leaves others as they are. It then builds a Resources over the app's assets and display
   * metrics with that locale, used for texts in a language other than the device's.
   */
  private static Resources getLocalizedResources(String language)
  {
    if (language.equalsIgnoreCase("SP")) {
      language = "es";
    } else if (language.equalsIgnoreCase("BZ")) {
      language = "br";
    } else if (language.equalsIgnoreCase("ZH-TW")) {
      language = "zt";
    } else if (language.equalsIgnoreCase("ZH-SC")) {
      language = "zh";
    }
    Configuration configuration = DeviceUtils.getContext().getResources().getConfiguration();
    // An empty language uses Locale.getDefault(), so callers may pass an unset
    // currentGameLanguage.
    if (TextUtils.isEmpty(language)) {
      configuration.locale = Locale.getDefault();
    } else {
      configuration.locale = new Locale(language);
    }
    return new Resources(DeviceUtils.getContext().getAssets(), DeviceUtils.getContext().getResources().getDisplayMetrics(), configuration);
  }

  /**
   * Records what is being scheduled (the persisted layout as savedLayoutId, the target as
   * nextLayoutId) so that a pause can cancel the timer and onWindowFocusChanged can redo the
   * schedule. A new SmsScreenTimerTask carries the target layout.
   */
  private void scheduleLayout(int layoutId, long delay, long period)
  {
    savedLayoutId = Logger.getInt("PREFERENCES_CURRENT_LAYOUT", 0);
    nextLayoutId = layoutId;
    timerCancelledOnPause = false;
    screenTimerTask = new SmsScreenTimerTask(this, layoutId);
    if (screenTimer == null) {
      screenTimer = new Timer();
    }
    // A period of 0 runs the task once after delay, as the splash logos do; otherwise it repeats,
    // as the loading layout's check every 1000 ms does.
    if (period == 0L) {
      screenTimer.schedule(screenTimerTask, delay);
    } else {
      screenTimer.schedule(screenTimerTask, delay, period);
    }
  }

  /**
   * Shows the standard price struck by an underline span followed by the promo price in a colour
   * span. It runs on button texts of the form label, newline, price, and when the two prices are
   * equal only the non-blue design sets the plain text.
   */
  private static void setPromoPriceForTextView(Button button, String text, String standardPrice, String promoPrice)
  {
    Logger.debugLog("setPromoPriceForTextView - text: " + text + "; standardPrice: " + standardPrice + "; promoPrice: " + promoPrice);
    if (standardPrice.equals(promoPrice))
    {
      if (!useBlueDesign) {
        button.setText(text, TextView.BufferType.SPANNABLE);
      }
    }
    else
    {
      String source;
      if (useBlueDesign)
      {
        String buttonText = button.getText().toString();
        Logger.debugLog("button.getText().toString() - text: " + buttonText);
        // The blue design works on the button's current text with newlines turned into spaces, so
        // the search and the spans use the one-line form.
        source = buttonText.replace("\n", " ");
      }
      else
      {
        source = text;
        text = "";
      }
      // Finds where the standard price sits. If it is missing, it tries the text with the promo
      // price replaced by the standard one; when that also fails, text stays empty (non-blue) or
      // unchanged.
      int start = source.indexOf(standardPrice);
      if (start < 0)
      {
        String replaced = source.replace(promoPrice, standardPrice);
        if (replaced.indexOf(standardPrice) != -1) {
          text = replaced;
        }
        start = text.indexOf(standardPrice);
      }
      else
      {
        text = source;
      }
      // Example: text "Buy\n$2", standard "$2", promo "$1" gives start 4 and result "Buy\n$2 $1".
      // standardEnd is 6, promoStart is 7 (past the space) and promoEnd is 9, the end of the
      // string.
      String result = text.replace(standardPrice, standardPrice + " " + promoPrice);
      int standardEnd = standardPrice.length() + start;
      int promoStart = standardEnd + 1;
      int promoEnd = promoPrice.length() + promoStart;
      SpannableString spannable = new SpannableString(result);
      // Both spans cover exact character ranges of result, so they depend on start pointing at the
      // first copy of the standard price.
      spannable.setSpan(new UnderlinedTextSpan(-65536), start, standardEnd, 33);
      spannable.setSpan(new ForegroundColorSpan(-65536), promoStart, promoEnd, 33);
      button.setText(spannable, TextView.BufferType.SPANNABLE);
      if (useBlueDesign)
      {
        // The blue design enlarges the label part to twice its size up to the character before the
        // price, and shrinks everything from the price on to three quarters.
        Spannable shown = (Spannable) button.getText();
        shown.setSpan(new RelativeSizeSpan(2.0F), 0, start - 1, 33);
        shown.setSpan(new RelativeSizeSpan(0.75F), start, result.length(), 33);
      }
    }
  }

  /**
   * Picks a profile for the tapped country. A country without a code goes to the WAP store.
   * Otherwise the country's profiles are gathered, and the first one whose carrier codes contain
   * the SIM's MNC becomes current and opens the buy menu. Failing that, several profiles lead to
   * carrier selection, while a single one is used directly unless carrier choice is forced.
   */
  private void selectOperator(ItemKey country)
  {
    if (country.code != null)
    {
      operatorSelected = false;
      ArrayList profiles = profileManager.getProfilesList2();
      profilesOfCountry = new ArrayList<>();
      digpProfilesOfCountry = new ArrayList<>();
      profilesOfCountry.clear();
      // Non-promo builds filter all profiles by primary entry. Promo builds ask the manager for
      // the country's profiles by country.path, plus the type 0 list used for the digp profile.
      if (!useTnBPromo)
      {
        for (SmsProfile profile : (ArrayList<SmsProfile>) profiles) {
          if (profile.getPrimaryEntry().equals(country)) {
            profilesOfCountry.add(profile);
          }
        }
      }
      else
      {
        profilesOfCountry = profileManager.getPromoProfilesForCountry(country.path, SmsProfileManager.getProfileType());
        digpProfilesOfCountry = profileManager.getPromoProfilesForCountry(country.path, 0);
        Logger.debugLog("Select Operator CurrentProfile In List");
        Iterator iterator = profilesOfCountry.iterator();
        while (iterator.hasNext()) {
          Logger.debugLog("p ID =" + ((SmsProfile) iterator.next()).getProperty(0));
        }
      }
      boolean found = false;
      for (SmsProfile profile : (ArrayList<SmsProfile>) profilesOfCountry)
      {
        // Recovery mode never auto-selects, so the user must choose the carrier again.
        if (!isCarrierMatch(profile.getProperty(3)) || recoveryMode) {
          continue;
        }
        Logger.debugLog(" setCurrentProfile at selectOperator 1 ");
        profileManager.setCurrentProfile2(profile);
        selectedLanguage = getProfileTextField(14, 0);
        setLayout(R.layout.layout_sms_buy_menu);
        operatorSelected = true;
        found = true;
        break;
      }
      if (!found)
      {
        // More than one profile and no MNC match: the user picks from the carrier buttons, and
        // recovery remembers that it passed through this list for back navigation.
        if (profilesOfCountry.size() > 1)
        {
          setLayout(R.layout.layout_carrier_selection);
          fixCarrierButtons(country);
          if (recoveryMode) {
            carrierSelectedInRecovery = true;
          }
          return;
        }
        String carrierName = ((SmsProfile) profilesOfCountry.get(0)).getProperty(3);
        // With one profile, carrier selection is still shown when carriers were chosen before and
        // this carrier string is not a '*' list, or when MNC is empty.
        if (carrierSelectionCount > 0 && carrierName != null && !carrierName.startsWith("*") || MNC.equalsIgnoreCase("") || MNC == null)
        {
          setLayout(R.layout.layout_carrier_selection);
          fixCarrierButtons(country);
          if (recoveryMode) {
            carrierSelectedInRecovery = true;
          }
          return;
        }
        Logger.debugLog(" setCurrentProfile at selectOperator 2 ");
        profileManager.setCurrentProfile2((SmsProfile) profilesOfCountry.get(0));
        selectedLanguage = getProfileTextField(14, 0);
        // A WAP profile leads to the store instead of the buy menu, after the profile and its
        // language have been set.
        if (isWapProfile((SmsProfile) profilesOfCountry.get(0)))
        {
          openWapStore();
          return;
        }
        Logger.debugLog(" setCurrentProfile at selectOperator 3 ");
        profileManager.setCurrentProfile2((SmsProfile) profilesOfCountry.get(0));
        // Promo builds also set the first entry of the country's digp list, which getProfileField
        // uses while igp is active.
        if (digpProfilesOfCountry != null && digpProfilesOfCountry.size() > 0) {
          profileManager.setDigpProfile((SmsProfile) digpProfilesOfCountry.get(0));
        }
        selectedLanguage = getProfileTextField(14, 0);
        setLayout(R.layout.layout_sms_buy_menu);
        operatorSelected = true;
      }
      return;
    }
    openWapStore();
  }

  /**
   * Static entry point for the click listener. It forwards the tapped country to the instance's
   * selectOperator.
   */
  static void selectCountry(AppState model, ItemKey country)
  {
    model.selectOperator(country);
  }

  /**
   * Replaces every occurrence of target in place. After each insert the search resumes one
   * character past the insert position, so a replacement must not contain target. Example: target
   * "^" and replacement "<BR>" turn "a^b^" into "a<BR>b<BR>", the second match being found at
   * index 6.
   */
  private static void replaceAllInBuffer(StringBuffer buffer, String target, String replacement)
  {
    int index = buffer.indexOf(target);
    int length = target.length();
    while (index != -1)
    {
      buffer.delete(index, index + length);
      buffer.insert(index, replacement);
      index = buffer.indexOf(target, index + 1);
    }
  }

  /**
   * Reads the global airplane_mode_on setting with a default of 0 and treats any nonzero value as
   * on. The profile loaders and the SMS sending layout use it to choose offline behaviour.
   */
  public static boolean isAirplaneModeOn(Context context)
  {
    return Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0;
  }

  /**
   * Clears disclaimerPending and returns false, whatever value is passed.
   */
  static boolean clearDisclaimerPending(AppState model, boolean value)
  {
    model.disclaimerPending = false;
    return false;
  }

  /**
   * True only when property 6 of the profile is exactly "WAP" (case-sensitive); a null property
   * counts as not WAP.
   */
  public static boolean isWapProfile(SmsProfile smsProfile)
  {
    String profileType = smsProfile.getProperty(6);
    return profileType != null && profileType.equals("WAP");
  }

  /**
   * Uses the first platform id that is neither empty nor "0": Logger.platformId, then SMS.payload
   * when igp is active, then the PHONE-MODEL app property.
   */
  public static String getPlatformId()
  {
    String platformId;
    if (Logger.platformId != null && !Logger.platformId.equalsIgnoreCase("") && !Logger.platformId.equalsIgnoreCase("0"))
    {
      platformId = Logger.platformId;
      Logger.debugLog("1 Platform ID from SMSUtils.SMS_PLATFORMID = " + platformId);
    }
    else if (SMS.igpActive && SMS.payload != null && !SMS.payload.equalsIgnoreCase("") && !SMS.payload.equalsIgnoreCase("0"))
    {
      platformId = SMS.payload;
      Logger.debugLog("2 Platform ID from SMS.payload = " + platformId);
    }
    else
    {
      platformId = javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "PHONE-MODEL");
      Logger.debugLog("3 Platform ID from PHONE-MODEL = " + platformId);
    }
    return platformId;
  }

  /**
   * Opens the purchase screens when the SMS flow is entered from the game. igp state 3 shows the
   * legal text, and state 4 with a recoverable purchase shows the recovery layout for its billing
   * type. Every other case recomputes the action and lets navigateToAction choose.
   */
  public static void showSmsLayout()
  {
    Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
    if (SMS.igpState == 3)
    {
      Start.gameActivity.setLayout(R.layout.layout_legal);
    }
    else if (SMS.igpState == 4 && SMS.hasRecoverableIgp())
    {
      if (SMS.getRecoverBillingType().equalsIgnoreCase("MO")) {
        Start.gameActivity.setLayout(R.layout.layout_recover_igp_mo);
      } else {
        Start.gameActivity.setLayout(R.layout.layout_recover_igp);
      }
    }
    else
    {
      // Clearing the cache makes getAction look at the SIM and profiles again instead of reusing
      // an earlier decision.
      currentAction = -1;
      Start.gameActivity.navigateToAction(getAction());
    }
    // In this flow silent billing is always off, so unlocking shows the plain unlocked layout.
    useSilentSmsBilling = false;
  }

  /**
   * Opens the unlock flow from the main menu and records it as the previous layout for later back
   * handling. The first match wins: money-over-SMS type 3 shows legal, type 5 shows help, an SMS
   * already sent asks for the code, loading still running shows the loading layout, and otherwise
   * the action decides.
   */
  public static void startUnlockLayout()
  {
    Logger.debugLog(" startUnlockLayout ");
    Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
    previousLayoutId = R.layout.layout_main_menu;
    if (ConfigUtil.moneyOverSmsType == 3) {
      Start.gameActivity.setLayout(R.layout.layout_legal);
    } else if (ConfigUtil.moneyOverSmsType == 5) {
      Start.gameActivity.setLayout(R.layout.layout_help);
    } else if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
      Start.gameActivity.setLayout(R.layout.layout_input_code);
    } else if (profileLoading) {
      Start.gameActivity.setLayout(R.layout.layout_loading);
    } else {
      // The special flow skips screen selection and goes straight to the send logic.
      if (isSpecialFlow)
      {
        Start.gameActivity.handleSmsSent();
        return;
      }
      currentAction = -1;
      Start.gameActivity.navigateToAction(getAction());
    }
    // Flags.sendEnabled decides whether this purchase may unlock silently.
    useSilentSmsBilling = Flags.sendEnabled;
  }

  /**
   * Loads the billing profiles once. The manager and its request objects are built only when the
   * manager is null, so later calls just redo the locale and buy text steps. The network is used
   * only when a connection is up, airplane mode is off, the SIM is present with an operator, and
   * the network type is supported.
   */
  public static void initProfile()
  {
    if (profileManager == null)
    {
      profileManager = new SmsProfileManager();
      // Promo builds load the digp profile first (with its own offline rules), drop cached
      // profiles, and load the profile map and texts before the main load.
      if (useTnBPromo)
      {
        if (useIgpPHD) {
          loadDigpProfileInPromoBuild();
        }
        Logger.clearCachedProfiles();
      }
      if (useTnBPromo)
      {
        Logger.debugLog("Init map profile and texts in initProfile");
        profileManager.loadProfilesMap();
        profileManager.loadProfileTexts();
      }
      if (useTnbLocalizedTnc) {
        localizedTncLoaded = false;
      }
      Logger.debugLog("Creating device instance in initProfile");
      deviceHandler = new DeviceHandler();
      Logger.debugLog("Creating xplayer instance in initProfile");
      purchaseRequest = new PurchaseRequest(deviceHandler);
      ConnectivityManager connectivityManager = (ConnectivityManager) Start.instance.getSystemService("connectivity");
      NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(1);
      NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(0);
      Logger.debugLog(" set s_loadProfilesSuccess false on initProfile ");
      profilesLoaded = false;
      // Any one of these sends the load offline: neither Wi-Fi nor mobile data connected, airplane
      // mode, SIM state 0 or 1, an empty or null operator, or a network type other than 1, 7 or 8.
      if ((networkInfoWifi == null || !networkInfoWifi.isConnected()) && (networkInfoMobile == null || !networkInfoMobile.isAvailable() || !networkInfoMobile.isConnected())
          || isAirplaneModeOn(Start.instance.getApplicationContext()) || deviceHandler.getSimState() == 1 || deviceHandler.getSimState() == 0 || simOperator == null
          || simOperator.equalsIgnoreCase("") || !isSupportedNetwork())
      {
        // Offline loading prefers this operator's cached profile; hasCachedProfile also sets
        // profilesLoaded to true. Without a cache the bundled data is loaded and profilesLoaded
        // stays false.
        if (hasCachedProfile())
        {
          if (useTnbLocalizedTnc)
          {
            localizedTncLoaded = true;
            profileManager.loadTermsAndConditions();
          }
          SmsProfileManager.loadCachedProfiles();
        }
        else
        {
          profileManager.loadProfilesFromData();
          if (useTnbLocalizedTnc)
          {
            localizedTncLoaded = true;
            profileManager.loadTermsAndConditions();
          }
        }
      }
      else
      {
        // The server result alone decides profilesLoaded on the online path.
        profilesLoaded = profileManager.loadProfilesFromServer(purchaseRequest);
        Logger.debugLog(" set s_loadProfilesSuccess 2 " + profilesLoaded);
      }
    }
    // Loaded profiles resume the normal locale handling, otherwise the saved locale is restored.
    // Both branches first make sure the locale manager exists.
    if (profilesLoaded)
    {
      if (localeManager == null) {
        localeManager = SmsLocaleManager.getInstance(Start.instance);
      }
      SmsLocaleManager.onResume();
    }
    else
    {
      if (localeManager == null) {
        localeManager = SmsLocaleManager.getInstance(Start.instance);
      }
      SmsLocaleManager.restoreSavedLocale();
    }
    // Buy and price texts are worked out only when they are still empty, and only for action 2
    // (detected country) or 4 (buy menu). Every other action clears them.
    if (SMS.buyText == null || SMS.buyText.equalsIgnoreCase(""))
    {
      if (getAction() != 4 && getAction() != 2)
      {
        SMS.buyText = "";
        SMS.priceText = "";
      }
      else
      {
        if (!SMS.isSFR)
        {
          SMS.buyText = getBuyText();
          SMS.priceText = getPriceText();
        }
        else
        {
          SMS.buyText = "";
          SMS.priceText = "";
        }
        Logger.debugLog("******************** getPriceTextWithoutTaxes() *******************");
        String priceWithoutTaxes;
        // The price without taxes is the bare formatted price (property 4), left empty when there
        // is no current profile or the profile is a WAP one.
        if (profileManager.getCurrentProfile() == null) {
          priceWithoutTaxes = "";
        } else if (isWapProfile(profileManager.getCurrentProfile())) {
          priceWithoutTaxes = "";
        } else {
          String price = getProfileField(4);
          getProfileField(10);
          priceWithoutTaxes = (String) formatPrice("(PRICE)", price);
        }
        GameState.purchaseText = priceWithoutTaxes;
      }
    }
  }

  /**
   * Hands over to the unlocked game. It pauses the wrapper locale, marks the game as started, and
   * starts the configured game activity with IS_FULL only if no game activity is current. It then
   * finishes this activity and clears the demo flags of the midlet layer.
   */
  public static void startFullGame()
  {
    Logger.debugLog("SMSModel: ***** startFullGame() ***** ");
    Logger.debugLog("isGLAdsAvailable = " + false);
    Logger.debugLog("javax.microedition.midlet.MIDlet.m_isDemo = " + javax.microedition.midlet.MidletActivity.isDemo);
    demoActive = false;
    demoEnded = false;
    if (localeManager == null) {
      localeManager = SmsLocaleManager.getInstance(Start.instance);
    }
    SmsLocaleManager.onPause();
    ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, SMS_GAME_ACTIVITYNAME);
    Logger.putValue("PREFERENCES_DIGP_STARTED", Boolean.valueOf(true));
    Intent intent = new Intent();
    intent.setComponent(component);
    // SINGLE_TOP with REORDER_TO_FRONT brings an existing game activity forward instead of
    // stacking a second one.
    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
    intent.putExtra("IS_FULL", "full");
    // A push notification bundle that started this activity is passed on, so the game sees it and
    // START_FROM_PUSH.
    Bundle extras = Start.instance.getIntent().getExtras();
    if (extras != null)
    {
      Bundle pnBundle = extras.getBundle("pn_data_bundle");
      if (pnBundle != null)
      {
        intent.putExtra("pn_data_bundle", pnBundle);
        intent.putExtra("START_FROM_PUSH", true);
      }
    }
    // When a game activity already exists, nothing is started; finishing this activity uncovers
    // the game.
    if (javax.microedition.midlet.MidletActivity.current == null) {
      Start.instance.startActivity(intent);
    }
    if (useAdsInDemoTime)
    {
      GameState.pending = false;
      GameState.lastResult = 0;
    }
    gameLaunched = true;
    Start.instance.finish();
    javax.microedition.midlet.MidletActivity.isDemo = false;
    javax.microedition.midlet.MidletActivity.FS = false;
    fullGameStarted = true;
  }

  /**
   * Reads a profile property from the digp profile when promo and igp are both active, otherwise
   * from the current profile. That profile must be set, because it is dereferenced without a
   * check.
   */
  public static String getProfileField(int index)
  {
    return useTnBPromo && SMS.igpActive ? profileManager.getDigpProfile().getProperty(index) : profileManager.getCurrentProfile().getProperty(index);
  }

  /**
   * True for layouts that belong to the SMS purchase flow; input code counts only in the old UI.
   * For these, setLayout updates previousLayoutId and wires the back softkey.
   */
  private static boolean isSmsLayout(int layoutId)
  {
    boolean result = true;
    switch (layoutId)
    {
    case R.layout.layout_carrier_selection:
    case R.layout.layout_country_selection:
    case R.layout.layout_glclub_more_tyc:
    case R.layout.layout_glclub_tyc:
    case R.layout.layout_help:
    case R.layout.layout_input_wrong_code:
    case R.layout.layout_join_glclub:
    case R.layout.layout_legal:
    case R.layout.layout_legal_glclub:
    case R.layout.layout_note_recovery:
    case R.layout.layout_sms_buy_menu:
    case R.layout.layout_sms_confirm:
    case R.layout.layout_will_play_demo:
      break;
    case R.layout.layout_input_code:
      if (useNewTnbUi) {
        result = false;
      }
      break;
    default:
      result = false;
      break;
    }
    return result;
  }

  /**
   * Opens the screen for an action from getAction: 0 opens the WAP store, 1 and 2 pick a country,
   * 3 picks a carrier, and 4 starts buying.
   */
  final void navigateToAction(int action)
  {
    Logger.debugLog("********* SMSModel: getTheGame: action: " + action);
    switch (action)
    {
    case 0:
      openWapStore();
      break;
    case 1:
    case 2:
      setLayout(R.layout.layout_country_selection);
      break;
    case 3:
      setLayout(R.layout.layout_carrier_selection);
      break;
    case 4:
      // An igp purchase in state 3 first shows the legal text.
      if (SMS.igpActive && SMS.igpState == 3)
      {
        setLayout(R.layout.layout_legal);
        break;
      }
      // An igp purchase in state 4 with the one-click flow allowed sends straight away, except
      // that Germany, Austria, Turkey, Denmark and direct-buy profiles keep the buy menu and the
      // United Kingdom asks for confirmation first.
      if (SMS.igpActive && SMS.igpState == 4 && !removeOneClickFlowForDigp)
      {
        if (!getProfileField(2).equalsIgnoreCase("Germany") && !getProfileField(2).equalsIgnoreCase("Austria")
            && !getProfileField(2).equalsIgnoreCase("Turkey") && !getProfileField(2).equalsIgnoreCase("Denmark") && !SMS.isDirectBuy())
        {
          if (getProfileField(2).equalsIgnoreCase("United Kingdom"))
          {
            setLayout(R.layout.layout_sms_confirm);
            break;
          }
          setLayout(R.layout.layout_sms_sending);
          Start.instance.buildSmsMessage();
          break;
        }
        setLayout(R.layout.layout_sms_buy_menu);
        break;
      }
      setLayout(R.layout.layout_sms_buy_menu);
      break;
    default:
      break;
    }
  }

  /**
   * Ids below zero are ignored; any other id must name a Button in the current layout.
   */
  private static void hideButton(int buttonId)
  {
    if (buttonId >= 0) {
      ((Button) Start.instance.findViewById(buttonId)).setVisibility(View.GONE);
    }
  }

  public static boolean isAppInitialized()
  {
    return modelCreated;
  }

  /**
   * Replaces only the first occurrence and returns text unchanged when target is absent. Example:
   * "(PRICE) now" with "1.99" gives "1.99 now".
   */
  private static String replaceFirst(String text, String target, String replacement)
  {
    int index = text.indexOf(target);
    return index != -1 ? text.substring(0, index) + replacement + text.substring(index + target.length(), text.length()) : text;
  }

  /**
   * Rebuilds the carrier list from scratch. Each distinct carrier name (compared ignoring case)
   * gets one button tagged with its profile, with ids counting up from 2245, and an
   * other-operators button with id 333 is always placed last. Without any country profiles it
   * falls back to country selection.
   */
  private void fixCarrierButtons(ItemKey country)
  {
    Logger.debugLog(" fixCarrierButtons ");
    if (profilesOfCountry != null)
    {
      LinearLayout menuCarrierSelection = (LinearLayout) Start.instance.findViewById(R.id.menu_carrier_selection);
      menuCarrierSelection.removeAllViews();
      ArrayList<Button> buttons = new ArrayList<>();
      int buttonCount = 0;
      // Non-promo builds take names from each profile's carrier string, so one '*' list profile
      // can yield several buttons that share the same profile tag.
      if (!useTnBPromo)
      {
        for (SmsProfile smsProfile : (ArrayList<SmsProfile>) profilesOfCountry)
        {
          Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, menuCarrierSelection, false);
          String carrierName = smsProfile.getProperty(3);
          Logger.debugLog(" carrier " + carrierName);
          if (carrierName != null && carrierName.startsWith("*"))
          {
            // A '*' prefixed entry lists several carriers separated by '~', each followed by its codes in '<...>'
            for (int pos = 0; pos < carrierName.length(); pos++)
            {
              if (carrierName.charAt(pos) == '~' || carrierName.charAt(pos) == '*')
              {
                Button subButton = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, menuCarrierSelection, false);
                int end;
                // Scans to the next '<'. For "*A<01>~B<02|03>", '*' at 0 yields "A" and '~' at 6
                // yields "B", each name running from after the marker to the '<'.
                for (end = pos; carrierName.charAt(end) != '<'; end++) {}
                String name = carrierName.substring(pos + 1, end);
                boolean exists = false;
                for (Button existing : buttons)
                {
                  if (((String) existing.getText()).equalsIgnoreCase(name))
                  {
                    exists = true;
                    break;
                  }
                }
                if (!exists)
                {
                  subButton.setText(name);
                  // Ids are 2245 plus the count of buttons added so far, so the first carrier gets
                  // 2245 and the next 2246; duplicates do not use up an id.
                  subButton.setId(buttonCount + 2245);
                  subButton.setTag(smsProfile);
                  subButton.setOnClickListener(buttonClickListener);
                  buttons.add(subButton);
                  buttonCount++;
                }
              }
            }
            continue;
          }
          // A plain carrier string drops everything from '<' on, so "Name<01|02>" shows as "Name".
          if (carrierName != null)
          {
            int codesStart = carrierName.indexOf('<');
            if (codesStart != -1) {
              carrierName = carrierName.substring(0, codesStart);
            }
            boolean exists = false;
            for (Button existing : buttons)
            {
              if (((String) existing.getText()).equalsIgnoreCase(carrierName))
              {
                exists = true;
                break;
              }
            }
            if (!exists)
            {
              button.setText(carrierName);
              button.setId(buttonCount + 2245);
              button.setTag(smsProfile);
              button.setOnClickListener(buttonClickListener);
              buttons.add(button);
              buttonCount++;
            }
          }
        }
      }
      else
      {
        // Promo builds ask the manager for "name|id" entries for the tapped country, else for the
        // current profile's country, else for the SIM's MCC. Each button is tagged with the
        // profile looked up by that id.
        ArrayList carrierNames;
        if (country != null) {
          carrierNames = profileManager.getCarrierNamesForCountry(country.path, SmsProfileManager.getProfileType());
        } else if (profileManager.getCurrentProfile() != null) {
          carrierNames = profileManager.getCarrierNamesForCountry(profileManager.getCurrentProfile().getPrimaryEntry().path, SmsProfileManager.getProfileType());
        } else {
          carrierNames = profileManager.getCarrierNamesForCountry(MCC, SmsProfileManager.getProfileType());
        }
        for (String entry : (ArrayList<String>) carrierNames)
        {
          Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, menuCarrierSelection, false);
          Logger.debugLog(" carrier name and ID " + entry);
          String carrierName = entry.split("\\|")[0];
          String carrierId = entry.split("\\|")[1];
          Logger.debugLog(" carrier name= " + carrierName + " ID= " + carrierId);
          boolean exists = false;
          for (Button existing : buttons)
          {
            if (((String) existing.getText()).equalsIgnoreCase(carrierName))
            {
              exists = true;
              break;
            }
          }
          if (!exists)
          {
            button.setText(carrierName);
            button.setId(buttonCount + 2245);
            button.setTag(profileManager.getProfile(carrierId));
            button.setOnClickListener(buttonClickListener);
            buttons.add(button);
            buttonCount++;
          }
        }
      }
      // The other-operators entry is added last, so the swap loop below finds it at the end and
      // swaps it with itself; it stays last in every case.
      Button otherButton = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, menuCarrierSelection, false);
      otherButton.setText(Start.instance.getString(R.string.MENUITEM_OTHER_OPERATORS));
      otherButton.setId(333);
      otherButton.setOnClickListener(buttonClickListener);
      buttons.add(otherButton);
      int size = buttons.size();
      for (int i = 0; i < size; i++)
      {
        if (((String) buttons.get(i).getText()).equals(Start.instance.getResources().getString(R.string.MENUITEM_OTHER_OPERATORS)))
        {
          Button swapped = buttons.get(i);
          buttons.set(i, buttons.get(size - 1));
          buttons.set(size - 1, swapped);
          break;
        }
      }
      // Adds the buttons in list order and sets the shared listener again for every button,
      // including other-operators.
      int position = 0;
      for (Button button : buttons)
      {
        button.setOnClickListener(buttonClickListener);
        menuCarrierSelection.addView(button, position);
        position++;
      }
      return;
    }
    setLayout(R.layout.layout_country_selection);
  }

  /**
   * Turns on the full country list and returns true, whatever value is passed.
   */
  static boolean enableMoreCountries(boolean value)
  {
    showMoreCountries = true;
    return true;
  }

  /**
   * True when the current profile's text field 14, position 4 holds a value other than empty or
   * the literal "null". It decides whether the club purchase is offered.
   */
  public static boolean hasCarrierCode()
  {
    String carrierCode = null;
    if (profileManager.getCurrentProfile() != null) {
      carrierCode = profileManager.getCurrentProfile().getPropertyValue(14, 4);
    }
    return carrierCode != null && !carrierCode.equals("") && !carrierCode.equals("null");
  }

  /**
   * Parses property 10 after turning commas into dots, so "1,99" gives 1.99. It returns 0 when
   * there is no current profile or the text does not parse.
   */
  public static float getPriceValue()
  {
    float price = 0.0F;
    if (profileManager.getCurrentProfile() != null)
    {
      String priceText = getProfileField(10);
      try
      {
        float parsed = Float.valueOf(priceText.replaceAll(",", ".").trim());
        String message = "float f = " + parsed;
        price = parsed;
      }
      catch (NumberFormatException e)
      {
        String message = "NumberFormatException: " + e.getMessage();
      }
    }
    return price;
  }

  /**
   * A Start that is an Activity reads GAME-IGP-CODE from the app properties; otherwise the stored
   * preference is used, with an empty value treated as null. Any non-null code found is written
   * back to the preference.
   */
  public static String getIgpCode()
  {
    String igpCode;
    if (Start.instance instanceof Activity)
    {
      igpCode = javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "GAME-IGP-CODE");
    }
    else
    {
      igpCode = Logger.getString("PREFERENCES_IGP_CODE", null);
      if (igpCode == null || igpCode.equalsIgnoreCase("")) {
        igpCode = null;
      }
    }
    if (igpCode != null) {
      Logger.putValue("PREFERENCES_IGP_CODE", igpCode);
    }
    Logger.debugLog(" Get IGP code from GAME-IGP-CODE = " + igpCode);
    return igpCode;
  }

  /**
   * GAME-GGI property of the app, also one of the fields of buildProductInfo.
   */
  public static String getGameGgi()
  {
    return javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "GAME-GGI");
  }

  /**
   * Loads the digp profile in a promo build with the same online and offline rules as initProfile:
   * the cache for this operator first, then bundled data, or the server when online. useTnBPromo
   * reads false during the load and is restored afterwards, and digpLoaded is set by the cache
   * check or by the server result.
   */
  public static void loadDigpProfileInPromoBuild()
  {
    Logger.clearCachedDigp();
    boolean savedPromo = useTnBPromo;
    useTnBPromo = false;
    Logger.debugLog("loadDIGPProfileInPromoBuild Creating device instance");
    deviceHandler = new DeviceHandler();
    Logger.debugLog("loadDIGPProfileInPromoBuild Creating xplayer instance");
    purchaseRequest = new PurchaseRequest(deviceHandler);
    ConnectivityManager connectivityManager = (ConnectivityManager) Start.instance.getSystemService("connectivity");
    NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(1);
    NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(0);
    if ((networkInfoWifi == null || !networkInfoWifi.isConnected()) && (networkInfoMobile == null || !networkInfoMobile.isAvailable() || !networkInfoMobile.isConnected())
        || isAirplaneModeOn(Start.instance.getApplicationContext()) || deviceHandler.getSimState() == 1 || deviceHandler.getSimState() == 0 || simOperator == null
        || simOperator.equalsIgnoreCase("") || !isSupportedNetwork())
    {
      if (hasCachedDigpProfile()) {
        profileManager.loadDigpFromCache();
      } else {
        profileManager.loadDigpFromOfflineData();
      }
    }
    else
    {
      digpLoaded = profileManager.loadDigpFromServer(purchaseRequest);
    }
    useTnBPromo = savedPromo;
  }

  /**
   * Builds the purchase confirmation dialog for the current profile. The layout comes from flow id
   * property 17: 2 and 5 use the German layout, 17 the sp layout, and any other value the default.
   * Each text uses the profile text field when it is non-empty and otherwise the manager's text
   * for the promo id and language. Property 17 must parse as an integer.
   */
  public static Dialog createBuyConfirmationDialog()
  {
    Logger.debugLog(" *********** createBuyConfirmationDialog ***********");
    buyConfirmShown = true;
    String promoId = profileManager.getCurrentProfile().getProperty(18);
    String language = currentGameLanguage;
    Dialog dialog = new Dialog(Start.instance);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    Logger.debugLog(" *********** getBuyConfirmationLayout *********** ");
    int flowId = Integer.parseInt(getProfileField(17));
    Logger.debugLog(" *********** getBuyConfirmationLayout *********** flow id = " + flowId);
    int layoutId;
    if (flowId != 2 && flowId != 5)
    {
      if (flowId == 17) {
        layoutId = R.layout.layout_buy_confirmation_sp;
      } else {
        layoutId = R.layout.layout_buy_confirmation;
      }
    }
    else
    {
      layoutId = R.layout.layout_buy_confirmation_german;
    }
    dialog.setContentView(layoutId);
    dialog.setCancelable(false);
    dialog.setTitle(null);
    Button laterButton = (Button) dialog.findViewById(R.id.button_later);
    Button okButton = (Button) dialog.findViewById(R.id.button_ok);
    TextView message = (TextView) dialog.findViewById(R.id.textView1);
    message.setMovementMethod(ScrollingMovementMethod.getInstance());
    String textToSet = getProfileTextField(14, 2);
    // The message falls back to the manager's unlock_buy_screen text with <formatted_price> filled
    // from property 4 when the profile text is null, empty or "null".
    if (textToSet == null || textToSet != null && (textToSet.equalsIgnoreCase("null") || textToSet.equalsIgnoreCase("")))
    {
      String price = profileManager.getCurrentProfile().getProperty(4);
      textToSet = profileManager.getProfileText(promoId, "unlock_buy_screen", language);
      if (price != null && !price.equalsIgnoreCase("")) {
        textToSet = textToSet.replace("<formatted_price>", price);
      }
    }
    message.setText(Html.fromHtml(textToSet));
    String okText = getProfileTextField(14, 7);
    okButton.setText(okText == null || okText != null && okText.equalsIgnoreCase("") ? profileManager.getProfileText(promoId, "ok", language) : okText);
    String laterText = getProfileTextField(14, 8);
    laterButton.setText(laterText == null || laterText != null && laterText.equalsIgnoreCase("") ? profileManager.getProfileText(promoId, "later", language) : laterText);
    // On the failed-send screen or in recovery, the dialog is built only for promo profiles that
    // have a flow id; otherwise null is returned, so callers must check for null.
    if (currentLayoutId == R.layout.layout_sms_sent_failed || recoveryMode)
    {
      if (!useTnBPromo || profileManager.getCurrentProfile() == null || profileManager.getCurrentProfile() != null && getProfileField(17) == null) {
        return null;
      }
      // Flow 7 turns the dialog into a resend prompt with localized Yes and No labels.
      if (Integer.parseInt(getProfileField(17)) == 7)
      {
        String resendText = getProfileTextField(14, 10);
        message.setText(resendText == null || resendText != null && resendText.equalsIgnoreCase("") ? profileManager.getProfileText(promoId, "resend_confirm", language) : resendText);
        Resources resources = getLocalizedResources(currentGameLanguage);
        okButton.setText(resources.getString(R.string.COMMAND_YES));
        laterButton.setText(resources.getString(R.string.COMMAND_NO));
      }
    }
    // Only the German layout has a terms button, and its label falls back to the manager's
    // tnc_title text.
    if (layoutId == R.layout.layout_buy_confirmation_german)
    {
      Button tncButton = (Button) dialog.findViewById(R.id.button_tnc);
      String tncText = getProfileTextField(14, 9);
      tncButton.setText(tncText == null || tncText != null && tncText.equalsIgnoreCase("") ? profileManager.getProfileText(promoId, "tnc_title", language) : tncText);
      tncButton.setOnClickListener(new DialogLegalListener(dialog));
    }
    okButton.setOnClickListener(new DialogContinueListener(dialog));
    laterButton.setOnClickListener(new DialogDismissListener(dialog));
    dialog.setOnKeyListener(new BackKeyDismissListener());
    return dialog;
  }

  /**
   * True when the SIM state is neither 0 nor 1 and simOperator is null or non-empty. A fresh
   * DeviceHandler is queried on each call.
   */
  private static boolean hasNoSimRestriction()
  {
    DeviceHandler device = new DeviceHandler();
    return device.getSimState() != 1 && device.getSimState() != 0 && (simOperator == null || !simOperator.equalsIgnoreCase(""));
  }

  /**
   * Sets main menu flags from the loaded profiles. The second buy button is used when every
   * profile is blocked or the SIM country is "TR", and the special flow starts when the flow id
   * (property 15, or 17 in promo builds) equals specialFlowId. Flags are only set here, never
   * cleared.
   */
  static void refreshMainMenuFlags()
  {
    if (blockedProfileCount == profileManager.getProfilesList2().size()) {
      useSecondBuyButton = true;
    }
    if (countryIso.equals("TR")) {
      useSecondBuyButton = true;
    }
    if (profileManager.getCurrentProfile() != null)
    {
      String flowId = getProfileField(15);
      if (useTnBPromo) {
        flowId = getProfileField(17);
      }
      if (flowId != null && flowId.equalsIgnoreCase(specialFlowId)) {
        isSpecialFlow = true;
      }
    }
    if (isSpecialFlow)
    {
      // The special flow always keeps the one-click flow, and non-promo builds also force the
      // wrapper language to "EN".
      removeOneClickFlowForDigp = false;
      if (!useTnBPromo) {
        ConfigUtil.setWrapperLanguage("EN", false);
      }
    }
  }

  /**
   * Returns from the SMS screens to the game. With igp active it restarts the activity named by
   * SMS.returnActivity (the configured game activity by default) through the right launcher;
   * without igp it starts nothing and only finishes. It then clears the igp state, resets
   * money-over-SMS, and in recovery puts the fallback profile back.
   */
  public static void comeBackFullGame()
  {
    Logger.debugLog("SMSModel: ***** comeBackFullGame() *****  SMS.igpActive= " + SMS.igpActive);
    if (Start.instance != null)
    {
      if (localeManager == null) {
        localeManager = SmsLocaleManager.getInstance(Start.instance);
      }
      SmsLocaleManager.onPause();
    }
    String activityToStart = SMS_GAME_ACTIVITYNAME;
    if (SMS.igpActive)
    {
      if (SMS.returnActivity != null && SMS.returnActivity.length() > 0) {
        activityToStart = SMS.returnActivity;
      }
      // When returning to the screenshot activity without PHD, the IGP activity is brought forward
      // first and the screenshot activity after it, each through its own running activity.
      if (activityToStart.equals("com.solsatra.android2d.igp.IGPScreenshot") && !AppState.useIgpPHD)
      {
        ComponentName igpComponent = new ComponentName(SMS_GAME_PACKAGENAME, "com.solsatra.android2d.igp.IGP");
        Intent igpIntent = new Intent();
        igpIntent.setComponent(igpComponent);
        igpIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        IGP.currentActivity.startActivity(igpIntent);
        ComponentName screenshotComponent = new ComponentName(SMS_GAME_PACKAGENAME, activityToStart);
        Intent screenshotIntent = new Intent();
        screenshotIntent.setComponent(screenshotComponent);
        screenshotIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        IGPScreenshot.activity.startActivity(screenshotIntent);
      }
      if (activityToStart.equals("com.solsatra.android2d.igp.IGP"))
      {
        ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, "com.solsatra.android2d.igp.IGP");
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        IGP.currentActivity.startActivity(intent);
      }
      else if (AppState.useIgpPHD && activityToStart.equals("com.solsatra.android2d.igp.IGPPHD"))
      {
        ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, activityToStart);
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Start.instance.startActivity(intent);
      }
      else
      {
        ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, activityToStart);
        Intent intent = new Intent();
        intent.setComponent(component);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Start.instance.startActivity(intent);
      }
    }
    gameLaunched = true;
    // The finish is posted to the main looper, so it runs after this method returns and after the
    // intents above have been issued.
    new Handler(Looper.getMainLooper()).post(new ActivityFinisher());
    SMS.igpActive = false;
    SMS.igpState = 0;
    // A game activity started as the full game is closed by request code 111 only when no return
    // activity is named, and this activity finishes right away.
    if (javax.microedition.midlet.MidletActivity.current != null
        && (javax.microedition.midlet.MidletActivity.current.getIntent().hasExtra("IS_FULL") || fullGameStarted))
    {
      if (SMS.returnActivity == null || SMS.returnActivity.length() <= 0) {
        javax.microedition.midlet.MidletActivity.current.finishActivity(111);
      }
      Start.instance.finish();
    }
    try
    {
      // Blocks the calling thread for one second before the remaining resets.
      Thread.sleep(1000L);
    }
    catch (Exception e) {}
    if (useAdsInDemoTime)
    {
      GameState.pending = false;
      GameState.lastResult = 0;
    }
    ConfigUtil.moneyOverSms = false;
    ConfigUtil.moneyOverSmsType = 0;
    // Recovery changed the profile, so the fallback profile is restored (as digp in promo builds)
    // and recovery ends.
    if (recoveryMode)
    {
      if (useTnBPromo) {
        profileManager.setDigpProfile(profileManager.getFallbackProfile());
      } else {
        profileManager.setCurrentProfile2(profileManager.getFallbackProfile());
      }
    }
    recoveryMode = false;
  }

  /**
   * Starts one demo run. It uses up one remaining attempt, schedules demoEndTask after the demo
   * length, counts the trial, and starts the game activity with IS_DEMO before finishing this
   * activity. PREFERENCES_DEMO_STARTED blocks a second start until onCreate or onDestroy reset it,
   * though the new UI always starts.
   */
  public static void startDemo()
  {
    if (useNewTnbUi || !Logger.getBoolean("PREFERENCES_DEMO_STARTED"))
    {
      demoRunning = true;
      demoActive = true;
      Logger.debugLog("SMSModel: ***** startDemo() ***** ");
      Logger.debugLog("is_Game_Call_Start_Demo " + false);
      Logger.debugLog("isGLAdsAvailable " + false);
      Logger.debugLog("SMSWrapperConfig.fixRestartBugWhenExitGameInSomeCase false");
      if (localeManager == null) {
        localeManager = SmsLocaleManager.getInstance(Start.instance);
      }
      SmsLocaleManager.onPause();
      int storedAttempts = Logger.getInt("PREFERENCES_DEMO_ATTEMPTS", demoTrials);
      Logger.debugLog("SMSModel: ***** attemptRemaning: " + storedAttempts);
      // Attempts are stored in the form used by Logger.readAttempts and writeAttempts. A count of
      // 0 or below is not decremented, so the demo still starts.
      int attemptsRemaining = Logger.readAttempts(storedAttempts);
      Logger.debugLog("SMSModel: ***** attemptRemaning: " + attemptsRemaining);
      if (attemptsRemaining > 0)
      {
        attemptsRemaining--;
        Logger.putValue("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(Logger.writeAttempts(attemptsRemaining)));
      }
      // Any earlier end task is removed before posting, so only one demo end can be pending.
      demoEndTask.setScreen(Start.gameActivity);
      demoHandler.removeCallbacks(demoEndTask);
      demoHandler.postDelayed(demoEndTask, Logger.toMillis(demoTime));
      demoStartTime = System.currentTimeMillis();
      // The trial number counts up by one on each start (1 on the first) and is tracked before it
      // is saved.
      int trialsUsed = Logger.getInt("PREFERENCES_TRIAL_USED", 0) + 1;
      TrackingEvents.trackTrials(trialsUsed);
      Logger.putValue("PREFERENCES_TRIAL_USED", Integer.valueOf(trialsUsed));
      ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, SMS_GAME_ACTIVITYNAME);
      Intent startDemoIntent = new Intent();
      startDemoIntent.setComponent(component);
      startDemoIntent.putExtra("IS_DEMO", "demo");
      Bundle extras = Start.instance.getIntent().getExtras();
      if (extras != null)
      {
        Bundle pnBundle = extras.getBundle("pn_data_bundle");
        if (pnBundle != null)
        {
          startDemoIntent.putExtra("pn_data_bundle", pnBundle);
          startDemoIntent.putExtra("START_FROM_PUSH", true);
        }
      }
      Logger.putValue("PREFERENCES_DEMO_STARTED", Boolean.valueOf(true));
      Start.instance.startActivity(startDemoIntent);
      Start.instance.finish();
      gameLaunched = true;
    }
  }

  /**
   * Home screen for the loading and back flows: the main menu unless the demo has ended, or unless
   * age gate plus blue design need an age and no region code exists yet. When demoBlocked is true,
   * the main menu is always returned.
   */
  public static int getHomeLayout()
  {
    int layoutId = R.layout.layout_main_menu;
    if (!demoBlocked)
    {
      // onCreate writes this flag true and setDemoEnded writes it false, so false here means the
      // demo has ended.
      if (!Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END"))
      {
        layoutId = R.layout.layout_demo_ended;
      }
      else if (useAgeGate && useBlueDesign)
      {
        // A negative region code shows the age gate. Otherwise the value is sent once, as the age
        // with the stored gender, and the event flag stops any repeat.
        if (ConfigUtil.getRegionCode() < 0)
        {
          layoutId = R.layout.layout_age_gate;
        }
        else if (!Logger.getBoolean("PREFERENCES_USER_SENT_EVENT_AGE"))
        {
          int age = ConfigUtil.getRegionCode();
          if (age >= 0)
          {
            Logger.putValue("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.valueOf(true));
            TrackingEvents.trackAgeGender(age, DeviceUtils.getGender());
          }
        }
      }
    }
    return layoutId;
  }

  /**
   * Used when a screen needs a profile and none is set: no country list opens the WAP store,
   * several countries show the picker, and a single country goes straight to selectOperator.
   */
  private void ensureCountries()
  {
    if (countriesAvailable == null) {
      countriesAvailable = buildCountryList();
    }
    if (countriesAvailable == null) {
      openWapStore();
    } else if (countriesAvailable.size() > 1) {
      setLayout(R.layout.layout_country_selection);
    } else {
      selectOperator((ItemKey) countriesAvailable.get(0));
    }
  }

  /**
   * True when the SIM MCC, compared ignoring case, is in latamMccList.
   */
  private static boolean isLatamCountry()
  {
    boolean isLatamCountry = false;
    for (int i = 0; i < latamMccList.length; i++)
    {
      if (latamMccList[i].equalsIgnoreCase(MCC))
      {
        isLatamCountry = true;
        break;
      }
    }
    return isLatamCountry;
  }

  /**
   * Builds the purchase notice for the current profile. The text is taken, in order, from the
   * sent-state text (position 3), the buy text (position 2), the promo manager's
   * unlock_buy_screen, and then the localized T&C text when that mode is loaded. Price and markup
   * are then filled in, and the result falls back to the full-version resource string.
   */
  private String getLegalText()
  {
    String text = null;
    if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
      text = getProfileTextField(14, 3);
    }
    if (SmsProfileManager.isNullOrEmpty(text)) {
      text = getProfileTextField(14, 2);
    }
    // Uses the promo text in the stored preferred language, not currentGameLanguage.
    if (SmsProfileManager.isNullOrEmpty(text) && useTnBPromo)
    {
      Logger.debugLog("profile not have unlock_buy_screen text");
      String promoId = profileManager.getCurrentProfile().getProperty(18);
      String language = Logger.getString("PREFERENCES_SELECTED_LANGUAGE");
      text = profileManager.getProfileText(promoId, "unlock_buy_screen", language);
    }
    if (useTnbLocalizedTnc && localizedTncLoaded)
    {
      String cachedProfileId = "";
      String cachedLanguage = "";
      String language = currentGameLanguage;
      if (TextUtils.isEmpty(language)) {
        language = SmsLocaleManager.getOriginalLocale().getLanguage();
      }
      if (Start.getProfileType().equalsIgnoreCase("2"))
      {
        SmsProfile cachedSmsProfile = Logger.parseProfile(getCachedProfileText());
        cachedProfileId = cachedSmsProfile.getProperty(0);
        cachedLanguage = cachedSmsProfile.getPropertyValue(14, 0);
      }
      // Localized text replaces the previous choice for profile type "0" once an SMS was sent, for
      // type "1" always, and for type "2" when the current profile's id or language differs from
      // the cached profile's.
      if (Start.getProfileType().equalsIgnoreCase("0") && Logger.getBoolean("PREFERENCES_SMS_WAS_SENT") || Start.getProfileType().equalsIgnoreCase("1")
          || Start.getProfileType().equalsIgnoreCase("2") && (!profileManager.getCurrentProfile().getProperty(0).equalsIgnoreCase(cachedProfileId)
          || profileManager.getCurrentProfile().getProperty(0).equalsIgnoreCase(cachedProfileId) && !language.equalsIgnoreCase(cachedLanguage)))
      {
        String profileId = profileManager.getCurrentProfile().getProperty(0);
        String textLanguage = currentGameLanguage;
        if (TextUtils.isEmpty(textLanguage)) {
          textLanguage = SmsLocaleManager.getOriginalLocale().getLanguage();
        }
        String buyScreenText = profileManager.getBuyScreenText(profileId, textLanguage);
        Logger.debugLog("Get Legal in text list " + buyScreenText);
        text = buyScreenText.replace("<formatted_price>", profileManager.getCurrentProfile().getProperty(4));
      }
    }
    // Property 4 fills <formatted_price> only when non-empty, then formatBuyText turns the markup
    // into HTML.
    String price = getProfileField(4);
    String result = formatBuyText(price != null && !price.equalsIgnoreCase("") ? text.replace("<formatted_price>", price) : text);
    // Fallback: the full-version string, with the taxes note when property 5 is "1" and "(PRICE)"
    // replaced by property 4, unless the purchase is a direct buy.
    if (SmsProfileManager.isNullOrEmpty(result))
    {
      result = Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION);
      if (!SMS.isDirectBuy())
      {
        if (getProfileField(5).equalsIgnoreCase("1")) {
          result = result + " " + Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }
        getProfileField(10);
        result = (String) formatPrice(result, getProfileField(4));
      }
    }
    return result;
  }

  /**
   * Builds the buy line shown in the game: the purchase notice followed by " | " and a touch hint.
   * It reads the digp profile in promo builds and the current profile otherwise. A null or WAP
   * profile, or a carrier string starting with a fixed three-letter prefix, gives "". Some
   * branches also set SMS.legalText.
   */
  public static String getBuyText()
  {
    Logger.debugLog("******************** getBuyText() ******************* s_currentGameLanguage " + currentGameLanguage + " useTnBPromo " + useTnBPromo);
    SmsProfile gameProfile;
    if (useTnBPromo) {
      gameProfile = profileManager.getDigpProfile();
    } else {
      gameProfile = profileManager.getCurrentProfile();
    }
    String buyText;
    if (gameProfile == null)
    {
      Logger.debugLog("getBuyText() profile is null ");
      buyText = "";
    }
    else if (isWapProfile(gameProfile))
    {
      buyText = "";
    }
    else
    {
      // Only the first three characters of the carrier string are compared, so a carrier string
      // shorter than three characters cannot pass this step.
      String carrierPrefix = gameProfile.getProperty(3).substring(0, 3);
      if (carrierPrefix != null && carrierPrefix.equalsIgnoreCase("SFR"))
      {
        buyText = "";
      }
      else
      {
        Resources resources = Start.instance.getResources();
        if (!TextUtils.isEmpty(currentGameLanguage)) {
          resources = getLocalizedResources(currentGameLanguage);
        }
        String text = null;
        // The same text chain as getLegalText, with the localized T&C used only for profile types
        // "1" and "2".
        if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
          text = gameProfile.getPropertyValue(14, 3);
        }
        if (SmsProfileManager.isNullOrEmpty(text))
        {
          text = gameProfile.getPropertyValue(14, 2);
          if (useTnbLocalizedTnc && localizedTncLoaded)
          {
            String cachedProfileId = "";
            String cachedLanguage = "";
            String language = currentGameLanguage;
            if (TextUtils.isEmpty(language)) {
              language = SmsLocaleManager.getOriginalLocale().getLanguage();
            }
            if (Start.getProfileType().equalsIgnoreCase("2"))
            {
              SmsProfile cachedSmsProfile = Logger.parseProfile(getCachedProfileText());
              cachedProfileId = cachedSmsProfile.getProperty(0);
              cachedLanguage = cachedSmsProfile.getPropertyValue(14, 0);
            }
            if (Start.getProfileType().equalsIgnoreCase("1") || Start.getProfileType().equalsIgnoreCase("2")
                && (!profileManager.getCurrentProfile().getProperty(0).equalsIgnoreCase(cachedProfileId)
                || profileManager.getCurrentProfile().getProperty(0).equalsIgnoreCase(cachedProfileId) && !language.equalsIgnoreCase(cachedLanguage)))
            {
              String profileId = profileManager.getCurrentProfile().getProperty(0);
              String textLanguage = currentGameLanguage;
              if (TextUtils.isEmpty(textLanguage)) {
                textLanguage = SmsLocaleManager.getOriginalLocale().getLanguage();
              }
              text = profileManager.getBuyScreenText(profileId, textLanguage).replace("<formatted_price>", profileManager.getCurrentProfile().getProperty(4));
            }
          }
        }
        String formatted = formatBuyText(text);
        // Outside the localized T&C mode, Denmark and an empty notice use the full-version string
        // with an optional taxes note and the price.
        if ((SmsProfileManager.isNullOrEmpty(formatted) || gameProfile.getProperty(2).equalsIgnoreCase("Denmark")) && !useTnbLocalizedTnc)
        {
          String fullVersion = resources.getString(R.string.MAINTEXT_BUY_FULL_VERSION);
          String withTaxes = gameProfile.getProperty(5).equalsIgnoreCase("1")
              ? fullVersion + " " + resources.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES) : fullVersion;
          gameProfile.getProperty(10);
          formatted = (String) formatPrice(withTaxes, gameProfile.getProperty(4));
        }
        // Germany, Austria and Denmark keep the legal notice separate in SMS.legalText and hint at
        // buying; other countries hint at the legal screen. A direct buy shows only the buy hint.
        if (!gameProfile.getProperty(2).equalsIgnoreCase("Germany") && !gameProfile.getProperty(2).equalsIgnoreCase("Austria")
            && !gameProfile.getProperty(2).equalsIgnoreCase("Denmark") && !SMS.isDirectBuy())
        {
          buyText = formatted + " | " + resources.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
        }
        else if (!SMS.isDirectBuy())
        {
          buyText = formatted + " | " + resources.getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
          SMS.legalText = resources.getString(R.string.MAINTEXT_GO_TO_LEGAL_TOUCH);
        }
        else
        {
          // The direct-buy legal text drops the last three characters of property 4, so a
          // seven-character price keeps its first four.
          String price = gameProfile.getProperty(4);
          buyText = resources.getString(R.string.MAINTEXT_GO_TO_BUY_TOUCH);
          SMS.legalText = resources.getString(R.string.MENUITEM_BUY_NOW_CONFIRM) + " " + gameProfile.getProperty(10) + " "
              + price.substring(0, price.length() - 3)
              + resources.getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }
      }
    }
    return buyText;
  }

  /**
   * Price line for the game: property 4 substituted into "(PRICE)", so the result is the price
   * itself, plus the taxes string when property 5 is "1". A null or WAP profile gives "".
   */
  static String getPriceText()
  {
    Logger.debugLog("******************** getPriceText() *******************");
    SmsProfile gameProfile;
    if (useTnBPromo) {
      gameProfile = profileManager.getDigpProfile();
    } else {
      gameProfile = profileManager.getCurrentProfile();
    }
    String priceText;
    if (gameProfile == null)
    {
      Logger.debugLog("getPriceText() profile is null ");
      priceText = "";
    }
    else if (isWapProfile(gameProfile))
    {
      priceText = "";
    }
    else
    {
      String price = gameProfile.getProperty(4);
      gameProfile.getProperty(10);
      priceText = (String) formatPrice("(PRICE)", price);
      if (gameProfile.getProperty(5).equalsIgnoreCase("1")) {
        priceText = priceText + " " + Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
      }
    }
    return priceText;
  }

  /**
   * Fills the country picker. The country list is sorted by label and every country except
   * "International" gets a button (ids 5445 plus position) tagged with its ItemKey. With
   * auto-detection on, a collapsed list shows only the SIM's country and an others button (id
   * 222); the expanded list then leaves that country out.
   */
  private void buildCountryButtons()
  {
    LinearLayout menuCountrySelection = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);
    ItemKey detectedCountry = null;
    // Detection compares the SIM ISO code with each profile's country code, and is skipped for igp
    // state 4.
    if (Start.instance.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected) && SMS.igpState != 4)
    {
      ArrayList profiles = profileManager.getProfilesList2();
      if (countryIso != null)
      {
        for (SmsProfile smsProfile : (ArrayList<SmsProfile>) profiles)
        {
          ItemKey country = smsProfile.getPrimaryEntry();
          if (country.code != null && country.code.equalsIgnoreCase(countryIso))
          {
            detectedCountry = country;
            break;
          }
        }
      }
    }
    if (countriesAvailable == null) {
      countriesAvailable = buildCountryList();
    }
    int size = countriesAvailable.size();
    // A simple exchange sort on the shared list, so countriesAvailable stays alphabetical for
    // every later reader. For example, labels "B", "A" become "A", "B".
    for (int i = 0; i < size - 1; i++)
    {
      for (int j = i + 1; j < size; j++)
      {
        if (((ItemKey) countriesAvailable.get(i)).label.compareTo(((ItemKey) countriesAvailable.get(j)).label) > 0)
        {
          ItemKey swapped = (ItemKey) countriesAvailable.get(i);
          countriesAvailable.set(i, countriesAvailable.get(j));
          countriesAvailable.set(j, swapped);
        }
      }
    }
    boolean hasInternationalCountry = false;
    int position = 0;
    for (ItemKey country : (ArrayList<ItemKey>) countriesAvailable)
    {
      // The "International" entry gets no button of its own; its presence lets the other-countries
      // button stay visible.
      if (country.label.equalsIgnoreCase("International"))
      {
        hasInternationalCountry = true;
        continue;
      }
      Logger.debugLog(" country.getCountryName() = " + country.label);
      Button button = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, menuCountrySelection, false);
      button.setText(country.label);
      // Position counts only buttons actually added. In the collapsed list the detected country
      // gets position 0 and others position 1, leaving position at 2.
      button.setId(position + 5445);
      button.setTag(country);
      button.setOnClickListener(buttonClickListener);
      if (detectedCountry != null)
      {
        // Only the detected country and an "others" entry are shown until the user asks for more
        if (!showMoreCountries)
        {
          if (country.equals(detectedCountry))
          {
            menuCountrySelection.addView(button, position);
            int othersPosition = position + 1;
            Button othersButton = (Button) Start.instance.getLayoutInflater().inflate(R.layout.button_styled, menuCountrySelection, false);
            othersButton.setText(Start.instance.getString(R.string.MENUITEM_OTHERS));
            othersButton.setId(222);
            othersButton.setOnClickListener(buttonClickListener);
            menuCountrySelection.addView(othersButton, othersPosition);
            position = othersPosition + 1;
          }
          continue;
        }
        if (country.equals(detectedCountry)) {
          continue;
        }
      }
      menuCountrySelection.addView(button, position);
      position++;
    }
    // The other-countries button is kept when the full list is shown (or nothing was detected) and
    // either the WAP option resource is set or "International" exists. Otherwise it is hidden.
    if ((detectedCountry != null && showMoreCountries || detectedCountry == null)
        && (Start.instance.getResources().getBoolean(R.integer.useWAPOptionInCountrySelection) || hasInternationalCountry)) {
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_other_countries));
    } else {
      ((Button) Start.instance.findViewById(R.id.button_other_countries)).setVisibility(View.GONE);
    }
  }

  /**
   * Collects each distinct non-empty country of the loaded profiles, using contains and therefore
   * the equals of ItemKey. Promo builds put an "International" entry first.
   */
  private static ArrayList buildCountryList()
  {
    ArrayList countries = new ArrayList<>();
    ArrayList profiles = profileManager.getProfilesList2();
    if (useTnBPromo)
    {
      ItemKey internationalCountry = new ItemKey();
      internationalCountry.label = "International";
      countries.add(internationalCountry);
    }
    for (SmsProfile smsProfile : (ArrayList<SmsProfile>) profiles)
    {
      if (!countries.contains(smsProfile.getPrimaryEntry()) && !smsProfile.getPrimaryEntry().label.equalsIgnoreCase("")) {
        countries.add(smsProfile.getPrimaryEntry());
      }
    }
    return countries;
  }

  /**
   * Adds the language buttons from SmsLocaleManager into the country selection container and wires
   * them to the shared listener. The back area is hidden when no language has been stored; a
   * failure to find it is only logged.
   */
  private void setupLanguageButtons()
  {
    LinearLayout menuLanguageSelection = (LinearLayout) Start.instance.findViewById(R.id.menu_country_selection);
    for (Button button : (ArrayList<Button>) SmsLocaleManager.createLanguageButtons(menuLanguageSelection))
    {
      button.setOnClickListener(buttonClickListener);
      menuLanguageSelection.addView(button);
    }
    if (Logger.getString("PREFERENCES_SELECTED_LANGUAGE") == "")
    {
      try
      {
        Start.instance.findViewById(R.id.relativeLayout_sk_back).setVisibility(View.GONE);
      }
      catch (Exception e)
      {
        Logger.logException(e);
      }
    }
  }

  /**
   * Sends the user to a store page. With igp active it first returns to the game and then opens
   * the game URL with one fixed token rewritten. Otherwise it uses wapUrl (the config_wap_site
   * resource when empty), rewrites the same token, and swaps the value after "from=" for the IGP
   * code.
   */
  final void openWapStore()
  {
    Logger.debugLog(" Open Wap store ");
    if (SMS.igpActive)
    {
      if (FreemiumConfig.trackingEnabled) {
        TrackingEvents.onScreenChanged(555555);
      }
      comeBackFullGame();
      SMS.gameUrl = SMS.gameUrl.replace("ingameads", "201205igp");
      openUrl(SMS.gameUrl);
    }
    else
    {
      if (wapUrl.equalsIgnoreCase("")) {
        wapUrl = Start.instance.getResources().getString(R.string.config_wap_site);
      }
      // A URL ending "...from=OLD&x=1" becomes "...from=CODE&x=1". The text after "from=" must
      // contain '&', since everything before the first '&' is replaced.
      String[] urlParts = (wapUrl = wapUrl.replace("ingameads", "201205igp")).split("from=");
      urlParts[1] = getIgpCode() + urlParts[1].substring(urlParts[1].indexOf("&"), urlParts[1].length());
      wapUrl = urlParts[0] + "from=" + urlParts[1];
      openUrl(wapUrl);
    }
  }

  /**
   * Back key handling by the current layout: each screen returns to the screen before it in the
   * purchase flow, or exits, or shows the demo-ended dialog. The method always returns false.
   */
  final boolean handleBackKey()
  {
    Logger.debugLog("********** StartSMSDemo: onKeyBack() ********** currentLayoutID = " + currentLayoutId);
    switch (currentLayoutId)
    {
    // The age gate screens cannot be left with back; a toast says so.
    case R.layout.layout_age_gate:
    case R.layout.layout_confirm_resetage:
      Toast.makeText(Start.instance.getApplicationContext(), Start.instance.getString(R.string.CANNOT_BACK), Toast.LENGTH_SHORT).show();
      break;
    case R.layout.layout_carrier_selection:
      if (getAction() == 3)
      {
        setLayout(getHomeLayout());
        break;
      }
      setLayout(R.layout.layout_country_selection);
      if (recoveryMode) {
        carrierSelectedInRecovery = false;
      }
      break;
    // With the popup option, back on the buy menu shows the confirmation popup instead; otherwise
    // it falls through to the buy menu back logic.
    case R.layout.layout_sms_buy_menu:
      if (usePopupConfirmWhenBuy)
      {
        setLayout(R.layout.layout_confirm_popup);
        break;
      }
      // fall through
    case R.layout.layout_confirm_popup:
      handleBuyMenuBack();
      break;
    // Back on the country list first collapses an expanded list, then leaves recovery, and then
    // exits (new UI) or goes home.
    case R.layout.layout_country_selection:
      if (showMoreCountries)
      {
        showMoreCountries = false;
        setLayout(R.layout.layout_country_selection);
        break;
      }
      if (recoveryMode)
      {
        recoveryMode = false;
        setLayout(R.layout.layout_note_recovery);
        break;
      }
      if (useNewTnbUi)
      {
        Start.instance.exitApplication();
        break;
      }
      setLayout(getHomeLayout());
      break;
    case R.layout.layout_demo_ended:
      backPressedExit = true;
      showDemoEndedDialog();
      break;
    // The splash and language screens send the user to the home launcher instead of going back.
    case R.layout.layout_operator:
      if (useNewTnbUi)
      {
        Start.instance.exitApplication();
        break;
      }
      // fall through
    case R.layout.layout_gameloftlogo:
    case R.layout.layout_language_selection:
      {
        Intent intent = new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME");
        Start.instance.startActivity(intent);
        break;
      }
    case R.layout.layout_glclub_more_tyc:
      setLayout(R.layout.layout_glclub_tyc);
      break;
    case R.layout.layout_glclub_tyc:
      setLayout(R.layout.layout_sms_buy_menu);
      break;
    // In the new UI, help opened from the code entry returns there; every other case goes home.
    case R.layout.layout_help:
      Logger.debugLog(" DemoUnlock.isGetUnlockGame  " + false);
      if (useNewTnbUi)
      {
        if (previousLayoutId == R.layout.layout_input_code)
        {
          setLayout(R.layout.layout_input_code);
          break;
        }
      }
      // fall through
    case R.layout.layout_will_play_demo:
      setLayout(getHomeLayout());
      break;
    case R.layout.layout_input_code:
      inputCodeText = "";
      setLayout(getHomeLayout());
      break;
    case R.layout.layout_input_wrong_code:
      setLayout(R.layout.layout_input_code);
      break;
    case R.layout.layout_install:
    case R.layout.layout_main_menu:
    case R.layout.layout_sms_game_not_available:
    case R.layout.layout_sms_sent_sucess:
    case R.layout.layout_sms_wait_unlock:
      if (useNewTnbUi)
      {
        Start.instance.exitApplication();
        break;
      }
      backPressedExit = true;
      showDemoEndedDialog();
      break;
    case R.layout.layout_join_glclub:
      setLayout(R.layout.layout_sms_buy_menu);
      break;
    case R.layout.layout_legal:
      if (SMS.igpActive && SMS.igpState == 3)
      {
        setLayout(R.layout.layout_main_menu);
        break;
      }
      if (!isSpecialFlow && !useBlueDesign || recoveryMode)
      {
        setLayout(R.layout.layout_sms_buy_menu);
        break;
      }
      setLayout(R.layout.layout_help);
      break;
    case R.layout.layout_legal_glclub:
      setLayout(R.layout.layout_sms_buy_menu);
      break;
    case R.layout.layout_note_recovery:
      if (!useNewTnbUi)
      {
        setLayout(R.layout.layout_main_menu);
        break;
      }
      setLayout(R.layout.layout_input_code);
      break;
    case R.layout.layout_recover_igp:
    case R.layout.layout_recover_igp_mo:
      setLayout(R.layout.layout_main_menu);
      break;
    case R.layout.layout_sms_confirm:
      if (SMS.igpActive && getProfileField(2).equalsIgnoreCase("United Kingdom"))
      {
        comeBackFullGame();
        break;
      }
      setLayout(R.layout.layout_sms_buy_menu);
      break;
    case R.layout.layout_sms_sent_failed:
    case R.layout.layout_sms_sent_sucess_igp:
      if (!SMS.igpActive && !useNewTnbUi)
      {
        backPressedExit = true;
        showDemoEndedDialog();
        break;
      }
      Start.instance.exitApplication();
      break;
    // Back on the unlocked screens starts the full game, and then the SMS receiver is unregistered
    // with any failure only logged.
    case R.layout.layout_unlocked:
    case R.layout.layout_unlocked_silent:
      startFullGame();
      try
      {
        Start.instance.unregisterReceiver(Start.smsReceiver);
        Start.smsReceiverRegistered = false;
      }
      catch (Exception e)
      {
        Logger.debugLog("********* button_play_full_game: Cannot unregisterReceiver: Exception: " + e);
      }
      break;
    case R.layout.layout_wrong_age:
      setLayout(R.layout.layout_age_gate);
      break;
    default:
      break;
    }
    return false;
  }

  /**
   * Back from the buy menu, chosen by the action that led to it. Country-based actions return to
   * the carriers while no operator was auto-selected, and otherwise to the countries.
   * Carrier-based actions return to the carriers, and the one-click action depends on recovery and
   * igp state.
   */
  final void handleBuyMenuBack()
  {
    Logger.debugLog("update_back_in_layout_sms_buy_menu " + getAction());
    switch (getAction())
    {
    case 1:
    case 2:
      // Both tests lead to carrier selection whenever operatorSelected is false, whatever the list
      // size.
      if (profilesOfCountry.size() > 1 && !operatorSelected)
      {
        setLayout(R.layout.layout_carrier_selection);
        break;
      }
      if (!operatorSelected)
      {
        setLayout(R.layout.layout_carrier_selection);
        break;
      }
      setLayout(R.layout.layout_country_selection);
      break;
    case 3:
      setLayout(R.layout.layout_carrier_selection);
      break;
    // Recovery returns to the carriers if they were visited and otherwise to the countries. An igp
    // purchase without the one-click flow exits, and everything else goes home.
    case 4:
      if (recoveryMode)
      {
        if (carrierSelectedInRecovery)
        {
          carrierSelectedInRecovery = false;
          setLayout(R.layout.layout_carrier_selection);
          break;
        }
        setLayout(R.layout.layout_country_selection);
        break;
      }
      if (SMS.igpActive && removeOneClickFlowForDigp)
      {
        Start.instance.exitApplication();
        break;
      }
      setLayout(getHomeLayout());
      break;
    default:
      setLayout(getHomeLayout());
      break;
    }
  }

  /**
   * Runs the purchase tap. Debug mode records a sent SMS and the bill type (property 7) and shows
   * success without sending. Promo purchases outside igp and the special flow id "255" go through
   * dialog 5 or a direct send, chosen by recovery state, billing type and flow. All other
   * purchases clear the retry flag and build the SMS.
   */
  final void handleSmsSent()
  {
    if (Flags.debugMode)
    {
      Logger.putValue("PREFERENCES_SMS_WAS_SENT", Boolean.valueOf(true));
      Logger.putValue("PREFERENCES_BILL_TYPE", getProfileField(7));
      setLayout(R.layout.layout_sms_sent_sucess);
    }
    else if (!useSecondBuyButton)
    {
      if (useTnBPromo && !SMS.igpActive && !getProfileField(17).equalsIgnoreCase("255"))
      {
        // In recovery, MO billing asks through dialog 5. Unknown billing types only log and do
        // nothing more, and SILENT, MT-DR and MT send, with flow 7 treated specially.
        if (recoveryMode)
        {
          String billingType = getProfileField(7);
          if (billingType.equalsIgnoreCase("MO"))
          {
            Start.instance.showDialog(5);
          }
          else if (!billingType.equalsIgnoreCase("SILENT") && !billingType.equalsIgnoreCase("MT-DR")
              && !billingType.equalsIgnoreCase("MT"))
          {
            Logger.debugLog(" Is it special Billing type = " + billingType + " ? profile id = " + getProfileField(0));
          }
          else if (Integer.parseInt(getProfileField(17)) == 7)
          {
            // For flow 7 the current profile (or the cached one) is checked for a fixed carrier
            // name in its '~'-separated carrier list, and a match shows dialog 5 instead of
            // sending.
            SmsProfile smsProfile = profileManager.getCurrentProfile();
            if (smsProfile == null) {
              smsProfile = SmsProfileManager.getCachedProfile();
            }
            boolean followsCarrier = false;
            if (smsProfile != null)
            {
              Logger.debugLog("ProfileFollowCarrierName = Reliance Mobile");
              String carrierNames = smsProfile.getProperty(3);
              if (carrierNames != null && carrierNames.indexOf("Reliance Mobile") != -1)
              {
                String[] carriers = splitCarriers(carrierNames.charAt(0) == '*' ? carrierNames.substring(1, carrierNames.length()) : carrierNames);
                for (int i = 0; i < carriers.length; i++)
                {
                  Logger.debugLog("allCarriersNameArray = " + carriers[i]);
                  if (carriers[i].indexOf("Reliance Mobile") != -1)
                  {
                    followsCarrier = true;
                    break;
                  }
                }
              }
            }
            if (followsCarrier) {
              Start.instance.showDialog(5);
            } else {
              Start.instance.buildSmsMessage();
            }
          }
          else
          {
            Start.instance.buildSmsMessage();
          }
        }
        else
        {
          // Outside recovery, promo purchases always confirm through dialog 5.
          Start.instance.showDialog(5);
        }
      }
      else
      {
        Start.isSmsRetry = false;
        Start.instance.buildSmsMessage();
      }
    }
    else
    {
      Start.isSmsRetry = false;
      Start.instance.buildSmsMessage();
    }
  }

  /**
   * Shows dialog 0 at most once, since demoEndedDialogShown is never cleared in this class.
   */
  private static void showDemoEndedDialog()
  {
    if (!demoEndedDialogShown)
    {
      demoEndedDialogShown = true;
      Start.instance.showDialog(0);
    }
  }

  public static String getSelectedLanguage()
  {
    return selectedLanguage;
  }

  /**
   * Stops the demo clock while the wrapper is in front, in the old UI only. It runs when a handler
   * exists, the demo is active and not already paused, and has not ended. The time left is kept
   * for resumeDemo.
   */
  public static void pauseDemo()
  {
    Logger.debugLog("SMSModel: PauseDemo remainTime: " + false);
    if (!useNewTnbUi)
    {
      if (demoHandler != null && !demoTimerPaused && demoActive && Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END"))
      {
        // Example: a demo length of 60000 ms started 25000 ms ago leaves 35000 ms.
        demoRemainTime = Logger.toMillis(demoTime) - (System.currentTimeMillis() - demoStartTime);
        Logger.debugLog("SMSModel: PauseDemo remainTime: " + demoRemainTime);
        demoHandler.removeCallbacks(demoEndTask);
        demoTimerPaused = true;
      }
    }
  }

  /**
   * Restarts the demo end task with the saved time left. The start time is shifted back by the
   * time already played, so a later pause computes the same remainder.
   */
  public static void resumeDemo()
  {
    Logger.debugLog("SMSModel: ResumeDemo remainTime: " + false + " isGLAdsAvailable false");
    if (!useNewTnbUi)
    {
      if (demoHandler != null && demoTimerPaused)
      {
        Logger.debugLog("SMSModel: ResumeDemo remainTime: " + demoRemainTime);
        // Example: 40000 ms left of a 60000 ms demo posts the task in 40000 ms and sets the start
        // to now minus 20000. One second or less left posts it after a flat 1000 ms.
        if (demoRemainTime > 1000L)
        {
          demoHandler.postDelayed(demoEndTask, demoRemainTime);
          demoStartTime = System.currentTimeMillis() - (Logger.toMillis(demoTime) - demoRemainTime);
        }
        else
        {
          demoHandler.postDelayed(demoEndTask, 1000L);
        }
        demoRemainTime = 0L;
        demoTimerPaused = false;
      }
    }
  }

  /**
   * Only Logger network types 1, 7 and 8 count as supported for a server profile load.
   */
  public static boolean isSupportedNetwork()
  {
    boolean supported = true;
    switch (Logger.getNetworkType())
    {
    case 1:
    case 7:
    case 8:
      break;
    default:
      supported = false;
      break;
    }
    return supported;
  }

  /**
   * True when this operator has a non-null, non-empty cached profile. As a side effect it then
   * sets profilesLoaded, which initProfile and getAction rely on.
   */
  public static boolean hasCachedProfile()
  {
    boolean cached = true;
    String cachedProfileText = Logger.getString("PREFERENCES_CACHED_PROFILE" + simOperator);
    if (cachedProfileText != null && (cachedProfileText == null || cachedProfileText.length() != 0)) {
      profilesLoaded = true;
    } else {
      cached = false;
    }
    return cached;
  }

  /**
   * Same check for the cached digp profile; a hit sets digpLoaded.
   */
  public static boolean hasCachedDigpProfile()
  {
    boolean cached = true;
    String cachedProfileText = Logger.getString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + simOperator);
    if (cachedProfileText != null && (cachedProfileText == null || cachedProfileText.length() != 0)) {
      digpLoaded = true;
    } else {
      cached = false;
    }
    return cached;
  }

  /**
   * Raw cached profile text for this operator, which Logger.parseProfile turns into a profile for
   * the cached id and language checks.
   */
  public static String getCachedProfileText()
  {
    return Logger.getString("PREFERENCES_CACHED_PROFILE" + simOperator);
  }

  public static String getCachedDigpProfileText()
  {
    return Logger.getString("PREFERENCES_CACHED_DIGP_PROFILE_FOR_PROMO_BUILD" + simOperator);
  }

  /**
   * Joins five app properties with ':' in a fixed order: product id, GGI, version, platform, shop.
   * A missing property appears as the text "null", as Java string concatenation gives.
   */
  public static String buildProductInfo()
  {
    String productId = javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "GAME-PRODUCT-ID") + ":";
    String productInfo = productId + javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "GAME-GGI") + ":";
    productInfo = productInfo + javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "MIDlet-Version") + ":";
    productInfo = productInfo + javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "GAME-PLATFORM") + ":";
    return productInfo + javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "GAME-SHOP");
  }

  /**
   * Checks the typed unlock code against Logger.computeUnlockCode of the stored unique code. A
   * match marks the game unlocked, shows the unlocked layout and tracks the unlock; a mismatch
   * shows the wrong-code screen (new UI) or an inline error with a try-again label.
   */
  static void checkInputCode(AppState model)
  {
    String code = ((EditText) Start.instance.findViewById(R.id.editText_input_code)).getText().toString();
    inputCodeText = code;
    if (Logger.computeUnlockCode(Logger.getString("PREFERENCES_UNIQUE_CODE")).equals(inputCodeText))
    {
      inputCodeText = "";
      Logger.putValue("PREFERENCES_GAME_UNLOCKED", Boolean.valueOf(true));
      model.setLayout(R.layout.layout_unlocked);
      try
      {
        // After an SMS purchase with silent billing and the network flag on, the inbox is scanned
        // until Start.validateUnlockCode accepts a message. Any failure is only logged, so the
        // unlock stands.
        if (useSilentSmsBilling && Flags.networkAllowed && Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"))
        {
          Logger.debugLog("********* Read SMS from inbox 3 *********");
          Uri uri = Uri.parse("content://sms/inbox");
          Cursor cursor = Start.instance.getContentResolver().query(uri, null, null, null, null);
          while (cursor.moveToNext())
          {
            String body = cursor.getString(cursor.getColumnIndex("body"));
            Logger.debugLog(" SMS content :" + body);
            if (Start.validateUnlockCode(body)) {
              break;
            }
          }
        }
      }
      catch (Exception e)
      {
        Logger.debugLog("********* Read SMS from inbox : Exception: 3 " + e);
      }
      TrackingEvents.trackUnlock();
    }
    else if (useNewTnbUi)
    {
      model.setLayout(R.layout.layout_input_wrong_code);
    }
    else
    {
      TextView messageView = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
      messageView.setText(R.string.MAINTEXT_UNLOCK_FAILED);
      messageView.setVisibility(View.VISIBLE);
      ((Button) Start.instance.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
    }
  }

  /**
   * A missing SIM country ISO shows the failed-send screen unless debug mode is on. Otherwise the
   * send is retried with Start.isSmsRetry set.
   */
  static void trySendSms(AppState model)
  {
    if (((TelephonyManager) Start.instance.getSystemService("phone")).getSimCountryIso().equals("") && !Flags.debugMode)
    {
      model.setLayout(R.layout.layout_sms_sent_failed);
    }
    else
    {
      Start.isSmsRetry = true;
      Start.instance.buildSmsMessage();
    }
  }

  /**
   * Decides the first purchase step and caches it in currentAction: 0 opens the WAP store, 1 picks
   * a country, 2 opens the buy menu on a detected country, 3 picks a carrier, and 4 opens the buy
   * menu on a chosen profile. Several branches also make a profile current and set
   * selectedLanguage, so calling it has side effects on the manager.
   */
  public static int getAction()
  {
    int action = 0;
    if (currentAction != -1)
    {
      action = currentAction;
    }
    else
    {
      if (countriesAvailable == null)
      {
        countriesAvailable = buildCountryList();
        Logger.debugLog(" countriesAvailables " + countriesAvailable.size());
      }
      // A combined MCC and MNC of "000000" always asks for a country.
      if ((MCC + MNC).equals("000000"))
      {
        currentAction = 1;
        action = 1;
      }
      else if (countryIso.equals(""))
      {
        // Without a SIM country, loaded profiles ask for a country; otherwise the store is used,
        // because action stays 0.
        Logger.debugLog(" CountryISO is null ");
        if (!profilesLoaded)
        {
          currentAction = 0;
        }
        else
        {
          currentAction = 1;
          action = 1;
        }
      }
      else
      {
        ItemKey simCountry = null;
        boolean simCountryFound;
        // When the MCC-detection resource is 1, the SIM MCC is matched against each country's
        // '|'-separated path; for example, path "123|124" matches MCC "124". Otherwise, or on no
        // match, the ISO code is compared instead.
        if (Start.instance.getResources().getInteger(R.integer.is_use_MCC_MNC_detection) == 1)
        {
          simCountryFound = false;
          for (ItemKey country : (ArrayList<ItemKey>) countriesAvailable)
          {
            Logger.debugLog(" country.getCountryCodeMCC() " + country.path);
            if (country.path != null)
            {
              String[] mccCodes = country.path.split("\\|");
              for (int i = 0; i < mccCodes.length; i++)
              {
                if (mccCodes[i].equalsIgnoreCase(MCC))
                {
                  Logger.debugLog(" country.getCountryName() " + country.label);
                  simCountryFound = true;
                  break;
                }
              }
              if (simCountryFound)
              {
                simCountry = country;
                break;
              }
            }
          }
        }
        else
        {
          simCountryFound = false;
        }
        if (!simCountryFound)
        {
          for (ItemKey country : (ArrayList<ItemKey>) countriesAvailable)
          {
            Logger.debugLog(" country.getCountryCodeISO2() " + country.code);
            if (country.code != null && country.code.equalsIgnoreCase(countryIso))
            {
              simCountry = country;
              simCountryFound = true;
              break;
            }
          }
        }
        // No matching country and no loaded or cached profiles leads to the store.
        if (!simCountryFound && !profilesLoaded && !hasCachedProfile())
        {
          Logger.debugLog(" false == simCountryIsInProfiles ");
          currentAction = 0;
        }
        else if (profileManager.getProfilesList2().size() == 1)
        {
          // A single profile is used directly. A WAP profile outside igp goes to the store, and a
          // carrier with the fixed prefix goes to the store under igp.
          SmsProfile onlyProfile = (SmsProfile) profileManager.getProfilesList2().get(0);
          if (isWapProfile(onlyProfile) && !SMS.igpActive)
          {
            Logger.debugLog(" checkWapProfile(theOne) ");
            currentAction = 0;
          }
          else
          {
            Logger.debugLog(" setCurrentProfile getAction() 1 ");
            profileManager.setCurrentProfile2(onlyProfile);
            selectedLanguage = Logger.getString("PREFERENCES_SELECTED_LANGUAGE");
            String carrierPrefix = getProfileField(3).substring(0, 3);
            if (carrierPrefix != null && carrierPrefix.equalsIgnoreCase("SFR"))
            {
              SMS.isSFR = true;
              if (SMS.igpActive)
              {
                Logger.debugLog(" SFR sim ");
                currentAction = 0;
              }
              else
              {
                currentAction = 4;
              }
            }
            else
            {
              currentAction = 4;
            }
            // Only the buy action restores the profile language as the locale.
            if (currentAction == 4) {
              SmsLocaleManager.restoreLocale(selectedLanguage);
            }
            action = currentAction;
          }
        }
        else
        {
          // Several profiles are narrowed to the SIM country, by primary entry in normal builds or
          // by MCC query in promo builds.
          ArrayList profiles = profileManager.getProfilesList2();
          profilesOfCountry = new ArrayList<>();
          if (!useTnBPromo)
          {
            for (SmsProfile smsProfile : (ArrayList<SmsProfile>) profiles) {
              if (smsProfile.getPrimaryEntry().equals(simCountry)) {
                profilesOfCountry.add(smsProfile);
              }
            }
          }
          else
          {
            profilesOfCountry = profileManager.getPromoProfilesForCountry(MCC, SmsProfileManager.getProfileType());
            Logger.debugLog("Get Action CurrentProfile In List");
            Iterator iterator = profilesOfCountry.iterator();
            while (iterator.hasNext()) {
              Logger.debugLog("p ID =" + ((SmsProfile) iterator.next()).getProperty(0));
            }
          }
          // With auto-detection, the first profile of the country becomes current and the buy menu
          // opens with the country list available.
          if (Start.instance.getResources().getBoolean(R.integer.showMoreCountriesWhenAutoDetected) && SMS.igpState != 4
              && countriesAvailable.size() > 1 && profilesOfCountry.size() > 0)
          {
            currentAction = 2;
            Logger.debugLog(" setCurrentProfile getAction() 2 ");
            profileManager.setCurrentProfile2((SmsProfile) profilesOfCountry.get(0));
            selectedLanguage = getProfileTextField(14, 0);
            action = currentAction;
          }
          else
          {
            // Normal builds take the first profile whose carrier codes allow the SIM's MNC or MCC
            // plus MNC, and return action 4 at once, or 0 for the fixed prefix under igp.
            if (!useTnBPromo)
            {
              SmsProfile allowedProfile = null;
              for (SmsProfile smsProfile : (ArrayList<SmsProfile>) profilesOfCountry)
              {
                if (isCarrierAllowed(smsProfile.getProperty(3)))
                {
                  allowedProfile = smsProfile;
                  break;
                }
              }
              if (allowedProfile != null)
              {
                Logger.debugLog(" setCurrentProfile getAction() 3 ");
                profileManager.setCurrentProfile2(allowedProfile);
                selectedLanguage = getProfileTextField(14, 0);
                String carrierPrefix = getProfileField(3).substring(0, 3);
                if (carrierPrefix != null && carrierPrefix.equalsIgnoreCase("SFR"))
                {
                  SMS.isSFR = true;
                  if (SMS.igpActive)
                  {
                    Logger.debugLog(" SFR sim ");
                    currentAction = 0;
                  }
                  else
                  {
                    currentAction = 4;
                  }
                }
                else
                {
                  currentAction = 4;
                }
                return currentAction;
              }
            }
            else if (profileManager.getProfileIdForCarrier(MCC, MNC, SmsProfileManager.getProfileType()) != null)
            {
              // Promo builds ask the manager for the profile of this MCC and MNC.
              SmsProfile matchedProfile = profileManager.getProfile(profileManager.getProfileIdForCarrier(MCC, MNC, SmsProfileManager.getProfileType()));
              Logger.debugLog(" setCurrentProfile getAction() 4 ");
              if (isWapProfile(matchedProfile) && !SMS.igpActive)
              {
                Logger.debugLog(" checkWapProfile(tempProfile) ");
                currentAction = 0;
                // At this point action is still 0, so a WAP match returns the store action that
                // was just cached.
                return action;
              }
              profileManager.setCurrentProfile2(matchedProfile);
              selectedLanguage = getProfileTextField(14, 0);
              // Unlike the other prefix checks, an empty carrier string is left whole rather than
              // cut to three characters.
              String carrierPrefix = getProfileField(3);
              if (carrierPrefix != null && !carrierPrefix.equalsIgnoreCase("")) {
                carrierPrefix = carrierPrefix.substring(0, 3);
              }
              if (carrierPrefix != null && carrierPrefix.equalsIgnoreCase("SFR"))
              {
                SMS.isSFR = true;
                if (SMS.igpActive)
                {
                  Logger.debugLog(" SFR sim ");
                  currentAction = 0;
                }
                else
                {
                  currentAction = 4;
                }
              }
              else
              {
                currentAction = 4;
              }
              return currentAction;
            }
            Logger.debugLog(" getAction profilesOfTheCountry.size " + profilesOfCountry.size());
            // No allowed carrier: several profiles ask for a carrier, and a single one does so
            // only when carriers were chosen before and its carrier string is not a '*' list.
            if (profilesOfCountry.size() > 1)
            {
              currentAction = 3;
              action = 3;
            }
            else
            {
              if (profilesOfCountry.size() == 1)
              {
                String carrierName = ((SmsProfile) profilesOfCountry.get(0)).getProperty(3);
                Logger.debugLog(" getAction profileCarrier " + carrierName);
                if (carrierSelectionCount > 0 && carrierName != null && !carrierName.startsWith("*"))
                {
                  currentAction = 3;
                  return 3;
                }
              }
              else if (useTnBPromo && profilesOfCountry.size() == 0)
              {
                // A promo build with no profiles for the MCC asks for a country.
                currentAction = 1;
                return 1;
              }
              Logger.debugLog(" setCurrentProfile getAction() 5 ");
              // Otherwise the first profile of the country becomes current and the buy menu
              // follows.
              profileManager.setCurrentProfile2((SmsProfile) profilesOfCountry.get(0));
              selectedLanguage = getProfileTextField(14, 0);
              currentAction = 4;
              action = 4;
            }
          }
        }
      }
    }
    return action;
  }

  /**
   * Builds a package name from the configured main class name, placed between a fixed prefix and a
   * fixed suffix.
   */
  public static String getPackageName()
  {
    String packageName = "com.solsatra." + SMS_MAINCLASS_NAME;
    return packageName + ".Android_Unlock2D";
  }

  /**
   * Validates the age gate. Gender comes from the checkboxes (male wins when both are checked).
   * The age must be non-empty and not "0" or "00". A valid entry is tracked, stored and applied
   * through setIndiaStatus or applyTimeSetting, and then the main menu opens; otherwise the
   * wrong-age screen explains what is missing.
   */
  static void submitAgeGate(AppState model)
  {
    EditText ageField = (EditText) Start.instance.findViewById(R.id.editText_Age);
    CheckBox maleBox = (CheckBox) Start.instance.findViewById(R.id.chk_Male);
    CheckBox femaleBox = (CheckBox) Start.instance.findViewById(R.id.chk_Female);
    if (maleBox.isChecked()) {
      selectedGender = 1;
    } else if (femaleBox.isChecked()) {
      selectedGender = 2;
    } else {
      selectedGender = 0;
    }
    if (!TextUtils.isEmpty(ageField.getText()) && !ageField.getText().toString().equalsIgnoreCase("0")
        && !ageField.getText().toString().equalsIgnoreCase("00")) {
      ageInvalid = false;
    } else {
      ageInvalid = true;
    }
    if (selectedGender == 0) {
      genderSelected = false;
    } else {
      genderSelected = true;
    }
    if (!ageInvalid && genderSelected)
    {
      // The age text is parsed as an int here, so the field must hold digits only.
      int age = Integer.parseInt(ageField.getText().toString());
      ageText = "";
      maleChecked = false;
      femaleChecked = false;
      TrackingEvents.trackAgeGender(age, selectedGender);
      Logger.putValue("PREFERENCES_USER_SENT_EVENT_AGE", Boolean.valueOf(true));
      if (!indiaGameList.equalsIgnoreCase("")) {
        DeviceUtils.setIndiaStatus(age);
      } else {
        ConfigUtil.applyTimeSetting(age);
      }
      DeviceUtils.saveGender(selectedGender);
      model.setLayout(R.layout.layout_main_menu);
    }
    else
    {
      model.setLayout(R.layout.layout_wrong_age);
    }
  }

  /**
   * Fills only the first "(PRICE)" placeholder, so "(PRICE)" alone becomes the price and text
   * without it is returned unchanged.
   */
  public static CharSequence formatPrice(String text, String price)
  {
    return replaceFirst(text, "(PRICE)", price);
  }

  /**
   * Runs when the wrapper is destroyed. It resets the demo-started flag so that the next launch
   * can start a demo. It shows the demo notification unless ads-in-demo already launched the game,
   * or the current game activity is the full game, or the game is unlocked. Any failure in that
   * step is swallowed.
   */
  public static void onDestroy()
  {
    Logger.debugLog("******************** SMSModel ondestroy ********************");
    Logger.putValue("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
    try
    {
      if (!useAdsInDemoTime || useAdsInDemoTime && !gameLaunched)
      {
        if (javax.microedition.midlet.MidletActivity.current != null)
        {
          if (!javax.microedition.midlet.MidletActivity.current.getIntent().hasExtra("IS_FULL")
              && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
            javax.microedition.midlet.DemoNotification.show();
          }
        }
        else
        {
          javax.microedition.midlet.DemoNotification.show();
        }
      }
    }
    catch (Exception e) {}
    // modelCreated is cleared only while a demo is running.
    if (demoActive) {
      modelCreated = false;
    }
  }

  /**
   * Fills AppStrings.defaultText once with the WebView user agent. When creating the WebView
   * throws, BuildInfo.deviceProfile is used instead.
   */
  public static void onStart()
  {
    if (AppStrings.defaultText == null || AppStrings.defaultText.length() == 0)
    {
      try
      {
        AppStrings.defaultText = new WebView(DeviceUtils.getContext()).getSettings().getUserAgentString();
      }
      catch (Exception e)
      {
        AppStrings.defaultText = BuildInfo.deviceProfile;
      }
    }
  }

  /**
   * Text value at the given position of property 14, from the digp profile in promo igp purchases
   * and otherwise from the current profile, which must be set.
   */
  public static String getProfileTextField(int index, int position)
  {
    return useTnBPromo && SMS.igpActive ? profileManager.getDigpProfile().getPropertyValue(14, position) : profileManager.getCurrentProfile().getPropertyValue(14, position);
  }

  /**
   * Fills a text view with profile text 14 at the given position, converted to HTML. Position 4 is
   * first prefixed with a bullet and the club header, and the first "(SERVER_NUMBER)" is replaced
   * by property 12. Without a current profile, ensureCountries runs instead.
   */
  private void setHtmlText(int textViewId, int position)
  {
    if (profileManager.getCurrentProfile() == null)
    {
      ensureCountries();
    }
    else
    {
      ((TextView) Start.instance.findViewById(textViewId))
          .setText(Html.fromHtml(formatBuyText(replaceFirst((position == 4
          ? "^(BULLET)" + Start.instance.getString(R.string.MAINTEXT_TYC_GLCLUB_HEADER) : "") + profileManager.getCurrentProfile().getPropertyValue(14, position),
          "(SERVER_NUMBER)", profileManager.getCurrentProfile().getProperty(12)))));
    }
  }

  /**
   * Checks whether the SIM's MNC, or MCC plus MNC, is listed in one carrier string. It returns
   * false when the string or MNC is empty.
   */
  private static boolean isCarrierMatch(String carrierName)
  {
    boolean isCarrierFound = false;
    if (carrierName != null && carrierName.length() > 0 && MNC != null && MNC.length() > 0)
    {
      // Codes are listed either as MNCs in '<...>' or as MCC+MNC in '[...]'
      boolean byMccMnc = carrierName.indexOf("<") == -1;
      // Example: "Name<01|02>" with MNC "02" matches; "Name[12345]" with MCC "123" and MNC "45"
      // matches. Only the first bracketed group is read.
      String[] carriers = carrierName.substring(carrierName.indexOf(byMccMnc ? "[" : "<") + 1, carrierName.indexOf(byMccMnc ? "]" : ">")).split("\\|");
      for (int i = 0; i < carriers.length; i++)
      {
        if (carriers[i].equalsIgnoreCase(byMccMnc ? MCC + MNC : MNC)) {
          return true;
        }
      }
      return isCarrierFound;
    }
    return isCarrierFound;
  }

  /**
   * Checks whether any carrier in a '~'-separated list (with a leading '*' removed) lists the
   * SIM's MNC inside '<...>' or its MCC plus MNC inside '[...]'. A part with neither bracket ends
   * the search with false, without checking later parts.
   */
  public static boolean isCarrierAllowed(String carrierName)
  {
    boolean isCarrierAllowed = false;
    if (carrierName != null && carrierName.length() > 0 && MNC != null && MNC.length() > 0)
    {
      Logger.debugLog(" --------------- allCarriersName " + carrierName);
      String[] carrierStrings = splitCarriers(carrierName.charAt(0) == '*' ? carrierName.substring(1, carrierName.length()) : carrierName);
      nextCarrier:
      for (int i = 0; i < carrierStrings.length; i++)
      {
        String carrier = carrierStrings[i];
        if (carrier != null)
        {
          // Codes are listed either as MNCs in '<...>' or as MCC+MNC in '[...]', separated by '|'
          int index = carrier.indexOf('<');
          int bracketIndex = carrier.indexOf('[');
          String strToCheck = null;
          char endChar;
          // A '[' anywhere in the part switches the compared value to MCC plus MNC and the closing
          // character to ']'.
          if (bracketIndex == -1)
          {
            strToCheck = MNC;
            endChar = '>';
          }
          else
          {
            if (MNC != null) {
              strToCheck = MCC + MNC;
            }
            endChar = ']';
            index = bracketIndex;
          }
          if (index == -1) {
            return isCarrierAllowed;
          }
          if (index != -1 && MNC != null)
          {
            int valueStart;
            // Walks the values separated by '|' up to the closing character. For "A<01|02>~B<03>"
            // and MNC "03", part A yields "01" and "02", then no closing character is left, so it
            // moves on; part B yields "03" and returns true.
            do
            {
              valueStart = index + 1;
              index = carrier.indexOf('|', valueStart);
              if (index == -1) {
                index = carrier.indexOf(endChar, valueStart);
              }
              if (index == -1) {
                continue nextCarrier;
              }
              Logger.debugLog("strToCheck= " + strToCheck + " carrierName.substring(index, lastIndex)) "
                  + carrier.substring(valueStart, index));
            } while (!strToCheck.equals(carrier.substring(valueStart, index)));
            Logger.debugLog(" check MCCMNC = true");
            return true;
          }
        }
      }
    }
    return isCarrierAllowed;
  }

  /**
   * Splits on every '~' and keeps empty pieces, so "A~B~" gives "A", "B", "". A null input gives
   * null.
   */
  private static String[] splitCarriers(String carriersName)
  {
    String[] carriers = null;
    if (carriersName != null)
    {
      String carrierNamesLeft = new String(carriersName);
      Vector<String> carriersNames = new Vector<>();
      int index;
      do
      {
        index = carrierNamesLeft.indexOf('~');
        if (index == -1)
        {
          carriersNames.addElement(carrierNamesLeft);
        }
        else
        {
          carriersNames.addElement(carrierNamesLeft.substring(0, index));
          carrierNamesLeft = carrierNamesLeft.substring(index + 1, carrierNamesLeft.length());
        }
      } while (index != -1);
      carriers = new String[carriersNames.size()];
      carriersNames.copyInto(carriers);
    }
    return carriers;
  }

  /**
   * Same as getPriceText, except that the taxes note comes from resources localized to language,
   * and the fixed carrier prefix also gives "".
   */
  public static String getPriceTextForLanguage(String language)
  {
    Logger.debugLog("******************** getPriceText() *******************");
    SmsProfile gameProfile;
    if (useTnBPromo) {
      gameProfile = profileManager.getDigpProfile();
    } else {
      gameProfile = profileManager.getCurrentProfile();
    }
    String priceText;
    if (gameProfile == null)
    {
      Logger.debugLog("getPriceText(String language) profile is null ");
      priceText = "";
    }
    else if (isWapProfile(gameProfile))
    {
      priceText = "";
    }
    else
    {
      String carrierPrefix = gameProfile.getProperty(3).substring(0, 3);
      if (carrierPrefix != null && carrierPrefix.equalsIgnoreCase("SFR"))
      {
        priceText = "";
      }
      else
      {
        String price = gameProfile.getProperty(4);
        gameProfile.getProperty(10);
        priceText = (String) formatPrice("(PRICE)", price);
        if (gameProfile.getProperty(5).equalsIgnoreCase("1")) {
          priceText = priceText + " " + getLocalizedResources(language).getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
        }
      }
    }
    return priceText;
  }

  /**
   * Converts the profile text markup to HTML: '^' to a line break, (BULLET) to '*', and the red
   * font markers to a font tag. Callers then pass the result to Html.fromHtml.
   */
  private static String formatBuyText(String text)
  {
    StringBuffer sb = new StringBuffer(text);
    replaceAllInBuffer(sb, "^", "<BR>");
    replaceAllInBuffer(sb, "(BULLET)", "*");
    replaceAllInBuffer(sb, "(FONT_RED_BEGIN)", "<font color='#ff0000'>");
    replaceAllInBuffer(sb, "(FONT_RED_END)", "</font>");
    return sb.toString();
  }

  /**
   * One-shot form of scheduleLayout, period 0.
   */
  public final void scheduleLayoutDelayed(int layoutId, long timeOut)
  {
    scheduleLayout(layoutId, timeOut, 0L);
  }

  /**
   * Starts the wrapper flow. The current and previous layout are set to the operator splash,
   * without calling setLayout, so the later setLayout(currentLayoutId) from onResume or
   * onWindowFocusChanged starts the splash chain. An unlocked game, or a full-game build, goes
   * straight to startFullGame, the new UI launches the game at once, and igp purchases open the
   * SMS screens.
   */
  public final void startGameFlow()
  {
    currentLayoutId = R.layout.layout_operator;
    previousLayoutId = R.layout.layout_operator;
    if (!SMS.igpActive && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED"))
    {
      if (useTnBPromo)
      {
        // A PromoTime cheat is stored times 60 as the full price period, so 5 is stored as 300.
        String promoTime = Logger.getCheatValue("PromoTime");
        Logger.debugLog(" Cheat Promo Time =  " + promoTime);
        if (promoTime != null && !promoTime.equalsIgnoreCase(""))
        {
          cheatPromoTime = Integer.parseInt(promoTime);
          Logger.putValue("PREFERENCES_FULL_PRICE_PERIOD_IN_DAY", Long.valueOf(cheatPromoTime * 60L));
          Logger.putValue("PREFERENCES_CHEAT_PROMO_TIME", Boolean.valueOf(true));
        }
        if (!isPromoState) {
          ConfigUtil.initGame();
        }
      }
      // The new UI skips the wrapper screens. It starts the game activity, marked as demo while
      // the game is locked, and finishes this activity.
      if (useNewTnbUi)
      {
        Logger.debugLog("SMSModel: ***** startGame() ***** ");
        demoActive = false;
        if (localeManager == null) {
          localeManager = SmsLocaleManager.getInstance(Start.instance);
        }
        SmsLocaleManager.onPause();
        ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, SMS_GAME_ACTIVITYNAME);
        Logger.putValue("PREFERENCES_DIGP_STARTED", Boolean.valueOf(true));
        Intent startGameIntent = new Intent();
        startGameIntent.setComponent(component);
        startGameIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        Bundle extras = Start.instance.getIntent().getExtras();
        if (extras != null)
        {
          Bundle pnBundle = extras.getBundle("pn_data_bundle");
          if (pnBundle != null)
          {
            startGameIntent.putExtra("pn_data_bundle", pnBundle);
            startGameIntent.putExtra("START_FROM_PUSH", true);
          }
        }
        if (!Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
          startGameIntent.putExtra("IS_DEMO", "demo");
        }
        Start.instance.startActivity(startGameIntent);
        if (useAdsInDemoTime)
        {
          GameState.pending = false;
          GameState.lastResult = 0;
        }
        gameLaunched = true;
        Start.instance.finish();
      }
    }
    // Checked again after the new-UI launch, so an unlocked game still reaches startFullGame here.
    if (Logger.getBoolean("PREFERENCES_GAME_UNLOCKED") && !SMS.igpActive)
    {
      startFullGame();
    }
    else
    {
      if (isFullGame) {
        SMS.fullGame = true;
      }
      // Outside igp, the layout ids are set to the operator splash again, and a full game leaves
      // through startFullGame.
      if (!SMS.igpActive)
      {
        currentLayoutId = R.layout.layout_operator;
        previousLayoutId = R.layout.layout_operator;
        if (SMS.fullGame) {
          startFullGame();
        }
        useSilentSmsBilling = Flags.sendEnabled;
      }
      else if (SMS.igpActive)
      {
        showSmsLayout();
      }
    }
  }

  /**
   * Handles a new intent on the running wrapper. The background is restored once the disclaimer is
   * settled. An unlocked game outside igp shows the unlocked screen (silent variant when silent
   * billing is on), and a running full game outside igp returns to the game.
   */
  public final void onNewIntent()
  {
    Logger.debugLog(" ************************** SMSModel onNewIntent  ************************** ");
    Start.instance.getIntent().getBooleanExtra("UNLOCK_GAME", false);
    boolean isUnlocked = Logger.getBoolean("PREFERENCES_GAME_UNLOCKED");
    if (!disclaimerPending)
    {
      backgroundDrawable = DeviceUtils.getContext().getResources().getDrawable(R.drawable.background_sms);
      Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
    }
    if (isUnlocked && !SMS.igpActive)
    {
      if (useSilentSmsBilling) {
        setLayout(R.layout.layout_unlocked_silent);
      } else {
        setLayout(R.layout.layout_unlocked);
      }
    }
    if (!demoEnded && !SMS.igpActive)
    {
      if (SMS.fullGame) {
        comeBackFullGame();
      }
      useSilentSmsBilling = Flags.sendEnabled;
    }
  }

  /**
   * Only when hasConfigChanged is set, the chosen locale is reapplied and the current layout
   * rebuilt.
   */
  public final void onConfigurationChanged()
  {
    Logger.debugLog("SMSModel: ***** onConfigurationChanged ***** s_iCurrentLayoutId " + currentLayoutId);
    if (hasConfigChanged)
    {
      SmsLocaleManager.applySelectedLocale();
      setLayout(currentLayoutId);
    }
  }

  /**
   * The single screen switch. It may redirect to the game or to the buy popup, resumes the locale,
   * tracks the screen, records and persists the layout id, and runs ContentViewThread on the UI
   * thread. It then fills the chosen layout, collects its buttons in layoutButtons, and attaches
   * the shared listener to every collected button and, on SMS layouts, to the back softkey.
   */
  public final void setLayout(int layoutId)
  {
    Logger.debugLog("setLayout : " + layoutId);
    if (layoutId == -1) {
      return;
    }
    // Returning to the main menu during an igp purchase, or any layout in a full game with igp
    // state 0, goes back to the game instead.
    if (SMS.igpActive && layoutId == R.layout.layout_main_menu || SMS.fullGame && SMS.igpState == 0)
    {
      comeBackFullGame();
      return;
    }
    // Splash and loading screens keep the current locale; every other screen resumes the locale
    // when the configuration changed.
    if (layoutId != R.layout.layout_gameloftlogo && layoutId != R.layout.layout_operator && layoutId != R.layout.layout_loading
        && hasConfigChanged) {
      SmsLocaleManager.onResume();
    }
    // Entering the buy menu from anywhere except itself or the legal screen shows the confirmation
    // popup first. A single skipPopupConfirm lets one entry through and is then cleared.
    if (usePopupConfirmWhenBuy && layoutId == R.layout.layout_sms_buy_menu && currentLayoutId != R.layout.layout_sms_buy_menu && !skipPopupConfirm
        && currentLayoutId != R.layout.layout_legal && !SMS.igpActive) {
      layoutId = R.layout.layout_confirm_popup;
    }
    if (skipPopupConfirm) {
      skipPopupConfirm = false;
    }
    if (FreemiumConfig.trackingEnabled || !SMS.igpActive) {
      TrackingEvents.onScreenChanged(layoutId);
    }
    // previousLayoutId changes only between SMS flow screens, so back from help can still return
    // to the code entry after other screens.
    if (isSmsLayout(layoutId)) {
      previousLayoutId = currentLayoutId;
    }
    currentLayoutId = layoutId;
    // The sending screen and the wait-to-copy screen are never persisted, so a restart does not
    // reopen them. currentLayoutId equals layoutId at this point.
    if (layoutId != R.layout.layout_wait_to_copy && currentLayoutId != R.layout.layout_sms_sending) {
      Logger.putValue("PREFERENCES_CURRENT_LAYOUT", Integer.valueOf(currentLayoutId));
    }
    // runOnUiThread runs the task immediately when setLayout is already on the UI thread, and
    // otherwise queues it, before the per-layout setup below looks up views.
    Start.instance.runOnUiThread(new ContentViewThread(this));
    layoutButtons = new ArrayList<>();
    switch (currentLayoutId)
    {
    // Restores the age gate input saved by onPause, makes the two gender boxes uncheck each other,
    // and underlines and links the privacy, terms and license texts for the game language.
    case R.layout.layout_age_gate:
      {
        String language = currentGameLanguage;
        if (TextUtils.isEmpty(currentGameLanguage)) {
          language = SmsLocaleManager.getOriginalLocale().getLanguage();
        }
        String privacyPolicyUrl = DeviceUtils.getPrivacyUrl(language);
        String termsOfServiceUrl = DeviceUtils.getTermUrl(language);
        String licenseUrl = DeviceUtils.getLicenseUrl(language);
        CheckBox checkBoxMale = (CheckBox) Start.instance.findViewById(R.id.chk_Male);
        checkBoxMale.setChecked(maleChecked);
        CheckBox checkBoxFemale = (CheckBox) Start.instance.findViewById(R.id.chk_Female);
        checkBoxFemale.setChecked(femaleChecked);
        EditText editTextAge = (EditText) Start.instance.findViewById(R.id.editText_Age);
        editTextAge.setOnTouchListener(new TouchDismissListener(this));
        if (ageText != "") {
          editTextAge.setText(ageText);
        }
        checkBoxMale.setOnClickListener(new UncheckFemaleListener(this, checkBoxFemale));
        checkBoxFemale.setOnClickListener(new UncheckMaleListener(this, checkBoxMale));
        TextView privacyPolicyView = (TextView) Start.instance.findViewById(R.id.txt_Privacy_Policy);
        privacyPolicyView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyView.setOnClickListener(new PrivacyPolicyLinkListener(this, privacyPolicyUrl));
        TextView termView = (TextView) Start.instance.findViewById(R.id.txt_Term);
        termView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        termView.setOnClickListener(new TermsLinkListener(this, termsOfServiceUrl));
        TextView licenseView = (TextView) Start.instance.findViewById(R.id.txt_License);
        licenseView.setPaintFlags(privacyPolicyView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        licenseView.setOnClickListener(new LicenseLinkListener(this, licenseUrl));
        TextView gameListView = (TextView) Start.instance.findViewById(R.id.txt_to_play_this_game);
        if (!indiaGameList.equalsIgnoreCase("")) {
          gameListView.setText(Start.instance.getResources().getString(R.string.TO_PLAY_GAME_FOR_INDIA)
              .replace("XXXX", indiaGameList));
        }
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_accept));
        break;
      }
    // Carrier buttons are rebuilt from profilesOfCountry every time the screen is shown.
    case R.layout.layout_carrier_selection:
      fixCarrierButtons(null);
      break;
    case R.layout.layout_confirm_popup:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_popup_confirm_later));
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_popup_confirm_buy));
      break;
    case R.layout.layout_confirm_resetage:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_reset_age));
      break;
    case R.layout.layout_country_selection:
      buildCountryButtons();
      break;
    // Demo ended screen: after an SMS was sent it offers code entry, otherwise the buy button.
    // Support appears only in the special flow, where the legal text is added until an SMS is
    // sent. The blue design puts the price in the buy button.
    case R.layout.layout_demo_ended:
      {
        if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"))
        {
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_insert_code));
          hideButton(R.id.button_get_the_game);
          if (useAdsInDemoTime) {
            hideButton(R.id.button_get_the_game_ads);
          }
        }
        else
        {
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_the_game));
          hideButton(R.id.button_insert_code);
        }
        if (!isSpecialFlow)
        {
          hideButton(R.id.button_support);
        }
        else
        {
          TextView demoEndedView = (TextView) Start.instance.findViewById(R.id.textView_demo_ended);
          String demoEndedText = Start.instance.getString(R.string.MAINTEXT_DEMO_ENDED);
          demoEndedView.setText(!Logger.getBoolean("PREFERENCES_SMS_WAS_SENT") ? demoEndedText + "\n\n" + getLegalText() : demoEndedText);
          ((Button) Start.instance.findViewById(R.id.button_support))
              .setText(Start.instance.getString(R.string.MENUITEM_SUPPORT_AIRTEL));
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_support));
        }
        if (useAdsInDemoTime && !useBlueDesign)
        {
          hideButton(R.id.button_get_the_game_ads);
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_the_game));
        }
        else
        {
          hideButton(R.id.button_get_the_game_ads);
        }
        // Blue design: the buy label shown at twice the size over the price at three quarters
        // size, with promo builds adding the standard price beside the promo price unless the
        // profile is WAP.
        if (useBlueDesign)
        {
          Button buyButton = (Button) Start.instance.findViewById(R.id.button_get_the_game);
          String priceText = getPriceText();
          String buyGameMsg = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
          if (priceText != null && !priceText.equalsIgnoreCase(""))
          {
            SpannableString buttonText = new SpannableString(buyGameMsg + "\n" + priceText);
            buttonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyGameMsg.length(), 18);
            buttonText.setSpan(new RelativeSizeSpan(0.75F), buyGameMsg.length(), buttonText.length(), 18);
            buyButton.setText(buttonText);
            if (useTnBPromo)
            {
              if (profileManager.getStandardProfile() == null) {
                Logger.debugLog("s_SMSProfileManager.getStandardProfile() == null");
              }
              String buyLabel = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
              String formattedPriceStandard = (profileManager.getStandardProfile() != null ? profileManager.getStandardProfile() : profileManager.getCurrentProfile()).getProperty(4);
              String gameText = buyLabel + "\n" + formattedPriceStandard;
              String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
              Logger.debugLog(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
              if (!isWapProfile(SMS.igpActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile())) {
                setPromoPriceForTextView(buyButton, gameText, formattedPriceStandard, formattedPricePromo);
              }
            }
          }
          else
          {
            buyButton.setText(buyGameMsg);
          }
          // The pending-code button is hidden unless this is a promo state whose buy button is
          // enabled and no SMS has been sent.
          if (useTnBPromo && isPromoState)
          {
            if (!buyButton.isEnabled() || Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
              hideButton(ConfigUtil.pendingCode);
            }
          }
          else
          {
            hideButton(ConfigUtil.pendingCode);
          }
        }
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
        break;
      }
    // Second logo splash: shown once for logoDisplayTime, then loading. Without that logo it moves
    // on to loading at once, unless the configuration changed.
    case R.layout.layout_gameloftlogo:
      Logger.debugLog(" m_iSolsatra_Logo_Id " + m_iSolsatra_Logo_Id);
      if (m_iSolsatra_Logo_Id != 0)
      {
        m_iSolsatra_Logo_Id = 0;
        scheduleLayout(R.layout.layout_loading, logoDisplayTime, 0L);
        return;
      }
      if (!hasConfigChanged) {
        setLayout(R.layout.layout_loading);
      }
      return;
    // The club terms come from localized array entry 1 of "<profile id>_GLClubText".
    case R.layout.layout_glclub_more_tyc:
      {
        if (profileManager.getCurrentProfile() == null)
        {
          ensureCountries();
          break;
        }
        String text = Logger.readLocalizedArray(profileManager.getCurrentProfile().getProperty(0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
        ((TextView) Start.instance.findViewById(R.id.textView_more_tyc_glclub_text))
            .setText(Html.fromHtml(formatBuyText(text)));
        break;
      }
    case R.layout.layout_glclub_tyc:
      {
        setHtmlText(R.id.textView_tyc_glclub_text, 5);
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_full_tyc));
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_join_glclub));
        String moreTycText = "";
        try
        {
          moreTycText = Logger.readLocalizedArray(profileManager.getCurrentProfile().getProperty(0) + "_GLClubText", "iso-8859-1", "<glclub_more_legal>")[1];
        }
        catch (Exception e) {}
        // The full terms button stays only when that extra terms text exists and is not "null".
        if (moreTycText != null && !moreTycText.equals("") && !moreTycText.equals("null")) {
          break;
        }
        hideButton(R.id.button_full_tyc);
        break;
      }
    // Help screen: support text when reached from the support button or, in the special or blue
    // flows, from legal or the policy button. The policy and legal buttons appear only in those
    // flows, and legal stays only when a SIM is usable and the profile is not WAP.
    case R.layout.layout_help:
      {
        TextView textView = (TextView) Start.instance.findViewById(R.id.text_view_help);
        Logger.debugLog("text = " + textView);
        if (lastClickedId == R.id.button_support
            || (isSpecialFlow || useBlueDesign) && (previousLayoutId == R.layout.layout_legal || lastClickedId == R.id.button_policy)) {
          textView.setText(Start.instance.getString(R.string.MAINTEXT_SUPPORT));
        }
        if (!isSpecialFlow && !useBlueDesign)
        {
          hideButton(R.id.button_policy);
          hideButton(R.id.button_legal);
          break;
        }
        if (lastClickedId != R.id.button_support && lastClickedId != R.id.sk_back_button && lastClickedId != R.id.button_policy
            && previousLayoutId != R.layout.layout_legal)
        {
          hideButton(R.id.button_policy);
          hideButton(R.id.button_legal);
          break;
        }
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_policy));
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_legal));
        if (hasNoSimRestriction() && !isWapProfile(profileManager.getCurrentProfile())) {
          break;
        }
        hideButton(R.id.button_legal);
        break;
      }
    // Code entry: the new UI adds exit, help and a new code button, the last hidden while an SMS
    // purchase is less than two minutes old. Text typed before a pause is restored.
    case R.layout.layout_input_code:
      {
        if (useNewTnbUi) {
          ((TextView) Start.instance.findViewById(R.id.text_view_trials_messasge)).setText(R.string.MAINTEXT_UNLOCK_VIRTUAL_KEYPAD);
        }
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_confirm_code));
        if (useNewTnbUi)
        {
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
          if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"))
          {
            layoutButtons.add((Button) Start.instance.findViewById(R.id.button_help));
            if (unlockCodeRequested) {
              hideButton(R.id.button_get_new_unlock_code);
            } else {
              layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));
            }
          }
          else
          {
            hideButton(R.id.button_get_new_unlock_code);
            hideButton(R.id.button_help);
          }
        }
        EditText inputField = (EditText) Start.instance.findViewById(R.id.editText_input_code);
        inputField.setOnTouchListener(new PointerTouchListener(this));
        if (inputCodeText != "") {
          inputField.setText(inputCodeText);
        }
        break;
      }
    case R.layout.layout_input_wrong_code:
      {
        TextView messageArea = (TextView) Start.instance.findViewById(R.id.textView_wrong_code);
        messageArea.setText(R.string.MAINTEXT_UNLOCK_FAILED);
        messageArea.setVisibility(View.VISIBLE);
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_confirm_code));
        ((Button) Start.instance.findViewById(R.id.button_confirm_code)).setText(R.string.MENUITEM_UNLOCK_TRY_AGAIN);
        break;
      }
    case R.layout.layout_join_glclub:
      setHtmlText(R.id.textView_join_glclub_text, 4);
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_join_glclub));
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_legal_join_glclub));
      break;
    case R.layout.layout_language_selection:
      setupLanguageButtons();
      break;
    // Legal screen: profile text 14 at position 1, else the promo unlock_tnc text with price and
    // shortcode filled in, replaced by the localized T&C under the same profile type rules as
    // getLegalText.
    case R.layout.layout_legal:
      {
        Logger.debugLog(" fixLegalText ");
        if (profileManager.getCurrentProfile() == null)
        {
          ensureCountries();
          break;
        }
        TextView textView = (TextView) Start.instance.findViewById(R.id.textView_legal_text);
        String text = getProfileTextField(14, 1);
        Logger.debugLog("Get Legal buy Property " + text + " s_SMSProfileManager.isInfoInvalid(text) " + SmsProfileManager.isNullOrEmpty(text)
            + " useTnBPromo " + useTnBPromo);
        if (SmsProfileManager.isNullOrEmpty(text) && useTnBPromo)
        {
          String promoId = profileManager.getCurrentProfile().getProperty(18);
          String language = currentGameLanguage;
          if (TextUtils.isEmpty(language)) {
            language = SmsLocaleManager.getOriginalLocale().getLanguage();
          }
          text = profileManager.getProfileText(promoId, "unlock_tnc", language);
          Logger.debugLog("Get Legal in text list " + text);
          String price = profileManager.getCurrentProfile().getProperty(4);
          String shortcode = getProfileField(12);
          if (price != null && !price.equalsIgnoreCase("")) {
            text = text.replace("<formatted_price>", price);
          }
          if (shortcode != null && !shortcode.equalsIgnoreCase("")) {
            text = text.replace("<shortcode>", shortcode);
          }
        }
        if (useTnbLocalizedTnc && localizedTncLoaded)
        {
          String cachedProfileId = "";
          String cachedLanguage = "";
          String language = currentGameLanguage;
          if (TextUtils.isEmpty(language)) {
            language = SmsLocaleManager.getOriginalLocale().getLanguage();
          }
          if (Start.getProfileType().equalsIgnoreCase("2"))
          {
            SmsProfile cachedSmsProfile = Logger.parseProfile(getCachedProfileText());
            cachedProfileId = cachedSmsProfile.getProperty(0);
            cachedLanguage = cachedSmsProfile.getPropertyValue(14, 0);
          }
          if (Start.getProfileType().equalsIgnoreCase("0") && Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")
              || Start.getProfileType().equalsIgnoreCase("1") || Start.getProfileType().equalsIgnoreCase("2")
              && (!profileManager.getCurrentProfile().getProperty(0).equalsIgnoreCase(cachedProfileId)
              || profileManager.getCurrentProfile().getProperty(0).equalsIgnoreCase(cachedProfileId) && !language.equalsIgnoreCase(cachedLanguage)))
          {
            String profileId = profileManager.getCurrentProfile().getProperty(0);
            String textLanguage = currentGameLanguage;
            if (TextUtils.isEmpty(textLanguage)) {
              textLanguage = SmsLocaleManager.getOriginalLocale().getLanguage();
            }
            String tncText = profileManager.getTncText(profileId, textLanguage);
            Logger.debugLog("Get Legal in text list " + tncText);
            text = tncText.replace("<formatted_price>", profileManager.getCurrentProfile().getProperty(4));
          }
        }
        // Bulleted text is left-aligned.
        if (text.indexOf("(BULLET)") != -1) {
          textView.setGravity(Gravity.LEFT);
        }
        textView.setText(Html.fromHtml(formatBuyText(text)));
        break;
      }
    case R.layout.layout_legal_glclub:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_legal_glclub_direct_buy));
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_legal_glclub_free_game));
      break;
    // The first visit starts loading: the home layout is scheduled every 1000 ms and
    // WaitForInitTask runs on a new thread. While loading is still set, each visit also starts
    // DelayedInitTask.
    case R.layout.layout_loading:
      if (!hasConfigChanged && !loadingStarted)
      {
        profileLoading = true;
        scheduleLayout(getHomeLayout(), 1000L, 1000L);
        new Thread(new WaitForInitTask(this)).start();
      }
      if (profileLoading) {
        new Thread(new DelayedInitTask(this)).start();
      }
      break;
    // Main menu: refreshes flags, then offers code entry and help after an SMS was sent, or one of
    // the two buy buttons otherwise. It adds support and exit and builds the demo trial text.
    case R.layout.layout_main_menu:
      {
        refreshMainMenuFlags();
        if (Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"))
        {
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_insert_code));
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_help));
          ((Button) Start.instance.findViewById(R.id.button_get_the_game)).setVisibility(View.GONE);
          ((Button) Start.instance.findViewById(R.id.button_get_the_game_2)).setVisibility(View.GONE);
          if (unlockCodeRequested) {
            hideButton(R.id.button_get_new_unlock_code);
          } else {
            layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_new_unlock_code));
          }
          if (useAdsInDemoTime) {
            hideButton(R.id.button_get_the_game_ads);
          }
        }
        else
        {
          hideButton(R.id.button_insert_code);
          hideButton(R.id.button_get_new_unlock_code);
          hideButton(R.id.button_help);
          if (!useSecondBuyButton)
          {
            layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_the_game));
            hideButton(R.id.button_get_the_game_2);
          }
          else
          {
            hideButton(R.id.button_get_the_game);
            layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_the_game_2));
          }
        }
        if (useBlueDesign)
        {
          Button buyButton = (Button) Start.instance.findViewById(R.id.button_get_the_game);
          String priceText = getPriceText();
          String buyGameMsg = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
          if (priceText != null && !priceText.equalsIgnoreCase(""))
          {
            SpannableString buttonText = new SpannableString(buyGameMsg + "\n" + priceText);
            buttonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyGameMsg.length(), 18);
            buttonText.setSpan(new RelativeSizeSpan(0.75F), buyGameMsg.length(), buttonText.length(), 18);
            buyButton.setText(buttonText);
            if (useTnBPromo)
            {
              if (profileManager.getStandardProfile() == null) {
                Logger.debugLog("s_SMSProfileManager.getStandardProfile() == null");
              }
              String buyLabel = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
              String formattedPriceStandard = (profileManager.getStandardProfile() != null ? profileManager.getStandardProfile() : profileManager.getCurrentProfile()).getProperty(4);
              String gameText = buyLabel + "\n" + formattedPriceStandard;
              String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
              Logger.debugLog(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
              if (!isWapProfile(SMS.igpActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile())) {
                setPromoPriceForTextView(buyButton, gameText, formattedPriceStandard, formattedPricePromo);
              }
            }
          }
          else
          {
            buyButton.setText(buyGameMsg);
          }
          if (useTnBPromo && isPromoState)
          {
            if (!buyButton.isEnabled() || Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
              hideButton(ConfigUtil.pendingCode);
            }
          }
          else
          {
            hideButton(ConfigUtil.pendingCode);
          }
        }
        if (isSpecialFlow) {
          ((Button) Start.instance.findViewById(R.id.button_support))
              .setText(Start.instance.getString(R.string.MENUITEM_SUPPORT_AIRTEL));
        }
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_support));
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
        // Zero attempts hide the demo button and show the no-more-trials text. The demo button
        // otherwise appears only while the demo has not ended.
        int attemptRemaining = Logger.readAttempts(Logger.getInt("PREFERENCES_DEMO_ATTEMPTS", demoTrials));
        TextView trialsView = (TextView) Start.instance.findViewById(R.id.text_view_trials_messasge);
        String trialMessage;
        if (attemptRemaining == 0)
        {
          hideButton(R.id.button_play_demo);
          trialMessage = Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_NO_MORE_TRIALS);
        }
        else
        {
          if (Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END")) {
            layoutButtons.add((Button) Start.instance.findViewById(R.id.button_play_demo));
          } else {
            hideButton(R.id.button_play_demo);
          }
          String demoTimeMessage = Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TIME);
          Start.instance.getString(R.string.MAINTEXT_MINUTE);
          Start.instance.getString(R.string.MAINTEXT_SECOND);
          // Integer division, so 90500 ms shows as 90 seconds.
          long demoTimeInSeconds = Logger.toMillis(demoTime) / 1000L;
          String message = replaceFirst(demoTimeMessage, "(TIME)",
              String.valueOf(replaceFirst(Start.instance.getString(R.string.MAINTEXT_SECOND), "(SECOND)",
              String.valueOf(demoTimeInSeconds))));
          if (attemptRemaining > 0) {
            message = message + " " + replaceFirst(Start.instance.getString(R.string.MAINTEXT_MAIN_MENU_DEMO_TRIALS), "(TRIALS)",
                String.valueOf(attemptRemaining));
          }
          // Example: 90 seconds and 3 attempts put "90" into the seconds string, place that into
          // "(TIME)", append the trials text with "(TRIALS)" as "3", and then turn the first "$"
          // into "3". A negative count shows the time without a trials text.
          trialMessage = replaceFirst(message, "$", String.valueOf(attemptRemaining));
        }
        // The special flow adds the legal text below the trials text until an SMS is sent.
        if (isSpecialFlow && !Logger.getBoolean("PREFERENCES_SMS_WAS_SENT"))
        {
          String withNewLine = trialMessage + "\n";
          trialMessage = withNewLine + getLegalText();
        }
        trialsView.setText(trialMessage);
        hideButton(R.id.button_get_the_game_ads);
        showMoreCountries = false;
        break;
      }
    // Showing the recovery note is what enters recovery mode.
    case R.layout.layout_note_recovery:
      {
        recoveryMode = true;
        String noteText = Start.instance.getResources().getString(R.string.MAINTEXT_RECOVERY);
        ((TextView) Start.instance.findViewById(R.id.textView_note_recovery)).setText(Html.fromHtml(noteText));
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_note_recovery));
        break;
      }
    // Operator splash: shows the operator logo once for logoDisplayTime, then the second logo
    // layout. Without that logo it moves on at once, and skipSplash stops both steps.
    case R.layout.layout_operator:
      Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
      if (m_iOperator_Logo_Id != 0 && !DeviceUtils.skipSplash)
      {
        m_iOperator_Logo_Id = 0;
        ((ImageView) Start.instance.findViewById(R.id.operator_logo))
            .setImageResource(Start.instance.getResources().getIdentifier("operator_logo", "drawable", m_strPackageName));
        scheduleLayout(R.layout.layout_gameloftlogo, logoDisplayTime, 0L);
        return;
      }
      if (!DeviceUtils.skipSplash) {
        setLayout(R.layout.layout_gameloftlogo);
      }
      return;
    case R.layout.layout_recover_igp:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_recover_IGP));
      break;
    case R.layout.layout_recover_igp_mo:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_recover_IGP_MO));
      break;
    // Buy menu: the first button set adds buy, club, legal and exit, and promo builds relabel
    // legal with the tnc_title text. The second set adds legal and the second buy button and hides
    // exit.
    case R.layout.layout_sms_buy_menu:
      {
        if (!useSecondBuyButton)
        {
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed));
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_glclub_buy));
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_legal));
          hideButton(R.id.button_get_the_game_confirmed_2);
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
          // The igp one-click flow hides the back softkey when the action is the buy action.
          if (SMS.igpActive && Start.instance.getResources().getBoolean(R.integer.is_use_remove_one_click_flow_for_digp))
          {
            if (getAction() == 4) {
              hideButton(R.id.sk_back_button);
            }
          }
          if (useGlclub && hasCarrierCode()) {
            ((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed)).setText(R.string.MENUITEM_BUY_NOW_LATAM);
          }
          if (useTnBPromo)
          {
            if (profileManager.getStandardProfile() == null) {
              Logger.debugLog("s_SMSProfileManager.getStandardProfile() == null");
            }
            Button legalButton = (Button) Start.instance.findViewById(R.id.button_legal);
            String promoId = profileManager.getCurrentProfile().getProperty(18);
            String tncTitle;
            if (promoId != null && !promoId.equalsIgnoreCase("null") && !promoId.equalsIgnoreCase(""))
            {
              String language = currentGameLanguage;
              tncTitle = profileManager.getProfileText(promoId, "tnc_title", language);
            }
            else
            {
              tncTitle = profileManager.getCurrentProfile().getPropertyValue(14, 9);
            }
            if (tncTitle != null) {
              legalButton.setText(Html.fromHtml(tncTitle.replace("<br>", "")));
            }
          }
        }
        else
        {
          hideButton(R.id.button_get_the_game_confirmed);
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_legal));
          layoutButtons.add((Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed_2));
          hideButton(R.id.button_exit);
        }
        // The club buy button needs both useGlclub and a carrier code, and it gets a different
        // label when MCC plus MNC equals glclubMccMnc.
        if (!useGlclub || !hasCarrierCode()) {
          hideButton(R.id.button_glclub_buy);
        }
        if ((useGlclub || hasCarrierCode()) && glclubMccMnc.equals(MCC + MNC)) {
          ((Button) Start.instance.findViewById(R.id.button_glclub_buy)).setText(R.string.MENUITEM_SOLSATRA_CLUB_FREE_CHILE_CLARO);
        }
        // Blue design: the price is put in the confirm button and the separate legal button is
        // hidden.
        if (useBlueDesign)
        {
          Button buyButton = (Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed);
          SmsProfile gameProfile;
          if (useTnBPromo && SMS.igpActive) {
            gameProfile = profileManager.getDigpProfile();
          } else {
            gameProfile = profileManager.getCurrentProfile();
          }
          if (gameProfile == null)
          {
            Logger.debugLog("getPriceText() profile is null ");
          }
          else if (!isWapProfile(gameProfile))
          {
            String price = gameProfile.getProperty(4);
            gameProfile.getProperty(10);
            String priceText = (String) formatPrice("(PRICE)", price);
            if (gameProfile.getProperty(5).equalsIgnoreCase("1")) {
              priceText = priceText + " " + Start.instance.getResources().getString(R.string.MAINTEXT_BUY_FULL_VERSION_TAXES);
            }
            String buyGameMsg = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
            if (priceText != null && !priceText.equalsIgnoreCase(""))
            {
              SpannableString buttonText = new SpannableString(buyGameMsg + "\n" + priceText);
              buttonText.setSpan(new RelativeSizeSpan(2.0F), 0, buyGameMsg.length(), 18);
              buttonText.setSpan(new RelativeSizeSpan(0.75F), buyGameMsg.length(), buttonText.length(), 18);
              buyButton.setText(buttonText);
            }
            else
            {
              buyButton.setText(buyGameMsg);
            }
            hideButton(R.id.button_legal);
            if (useTnBPromo && isPromoState)
            {
              if (!buyButton.isEnabled() || Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
                hideButton(ConfigUtil.pendingCode);
              }
            }
            else
            {
              hideButton(ConfigUtil.pendingCode);
            }
          }
        }
        Logger.debugLog(" useTnBPromo " + useTnBPromo + "  isPromoState " + isPromoState);
        // Without a current profile the notice cannot be built, so country handling takes over.
        if (profileManager.getCurrentProfile() == null)
        {
          ensureCountries();
          break;
        }
        TextView costWarningView = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);
        String legalText = getLegalText();
        // Normal builds show the purchase notice. Promo builds instead show standard and promo
        // prices on the confirm button.
        if (!useTnBPromo)
        {
          costWarningView.setText(Html.fromHtml(legalText));
          break;
        }
        if (profileManager.getStandardProfile() == null) {
          Logger.debugLog("s_SMSProfileManager.getStandardProfile() == null");
        }
        Button confirmButton = (Button) Start.instance.findViewById(R.id.button_get_the_game_confirmed);
        String buyGameMsg = Start.instance.getString(R.string.MENUITEM_BUY_FULL_VERSION);
        String formattedPriceStandard = (profileManager.getStandardProfile() != null ? profileManager.getStandardProfile() : profileManager.getCurrentProfile()).getProperty(4);
        String gameText = buyGameMsg + "\n" + formattedPriceStandard;
        String formattedPricePromo = profileManager.getCurrentProfile().getProperty(4);
        Logger.debugLog(" formattedPriceStandard = " + formattedPriceStandard + "  formattedPricePromo " + formattedPricePromo);
        if (!isWapProfile(SMS.igpActive ? profileManager.getDigpProfile() : profileManager.getCurrentProfile())) {
          setPromoPriceForTextView(confirmButton, gameText, formattedPriceStandard, formattedPricePromo);
        }
        break;
      }
    // SMS confirm: the special confirm text with the price, or the promo texts in promo builds.
    // Germany and Austria get their own button background.
    case R.layout.layout_sms_confirm:
      {
        getProfileField(10);
        String formattedPrice = getProfileField(4);
        String text = (String) formatPrice(Start.instance.getResources().getString(R.string.MAINTEXT_SPECIAL_SMS_CONFIRM),
            formattedPrice);
        TextView textView = (TextView) Start.instance.findViewById(R.id.textView_cost_warning);
        textView.setText(Html.fromHtml(text));
        Button button = (Button) Start.instance.findViewById(R.id.button_buy_now_confirm);
        if (useTnBPromo)
        {
          if (profileManager.getStandardProfile() == null) {
            Logger.debugLog("s_SMSProfileManager.getStandardProfile() == null");
          }
          String promoId = profileManager.getCurrentProfile().getProperty(18);
          if (promoId != null && !promoId.equalsIgnoreCase("null") && !promoId.equalsIgnoreCase(""))
          {
            String language = currentGameLanguage;
            String buyScreenText = profileManager.getProfileText(promoId, "unlock_buy_screen", language);
            textView.setText(Html.fromHtml(buyScreenText));
            Logger.debugLog(" unlock_buy_screen = " + buyScreenText);
            String okText = profileManager.getProfileText(promoId, "ok", language);
            Logger.debugLog(" ok = " + okText);
            button.setText(okText);
          }
          else
          {
            textView.setText(Html.fromHtml(profileManager.getCurrentProfile().getPropertyValue(14, 2)));
            button.setText(profileManager.getCurrentProfile().getPropertyValue(14, 7));
          }
        }
        if (getProfileField(2).equalsIgnoreCase("Germany") || getProfileField(2).equalsIgnoreCase("Austria")) {
          button.setBackgroundResource(R.drawable.button_normal_german);
        }
        layoutButtons.add(button);
        break;
      }
    case R.layout.layout_sms_game_not_available:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
      break;
    // Sending screen: only when pendingSmsTimeout equals the wait time, a fresh countdown of
    // Start.smsWaitTimeout starts, and igp purchases also send a profile request when the network
    // and SIM are usable.
    case R.layout.layout_sms_sending:
      if (pendingSmsTimeout == Start.smsWaitTimeout)
      {
        if (SMS.igpActive)
        {
          ConnectivityManager connectivityManager = (ConnectivityManager) Start.instance.getSystemService("connectivity");
          NetworkInfo networkInfoWifi = connectivityManager.getNetworkInfo(1);
          NetworkInfo networkInfoMobile = connectivityManager.getNetworkInfo(0);
          if ((networkInfoWifi != null && networkInfoWifi.isConnected() || networkInfoMobile != null && networkInfoMobile.isAvailable() && networkInfoMobile.isConnected())
              && !isAirplaneModeOn(Start.instance.getApplicationContext()) && deviceHandler.getSimState() != 1 && deviceHandler.getSimState() != 0
              && simOperator != null && !simOperator.equalsIgnoreCase(""))
          {
            new PurchaseRequest(deviceHandler);
            Logger.debugLog("********* SMSProfileManager: loadProfiles: send profile request");
            PurchaseRequest.sendPurchaseRequest(SmsProfileManager.onlineProfileUrl, true);
            Logger.debugLog("********* SMSProfileManager: loadProfiles: Profile request sent");
          }
        }
        if (smsCountdownTimer != null) {
          smsCountdownTimer.cancel();
        }
        (smsCountdownTimer = new SmsCountdownTimer(this, Start.smsWaitTimeout, 1000L)).start();
      }
      break;
    case R.layout.layout_sms_sent_failed:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_sms_try_again));
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
      break;
    // Success screens record the buy time; onCreate treats a purchase less than 120000 ms old as
    // still waiting for a code.
    case R.layout.layout_sms_sent_sucess:
    case R.layout.layout_sms_wait_unlock:
      {
        if (useSilentSmsBilling && smsCountdownTimer != null) {
          smsCountdownTimer.cancel();
        }
        if (getProfileField(2).equalsIgnoreCase("Russian Federation"))
        {
          TextView text = (TextView) Start.instance.findViewById(R.id.text_sms_sent_success);
          Logger.debugLog("text = " + text);
          String resultString = Start.instance.getString(R.string.MAINTEXT_SMS_SUCCESS_RU);
          if (text != null) {
            text.setText(Html.fromHtml(resultString));
          }
        }
        unlockCodeRequested = true;
        Logger.putValue("PREFERENCES_BUY_TIME", Long.valueOf(System.currentTimeMillis()));
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_main_menu));
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
        break;
      }
    case R.layout.layout_sms_sent_sucess_igp:
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_main_menu_IGP));
      break;
    // Unlocked: in silent mode both the countdown and the screen timer are stopped for good.
    case R.layout.layout_unlocked:
    case R.layout.layout_unlocked_silent:
      if (useSilentSmsBilling && smsCountdownTimer != null) {
        smsCountdownTimer.cancel();
      }
      if (useSilentSmsBilling && screenTimer != null)
      {
        screenTimer.cancel();
        screenTimer = null;
      }
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_play_full_game));
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_exit));
      break;
    // The first "$" becomes the demo length in seconds followed by the seconds label.
    case R.layout.layout_will_play_demo:
      ((TextView) Start.instance.findViewById(R.id.textView_play_demo))
          .setText(Start.instance.getString(R.string.MAINTEXT_PLAY_GAME)
          .replace("$",
          String.valueOf(Logger.toMillis(demoTime) / 1000L) + Start.instance.getString(R.string.MAINTEXT_SECOND)));
      layoutButtons.add((Button) Start.instance.findViewById(R.id.button_play_demo_now));
      break;
    // Tells which age gate check failed; an invalid age takes priority over a missing gender.
    case R.layout.layout_wrong_age:
      {
        TextView wrongAgeView = (TextView) Start.instance.findViewById(R.id.txt_wrong_age);
        layoutButtons.add((Button) Start.instance.findViewById(R.id.button_wrong_age));
        if (ageInvalid)
        {
          wrongAgeView.setText(R.string.TEXT_AGE_INVALID);
          break;
        }
        if (!genderSelected) {
          wrongAgeView.setText(R.string.TEXT_SELECT_GENDER);
        }
        break;
      }
    default:
      break;
    }
    // The back softkey is wired only on SMS flow screens.
    if (isSmsLayout(layoutId))
    {
      Button backButton = (Button) Start.instance.findViewById(R.id.sk_back_button);
      if (backButton != null) {
        backButton.setOnClickListener(buttonClickListener);
      }
    }
    try
    {
      for (Button button : layoutButtons)
      {
        if (button != null)
        {
          button.setOnClickListener(buttonClickListener);
          // In the new UI every exit button gets the exit label. A failure here is only logged, so
          // the screen still shows.
          if (useNewTnbUi && button.getId() == R.id.button_exit) {
            button.setText(R.string.MENUITEM_EXIT);
          }
        }
      }
    }
    catch (Exception e)
    {
      Logger.logException(e);
    }
  }

  /**
   * Back goes to handleBackKey, which returns false. DPAD up and down are reported as not handled;
   * any other key, or no Start instance, counts as handled.
   */
  public final boolean onKeyEvent(int keyCode)
  {
    boolean handled = true;
    if (Start.instance != null)
    {
      switch (keyCode)
      {
      case KeyEvent.KEYCODE_BACK:
        handled = handleBackKey();
        break;
      case KeyEvent.KEYCODE_DPAD_UP:
      case KeyEvent.KEYCODE_DPAD_DOWN:
        handled = false;
        break;
      default:
        break;
      }
    }
    return handled;
  }

  /**
   * Starts a new profile init when forced or when none is running. A running purchase request is
   * reset and reinitInProgress set, the previous init thread is joined (blocking the caller until
   * it ends), and DeviceInitTask then runs on a new thread.
   */
  public final void reinitProfile()
  {
    String result = " Reinit Profile " + profileLoading + " SMS.igpActive " + SMS.igpActive + " is_force_reInitProfile " + forceReinitProfile;
    if (forceReinitProfile || !profileLoading)
    {
      profileLoading = true;
      forceReinitProfile = false;
      Logger.debugLog("Current mXPlayer = " + purchaseRequest);
      if (purchaseRequest != null)
      {
        if (PurchaseRequest.isInProgress())
        {
          PurchaseRequest.reset();
          reinitInProgress = true;
        }
      }
      if (reinitThread != null && reinitThread != null)
      {
        try
        {
          reinitThread.join();
        }
        catch (Exception e) {}
      }
      (reinitThread = new Thread(new DeviceInitTask(this))).start();
    }
  }

  /**
   * Ends the demo. It restores wrapper state, reopens the wrapper activity from the current game
   * activity, which must exist, and sets result 274 on this activity. It marks the demo as ended
   * in preferences and shows the demo ended screen.
   */
  public final void setDemoEnded()
  {
    useSilentSmsBilling = Flags.sendEnabled;
    SMS.igpActive = false;
    GameState.pending = false;
    TrackingEvents.pendingEventId = 159741;
    if (localeManager == null) {
      localeManager = SmsLocaleManager.getInstance(Start.instance);
    }
    SmsLocaleManager.onResume();
    Logger.debugLog("SMSModel: ***** setDemoEnded() *****");
    ComponentName component = new ComponentName(SMS_GAME_PACKAGENAME, Start.instance.getResources().getString(R.string.config_wrapper_activity));
    Intent intent = new Intent();
    intent.setComponent(component);
    intent.addFlags(537001984);
    javax.microedition.midlet.MidletActivity.current.startActivity(intent);
    Logger.debugLog(" DEMO_ENDED_ID setDemoEnded ");
    Start.instance.setResult(274);
    // Writing false here is what makes getHomeLayout return the demo ended screen from now on.
    Logger.putValue("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
    setLayout(R.layout.layout_demo_ended);
    demoEnded = true;
    demoRunning = false;
  }

  /**
   * Sets up the wrapper once per activity creation. It reads the resource flags into static fields
   * and, only if the device and network checks pass, reads the game config and SIM codes, sets the
   * demo length and trials, and restores the unique code and buy time. It then shows the demo
   * ended screen, the disclaimer, or startGameFlow.
   */
  public final void onCreate()
  {
    demoHandler = new Handler();
    Logger.debugLog("********** SMSModel: onCreate() **********");
    modelCreated = true;
    SMS.restarted = false;
    WrapperConfig.wrapperActive = true;
    Resources res = Start.instance.getResources();
    Logger.useTxtConfig = res.getBoolean(R.integer.use_txt_file_content_for_sms_configs);
    Start.useSfrFlow = res.getBoolean(R.integer.is_use_SFR_flow);
    Start.usePiracy = res.getBoolean(R.integer.is_use_piracy);
    Start.hepSupportedModel = res.getString(R.string.config_hep_supported_model);
    Start.hepSupportedManufacture = res.getString(R.string.config_hep_supported_manufacture);
    Start.checkNeededGame = res.getBoolean(R.integer.is_check_needed_game);
    Start.hepSupportedPackageName = res.getString(R.string.config_hep_supported_package_name);
    Start.hepSupportedGameName = res.getString(R.string.config_hep_supported_game_name);
    WrapperConfig.supportedPackageName = Start.hepSupportedPackageName;
    WrapperConfig.supportedGameName = Start.hepSupportedGameName;
    WrapperConfig.checkNeededGame = Start.checkNeededGame;
    Start.useDemoLatam = res.getBoolean(R.integer.is_use_demo_Latam);
    removeOneClickFlowForDigp = res.getBoolean(R.integer.is_use_remove_one_click_flow_for_digp);
    useBlueDesign = res.getBoolean(R.bool.use_blue_design);
    useAgeGate = res.getBoolean(R.bool.use_age_gate);
    indiaGameList = res.getString(R.string.list_game_for_india);
    useTnBPromo = res.getBoolean(R.integer.use_tnb_promo);
    useTnbLocalizedTnc = res.getBoolean(R.integer.use_tnb_localized_tnc);
    isFullGame = res.getBoolean(R.integer.isFullGame);
    if (res.getBoolean(R.integer.jad_content_move_to_res_raw_content_txt)) {
      javax.microedition.midlet.MidletActivity.jadInRawContent = true;
    }
    usePopupConfirmWhenBuy = res.getBoolean(R.integer.use_popup_confirm_when_buy_game);
    useIgpCodeFromFile = res.getBoolean(R.integer.use_igp_code_from_file);
    useNewTnbUi = res.getBoolean(R.bool.use_new_tnb_ui);
    useLatamNoSim = res.getBoolean(R.bool.use_latam_requirement_when_no_sim_card);
    WrapperConfig.hdidfvUpdate = hdidfvUpdate = res.getInteger(R.integer.hdidfv_update);
    showDisclaimerPopup = res.getBoolean(R.bool.use_show_popup_disclaimer_agreement);
    useEncryptedContent = res.getBoolean(R.bool.use_encrypted_content);
    if (res.getBoolean(R.integer.use_disable_demounlock_silent_billing)) {
      Flags.sendEnabled = false;
    }
    if (res.getBoolean(R.integer.remove_read_sms_permission)) {
      Flags.networkAllowed = false;
    }
    boolean unlimitedTrialTime = res.getBoolean(R.integer.is_unlimit_trial_time);
    useIgpPHD = res.getBoolean(R.integer.use_igp_PHD);
    if (res.getBoolean(R.integer.is_debug_mode)) {
      Logger.debugEnabled = true;
    }
    if (res.getBoolean(R.integer.use_glclub)) {
      useGlclub = true;
    }
    if (res.getBoolean(R.integer.use_ads_in_demotime)) {
      useAdsInDemoTime = true;
    }
    ConfigUtil.initGameFlags();
    // Piracy and needed-game checks gate everything below, so a failure leaves the SIM data and
    // flow unset.
    if (!Start.usePiracy || DeviceSupportChecker.isDeviceSupported())
    {
      if (!Start.checkNeededGame || DeviceUtils.isNetworkReady())
      {
        SMS_GAME_PACKAGENAME = res.getString(R.string.config_game_package);
        SMS_GAME_ACTIVITYNAME = res.getString(R.string.config_game_activity);
        res.getString(R.string.config_wrapper_activity);
        SMS_MAINCLASS_NAME = res.getString(R.string.config_main_class);
        // Only a locked demo build in the old UI asks for the phone state permission, and only
        // once.
        if (!demoUnlockInit && !isFullGame && !useNewTnbUi && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED"))
        {
          demoUnlockInit = true;
          ConfigUtil.requestPhoneStatePermission();
        }
        if (javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "MIDLET-FULLVERSION-URL") != null) {
          wapUrl = javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "MIDLET-FULLVERSION-URL");
        }
        if (backgroundDrawable == null) {
          backgroundDrawable = res.getDrawable(R.drawable.background_sms);
        }
        Logger.initLogging();
        Logger.initPreferences();
        // The disclaimer stays pending until the stored confirmation for this package says
        // otherwise.
        if (showDisclaimerPopup) {
          disclaimerPending = DeviceUtils.readBoolean("KEY_ENTER_CONFIRMED", true, Start.instance.getPackageName());
        }
        m_strPackageName = res.getResourcePackageName(R.drawable.wrapper_background);
        m_iOperator_Logo_Id = res.getIdentifier("operator_logo", "drawable", m_strPackageName);
        m_iSolsatra_Logo_Id = res.getIdentifier("solsatra_logo", "drawable", m_strPackageName);
        Logger.debugLog("SMSModel: ***** m_strPackageName: " + m_strPackageName);
        Logger.debugLog("SMSModel: ***** m_iOperator_Logo_Id: " + m_iOperator_Logo_Id);
        Logger.debugLog("SMSModel: ***** m_iSolsatra_Logo_Id: " + m_iSolsatra_Logo_Id);
        TelephonyManager manager = (TelephonyManager) Start.instance.getApplicationContext()
            .getSystemService("phone");
        countryIso = manager.getSimCountryIso().trim();
        if (Flags.pendingQuery != null) {
          countryIso = Flags.pendingQuery;
        }
        if ((simOperator = manager.getSimOperator()) != null && simOperator.length() >= 5)
        {
          MCC = simOperator.substring(0, 3);
          MNC = simOperator.substring(3, simOperator.length());
        }
        String cheatCode = Logger.getCheatValue("CountryCode");
        Logger.debugLog("CheatMCCMNCCode= " + cheatCode);
        if (cheatCode != null && (cheatCode == null || cheatCode.length() > 0))
        {
          MCC = cheatCode.substring(0, 3);
          MNC = cheatCode.substring(3, cheatCode.length());
          Logger.putValue("PREFERENCES_USE_CHEAT_COUNTRYCODE", cheatCode);
        }
        Logger.debugLog("SMSModel: onCreate(): Infomation of Sim card ");
        Logger.debugLog("Infomation of Sim card : SimCountryIso : " + manager.getSimCountryIso());
        Logger.debugLog("Infomation of Sim card : NetworkCountryIso : " + manager.getNetworkCountryIso());
        Logger.debugLog("Infomation of Sim card : SimOperator : " + manager.getSimOperator());
        Logger.debugLog("Infomation of Sim card : MCC : " + MCC);
        Logger.debugLog("Infomation of Sim card : MNC : " + MNC);
        Logger.debugLog("Infomation of Sim card : SimOperatorName : " + manager.getSimOperatorName());
        Logger.debugLog(" isFullGame : " + isFullGame);
        Logger.debugLog(" isUse_New_TnB_UI : " + useNewTnbUi);
        Logger.debugLog(" useTnBPromo : " + useTnBPromo);
        Logger.debugLog(" use_encrypted_content : " + useEncryptedContent);
        // Latam SIMs, or the no-SIM option without a usable SIM, read the Latam cheat demo values;
        // others read the normal ones. Cheat values replace the defaults only when non-empty.
        if (Start.useDemoLatam && (isLatamCountry() || useLatamNoSim && !hasNoSimRestriction()))
        {
          String demoTimeLatam = Logger.getCheatValue("SMSDemoTimeLatam");
          if (demoTimeLatam != null && demoTimeLatam.length() > 0) {
            demoTime = Integer.parseInt(demoTimeLatam);
          }
          String demoTrialsLatam = Logger.getCheatValue("SMSDemoTrialsLatam");
          if (demoTrialsLatam != null && demoTrialsLatam.length() > 0) {
            demoTrials = Integer.parseInt(demoTrialsLatam);
          }
          if (useLatamNoSim && !hasNoSimRestriction()) {
            Flags.noSimCardMode = true;
          }
        }
        else
        {
          String demoTimeValue = Logger.getCheatValue("SMSDemoTime");
          if (demoTimeValue != null && demoTimeValue.length() > 0) {
            demoTime = Integer.parseInt(demoTimeValue);
          }
          String demoTrialsValue = Logger.getCheatValue("SMSDemoTrials");
          if (demoTrialsValue != null && demoTrialsValue.length() > 0) {
            demoTrials = Integer.parseInt(demoTrialsValue);
          }
        }
        Logger.debugLog(" Demo Time = " + demoTime + " Trails= " + demoTrials);
        // A demo length outside 10000 to 500000 exits before clamping; for example, 5000 exits.
        if (demoTime > 500000L || demoTime < 10000L) {
          Start.instance.exitApplication();
        }
        demoTime = Logger.clampDemoTime(demoTime);
        // A trial count of -1 exits unless unlimited trial time is enabled.
        if (demoTrials == -1 && !unlimitedTrialTime) {
          Start.instance.exitApplication();
        }
        demoTrials = Logger.writeAttempts(demoTrials);
        if (useTnBPromo)
        {
          isPromoState = Logger.getBoolean("PREFERENCES_PROMO_STATE");
          Logger.debugLog(" isPromoState = " + isPromoState);
          Logger.putValue("PREFERENCES_MIDLET_NAME", javax.microedition.midlet.MidletActivity.getAppProperty(Start.instance, "MIDlet-Name"));
        }
        else
        {
          // Non-promo builds limit profiles to 17 properties.
          SmsProfile.maxProperties = 17;
        }
        // The first locale setup sets the wrapper language to the original locale when no game
        // language is chosen, except in the new UI and full-game builds.
        if (localeManager == null)
        {
          localeManager = SmsLocaleManager.getInstance(Start.instance);
          if (!useNewTnbUi && !isFullGame && (currentGameLanguage == null || currentGameLanguage != null && currentGameLanguage.equalsIgnoreCase(""))) {
            ConfigUtil.setWrapperLanguage(SmsLocaleManager.getOriginalLocale().getLanguage(), false);
          }
        }
        if (hasConfigChanged)
        {
          if (localeManager == null) {
            localeManager = SmsLocaleManager.getInstance(Start.instance);
          }
          SmsLocaleManager.restoreSavedLocale();
        }
        // A unique code is stored only when none exists yet, so it stays the same across launches
        // and checkInputCode keeps matching against the same value.
        String uniqueNumber = Logger.generateUniqueNumber();
        Logger.debugLog("SMSModel: ***** unique_number: " + uniqueNumber);
        String storedCode = Logger.getString("PREFERENCES_UNIQUE_CODE");
        if (storedCode == null || storedCode.equalsIgnoreCase("")) {
          Logger.putValue("PREFERENCES_UNIQUE_CODE", uniqueNumber);
        }
        // A purchase between 0 and 120000 ms ago counts as waiting for a code, which hides the new
        // code button. For example, 60 s ago counts and 3 minutes ago does not.
        long buyTime = Logger.getLong("PREFERENCES_BUY_TIME", 0L);
        if (buyTime > 0L && System.currentTimeMillis() - buyTime <= 120000L && System.currentTimeMillis() - buyTime > 0L) {
          unlockCodeRequested = true;
        }
        // Each creation starts with the demo not ended and not started; the demoEnded branch below
        // writes the ended flag back.
        Logger.putValue("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(true));
        Logger.putValue("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
        // A second launch of the wrapper exits.
        if (WrapperConfig.launchCount > 1)
        {
          Start.instance.exitApplication();
        }
        else
        {
          if (Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
            useSilentSmsBilling = false;
          }
          if (demoEnded)
          {
            Logger.putValue("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
            Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
            setLayout(R.layout.layout_demo_ended);
          }
          else if (showDisclaimerPopup && disclaimerPending)
          {
            Start.instance.runOnUiThread(new DisclaimerDialogRunnable(this));
          }
          else
          {
            startGameFlow();
          }
        }
      }
    }
  }

  /**
   * Saves what the current screen would lose: the typed code and the age gate input. If the
   * persisted layout is a splash, the screen timer is stopped and timerCancelledOnPause set, so
   * that onWindowFocusChanged reschedules it.
   */
  public final void onPause()
  {
    paused = true;
    if (currentLayoutId == R.layout.layout_input_code) {
      inputCodeText = ((EditText) Start.instance.findViewById(R.id.editText_input_code)).getText().toString();
    }
    if (currentLayoutId == R.layout.layout_age_gate)
    {
      EditText age = (EditText) Start.instance.findViewById(R.id.editText_Age);
      if (((CheckBox) Start.instance.findViewById(R.id.chk_Male)).isChecked()) {
        maleChecked = true;
      } else {
        maleChecked = false;
      }
      if (((CheckBox) Start.instance.findViewById(R.id.chk_Female)).isChecked()) {
        femaleChecked = true;
      } else {
        femaleChecked = false;
      }
      ageText = age.getText().toString();
    }
    int savedLayout = Logger.getInt("PREFERENCES_CURRENT_LAYOUT", 0);
    if ((savedLayout == R.layout.layout_gameloftlogo || savedLayout == R.layout.layout_operator) && screenTimer != null)
    {
      timerCancelledOnPause = true;
      screenTimer.cancel();
      screenTimer = null;
    }
  }

  /**
   * Passes the same checks as onCreate. It rebuilds the screen only if the window already has
   * focus, and records whether it did, so that onWindowFocusChanged does not repeat the work.
   */
  public final void onResume()
  {
    if (!Start.usePiracy || DeviceSupportChecker.isDeviceSupported())
    {
      if (!Start.checkNeededGame || DeviceUtils.isNetworkReady())
      {
        Logger.debugLog(" ************************** SMSModel onReume  ************************** ");
        paused = false;
        if (hasFocusOnResume = hasWindowFocus) {
          setLayout(currentLayoutId);
        }
      }
    }
  }

  /**
   * Records the focus. When focus arrives after a resume that did not lay out and the wrapper is
   * not paused, it restores the background on API 23 and above, reschedules a splash stopped by
   * onPause, reapplies the locale if the configuration changed, and rebuilds the current layout.
   */
  public final void onWindowFocusChanged(boolean hasFocus)
  {
    hasWindowFocus = hasFocus;
    Logger.debugLog("SMSModel: ***** onWindowFocusChanged ***** s_iCurrentLayoutId " + currentLayoutId + " hasFocus " + hasFocus
        + " hasFocusOnResume " + hasFocusOnResume + " s_bPaused " + paused);
    if (hasFocus && !hasFocusOnResume && !paused)
    {
      if (Build.VERSION.SDK_INT >= 23)
      {
        backgroundDrawable = DeviceUtils.getContext().getResources().getDrawable(R.drawable.background_sms);
        Start.instance.getWindow().setBackgroundDrawable(backgroundDrawable);
      }
      Logger.debugLog("useSilentSmsBilling = " + useSilentSmsBilling);
      // A stopped splash starts over: the logo ids are looked up again, the layout returns to the
      // one saved at scheduling, and the pending target is scheduled after logoDisplayTime.
      if (!SMS.igpActive && timerCancelledOnPause)
      {
        Resources res = Start.instance.getResources();
        m_iOperator_Logo_Id = res.getIdentifier("operator_logo", "drawable", m_strPackageName);
        m_iSolsatra_Logo_Id = res.getIdentifier("solsatra_logo", "drawable", m_strPackageName);
        currentLayoutId = savedLayoutId;
        scheduleLayout(nextLayoutId, logoDisplayTime, 0L);
      }
      hasFocusOnResume = hasWindowFocus;
      if (hasConfigChanged) {
        SmsLocaleManager.applySelectedLocale();
      }
      setLayout(currentLayoutId);
    }
  }

  /**
   * Opens a URL in a new task. With the browser priority option on, Logger.componentPairs is read
   * as package and component pairs and the first enabled package's component is used. The intent
   * is started from the game activity when one exists.
   */
  final void openUrl(String url)
  {
    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (Start.useOpenBrowserPriority)
    {
      // Entries are pairs of package name and component to open the URL with
      for (int i = 0; i < Logger.componentPairs.length; i += 2)
      {
        if (Start.instance.isPackageEnabled(Logger.componentPairs[i]))
        {
          intent.setComponent(ComponentName.unflattenFromString(Logger.componentPairs[i + 1]));
          break;
        }
      }
    }
    if (javax.microedition.midlet.MidletActivity.current != null) {
      javax.microedition.midlet.MidletActivity.current.startActivity(intent);
    } else {
      Start.instance.startActivity(intent);
    }
  }

  // ---- flags and hooks the front end's tasks and listeners share ----

  static volatile boolean cancelHttpRequest = false;
  static boolean isExiting = false;
  static boolean useCacheProfile = false;
  static boolean useCacheDigpProfileForPromo = false;
  /**
   * volatile fields, so a write on one thread is seen by reads on any other thread without
   * locking.
   */
  static volatile boolean screenReady = false;
  static volatile boolean isInitingProfile = false;
  static boolean profileInitStarted = false;
  static boolean busy = false;
  static boolean pending = false;
  static boolean defaultScreenPending = false;
  static boolean demoEndPending = false;
  static boolean wrongCodeEntered = false;
  static boolean isComeBackFromWrapperScreen = false;
  static boolean useWrapper = false;
  static boolean isSmsOnly = false;
  static String deviceId = "";
  static boolean trackingDisabled = false;
  static boolean forceEnglish = false;
  static boolean localizedWrapper = false;
  static boolean needsLanguageSelection = true;
  static boolean skipLocaleChanges = false;
  static boolean smsFlowStarted = false;
  static boolean useFixedLanguage = false;
  static String fixedLanguage = null;
  static String savedLanguage = null;
  static boolean verifyUnlock = false;
  static boolean smsPendingUnlock = false;
  static int turkeyProfileCount = 0;
  static int wapProfileCount = 0;
  static boolean igpEnabled = false;
  static boolean igpLocked = false;
  static boolean igpOpen = false;
  static boolean igpPending = false;
  static boolean initDone = false;
  static PriceInfo priceInfo = new PriceInfo();
  static boolean useAltPrice = false;
  boolean bBackFromPopup = false;

  /** The profile load has ended: the loading screen may go on. */
  static void afterInit()
  {
    profileLoading = false;
  }

  /** On the UI thread once the load has ended: the loading screen shows the layout it waits for. */
  static void applyPendingLayout()
  {
    // Acts only while the loading screen is showing. Cancelling the repeating task scheduled by
    // the loading case returns true while it still had runs to come, so the pending home layout is
    // shown once and later calls do nothing.
    if (currentLayoutId == R.layout.layout_loading && screenTimerTask.cancel()) {
      Start.gameActivity.setLayout(nextLayoutId);
    }
  }

  /** Forgets the chosen country and carrier before the profiles are loaded again. */
  static void resetState()
  {
    // With currentAction at -1 and the country list null, the next getAction rebuilds its decision
    // from the freshly loaded profiles.
    currentAction = -1;
    countriesAvailable = null;
    profilesOfCountry = null;
    digpProfilesOfCountry = null;
    operatorSelected = false;
  }

  static boolean isUnlockConfirmed()
  {
    return Logger.getBoolean("PREFERENCES_GAME_UNLOCKED");
  }

  /**
   * A profile counts as invalid when it is null or its id, property 0, is null or empty under
   * SmsProfileManager.isNullOrEmpty.
   */
  static boolean isInvalidProfile(SmsProfile profile)
  {
    return profile == null || SmsProfileManager.isNullOrEmpty(profile.getProperty(0));
  }
}
