/*
 * Runs the game's SMS unlock purchase flow and hosts the game's shared AppState. buildSmsMessage
 * packs profile fields, codes and a device identifier into a tagged bit string, encrypts and
 * encodes it, and launches an SMSSender activity from another package with request code 666.
 * onActivityResult reads that result to store sent flags and choose the next layout, and also
 * handles permission results (60) and the end of the demo (274). Lifecycle, key, focus and
 * configuration events are forwarded to the static gameActivity. Static fields carry state between
 * this activity, AppState, SMS and the listener classes, and instance must be set in onCreate
 * before the static helpers run.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.ResumeHelper;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.igp.IGP;
import com.solsatra.android2d.igp.IGPUtils;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.microedition.midlet.BaseActivity;

public class Start extends BaseActivity
{
    /**
     * Activity most recently seen in onCreate or onNewIntent; readSerialKey and the device-ID step
     * of buildSmsMessage read resources and context through it.
     */
    public static Start instance;
    static PurchaseRequest purchaseManager;
    static DeviceHandler deviceInfo;
    /**
     * Single AppState created lazily in onCreate and reused when the activity is recreated;
     * onDestroy clears it only when IGP is inactive and the user is not returning from the wrapper
     * screen.
     */
    public static AppState gameActivity;
    /**
     * Together with Flags.retryEnabled, forces request type "3" in buildSmsMessage even when the
     * profile supplies its own type.
     */
    public static boolean isSmsRetry = false;
    
    // Checks whether the received message contains the expected unlock code
    static boolean validateUnlockCode(final String randomCode) {
        boolean b = false;
        Logger.debugLog("***** validateUnlockCode : randomCode: " + randomCode);
        final String r = Logger.computeUnlockCode(Logger.getString("PREFERENCES_UNIQUE_CODE"));
        int indexOf = -1;
        try {
            if (randomCode != null && randomCode.length() >= r.length()) {
                indexOf = randomCode.indexOf(r, 0);
            }
            if (indexOf >= 0 && indexOf < randomCode.length()) {
                b = true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return b;
        }
        Logger.debugLog("***** validateUnlockCode : isValid: " + b);
        Logger.debugLog("***** validateUnlockCode : getStartCodeIndex: " + indexOf);
        return b;
    }
    
    public static String storedText;
    /**
     * Outgoing SMS text; buildSmsMessage resets it to empty and then fills it through
     * appendSmsContent.
     */
    private static String smsContent = "";
    /**
     * Guards against registering smsReceiver twice and tells onDestroy whether it must unregister
     * it.
     */
    public static boolean smsReceiverRegistered = false;
    public static SMSReceiver smsReceiver;
    /**
     * Milliseconds used both as AppState.pendingSmsTimeout and as the delay before the success
     * layout in silent billing.
     */
    public static int smsWaitTimeout = 30000;
    /**
     * Copied from onWindowFocusChanged; together with backKeyPending it decides whether onKeyUp
     * forwards a back key.
     */
    static boolean hasWindowFocus = false;
    static boolean backKeyPending = false;
    /**
     * Read in the permission branch of onActivityResult: while true, a denied SMS permission
     * switches to the failed layout and clears the flag.
     */
    public static boolean smsSendPending = false;
    public static boolean statusFlag = false;
    public static boolean stateFlag = false;
    public static boolean modeFlag = false;
    public static String statusText = "";
    public static String stateText = "";
    public static boolean optionFlag = false;
    public static String infoText = "";
    public static String extraText = "";
    public static boolean useOpenBrowserPriority = false;
    private static boolean isActivityActive = false;
    public static boolean isCreated = false;
    public static boolean isDigpRequest = false;
    public static boolean isSendingSms = false;
    static boolean usePiracy, useSfrFlow, checkNeededGame, useDemoLatam;
    static String hepSupportedModel = "", hepSupportedManufacture = "", hepSupportedPackageName = "", hepSupportedGameName = "";
    static boolean networkCheckEnabled = false;
    long lastTimeMs;
    boolean timerFlag;
    long timeoutMs;

    /**
     * Removes the notification posted under this fixed id; onCreate and onNewIntent both call it,
     * so opening the activity clears it.
     */
    private void cancelNotification() {
        ((NotificationManager)this.getSystemService("notification")).cancel(23426);
    }
    
    /**
     * Looks up the raw resource "serialkey" in AppState.m_strPackageName and reads available()
     * bytes in a single call, decoding them with the platform default charset. Returns null when
     * the resource id is 0 or when reading throws.
     */
    private static String readSerialKey() {
        String s = null;
        final int identifier;
        if ((identifier = Start.instance.getResources().getIdentifier("serialkey", "raw", AppState.m_strPackageName)) == 0) {
            s = null;
        }
        else {
            try {
                final InputStream openRawResource = Start.instance.getResources().openRawResource(identifier);
                final byte[] array;
                openRawResource.read(array = new byte[openRawResource.available()], 0, array.length);
                openRawResource.close();
                s = new String(array);
            }
            catch (Exception ex) {}
        }
        return s;
    }
    
    /**
     * Maps profile load state to a code: "0" for freshly loaded profiles without cache, "2"
     * whenever the cache is used (even if loading also succeeded), and "1" when nothing loaded and
     * no cache is in use. Example: loaded true and cache true gives "2".
     */
    public static String getProfileType() {
        Logger.debugLog(" getProfileType SMSModel.s_loadProfilesSuccess " + AppState.profilesLoaded + " SMSModel.isUseCacheProfile " + AppState.useCacheProfile);
        String s;
        if (AppState.profilesLoaded && !AppState.useCacheProfile) {
            s = "0";
        }
        else if (AppState.useCacheProfile) {
            s = "2";
        }
        else {
            s = "1";
        }
        return s;
    }
    
    /**
     * Null pieces are skipped, and every appended piece is followed by a space, so the finished
     * text ends with a space, e.g. "PREFIX SolsatraOrder payload ".
     */
    private static void appendSmsContent(final String str, final boolean b) {
        if (str != null) {
            Start.smsContent = Start.smsContent + str + " ";
        }
    }
    
    public Start() {
        super();
        lastTimeMs = 0L;
        timerFlag = false;
        timeoutMs = 25000L;
    }
    
    static {
        Start.instance = null;
        Start.purchaseManager = null;
        Start.deviceInfo = null;
        Start.gameActivity = null;
        Start.smsReceiver = new SMSReceiver();
    }
    
    /**
     * Returns the package's ApplicationInfo.enabled, or false when the package is not installed
     * instead of throwing.
     */
    public final boolean isPackageEnabled(final String s) {
        final PackageManager packageManager = this.getPackageManager();
        boolean enabled;
        try {
            enabled = packageManager.getApplicationInfo(s, 0).enabled;
        }
        catch (PackageManager.NameNotFoundException ex) {
            enabled = false;
        }
        return enabled;
    }
    
    /**
     * Shows the sending layout, marks a send in progress, and passes the billing URL (profile
     * field 19), IGP code, profile ID, unique code, price mode, profile type and serial key to a
     * SmsSenderThread, so the work continues off the calling thread.
     */
    public final void startSmsSending() {
        Start.gameActivity.setLayout(R.layout.layout_sms_sending);
        Start.isSendingSms = true;
        final String ac = AppState.getProfileField(19);
        final String bc = AppState.getIgpCode();
        final String ac2 = AppState.getProfileField(0);
        final String g = Logger.getString("PREFERENCES_UNIQUE_CODE");
        String s;
        if (AppState.isPromoState) {
            s = "PROMO";
        }
        else {
            s = "STANDARD";
        }
        final String profileType = getProfileType();
        final String serialKey = readSerialKey();
        Logger.debugLog(" billingUrl " + ac);
        Logger.debugLog(" igpCode " + bc);
        Logger.debugLog(" profID " + ac2);
        Logger.debugLog(" price_mode " + s);
        Logger.debugLog(" offline_profile " + profileType);
        Logger.debugLog(" downloadCode " + serialKey);
        new SmsSenderThread(this, ac, bc, ac2, g, s, profileType, serialKey).start();        
    }
    
    /**
     * Without SMS permission it only marks the permission as pending and requests it; no message
     * is built or sent on that call.
     */
    public final void buildSmsMessage() {
        if (!ConfigUtil.hasSmsPermission()) {
            WrapperConfig.smsPermissionPending = true;            
            ConfigUtil.requestSmsPermission();
        }
        else {
            // Field 11 is an optional text placed before the order keyword; field 12 is the
            // destination number, replaced by Flags.pendingUrl when that is set.
            final String ac = AppState.getProfileField(11);
            String s = AppState.getProfileField(12);
            if (Flags.pendingUrl != null) {
                s = Flags.pendingUrl;
            }
            Logger.getString("PREFERENCES_SELECTED_LANGUAGE").toUpperCase();
            final String profID = AppState.getProfileField(0);
            // Cleared so text from an earlier attempt is not carried into this message.
            Start.smsContent = "";
            // In debug mode a plain readable message containing the unlock code is sent instead of
            // the encrypted payload.
            if (Flags.debugMode) {
                appendSmsContent("Your unlock code for your game is: " + Logger.computeUnlockCode(Logger.getString("PREFERENCES_UNIQUE_CODE")) + ". Thanks for buying!", false);
            }
            else {
                String str;
                // Header bits: "100000" followed by "01" when the TnB promo applies outside IGP,
                // otherwise "00".
                if (AppState.useTnBPromo && !SMS.igpActive) {
                    str = "100000" + "01";
                }
                else {
                    str = "100000" + "00";
                }
                String key;
                // Under IGP the game code comes from SMS.gameCode, otherwise from the app's own
                // IGP code; both use the same tag.
                if (SMS.igpActive) {
                    key = str + Logger.encodeField("000000", SMS.gameCode);
                    Logger.debugLog("1 ENCRYPTION_GAMECODE =  " + SMS.gameCode);
                }
                else {
                    key = str + Logger.encodeField("000000", AppState.getIgpCode());
                    Logger.debugLog("2 ENCRYPTION_GAMECODE =  " + AppState.getIgpCode());
                }
                final String randomCode = Logger.getString("PREFERENCES_UNIQUE_CODE");
                // Fields are appended as tagged segments in a fixed order (unique code, GGI,
                // profile ID, device ID, language, request type and so on); the concatenation
                // order is the layout of the bit string, so reordering changes the payload.
                final String str2 = key + Logger.encodeField("011011", randomCode);
                final String string = str2 + Logger.encodeField("000010", AppState.getGameGgi());
                String key2 = string + Logger.encodeField("000011", profID);
                Logger.debugLog(" ENCRYPTION_PROFILEID " + profID);
                new DeviceHandler();
                final String imei = DeviceUtils.getDeviceId();
                // Because && binds tighter than ||, this reads as (IMEI present and SDK below 23)
                // or hdidfvUpdate == 0. Inside, the IMEI is used unless hdidfvUpdate is 2;
                // otherwise HDIDFV is used when hdidfvUpdate is 2 or useImei is false, and if
                // neither holds no device field is added. Example: SDK 28, IMEI present,
                // hdidfvUpdate 1 takes the outer else and sends HDIDFV; SDK 21 with the same
                // values sends the IMEI.
                if (imei != null && !imei.equalsIgnoreCase("") && Build.VERSION.SDK_INT < 23 || AppState.hdidfvUpdate == 0) {
                    if (imei != null && !imei.equalsIgnoreCase("") && AppState.hdidfvUpdate != 2) {
                        key2 = key2 + Logger.encodeField(Logger.getDeviceIdTag(imei), imei);
                        Logger.debugLog(" ENCRYPTION_IMEI " + imei);
                    }
                    else if (AppState.hdidfvUpdate == 2 || !DeviceUtils.useImei) {
                        key2 = key2 + Logger.encodeField("011001", DeviceUtils.getHdidfv(Start.instance));
                        Logger.debugLog(" ENCRYPTION_HDIDFV " + DeviceUtils.getHdidfv(Start.instance));
                    }
                }
                else {
                    key2 = key2 + Logger.encodeField("011001", DeviceUtils.getHdidfv(Start.instance));
                }
                final boolean isSmsOnly = AppState.isSmsOnly;
                String language;
                // The game language is used when it is non-null and non-empty; otherwise the
                // language of the original locale. The code "ec" is then sent as "le".
                if (AppState.currentGameLanguage != null && (AppState.currentGameLanguage == null || !AppState.currentGameLanguage.equalsIgnoreCase(""))) {
                    language = AppState.currentGameLanguage;
                }
                else {
                    language = SmsLocaleManager.getOriginalLocale().getLanguage();
                }
                if (language.equalsIgnoreCase("ec")) {
                    language = "le";
                }
                final String string3 = key2 + Logger.encodeField("000100", language);
                Logger.debugLog(" ENCRYPTION_LANGUAGE " + language);
                String requestData;
                // IGP requests always carry type "9" and set isDigpRequest. Otherwise type comes
                // from profile field 13, defaulting to "2" when field 1 contains "retail" in any
                // letter case and to "0" otherwise. The retry override runs last, so it wins over
                // both.
                if (SMS.igpActive) {
                    requestData = string3 + Logger.encodeField("000101", "9");
                    Logger.debugLog("This is a DIGP unlock request.");
                    Start.isDigpRequest = true;
                }
                else {
                    Start.isDigpRequest = false;
                    String str3 = AppState.getProfileField(13);
                    if (SmsProfileManager.isNullOrEmpty(str3)) {
                        if (AppState.getProfileField(1).toLowerCase().indexOf("retail") != -1) {
                            str3 = "2";
                        }
                        else {
                            str3 = "0";
                        }
                        Logger.debugLog("!!!SMSProfile's type is invalid!!! Forcing type to: " + str3);
                    }
                    if (Flags.retryEnabled && Start.isSmsRetry) {
                        str3 = "3";
                    }
                    Logger.debugLog(" ENCRYPTION_REQUESTTYPE " + str3);
                    requestData = string3 + Logger.encodeField("000101", str3);
                }
                // IGP requests also carry the IGP code, the page code and, when present, the DIGP
                // type.
                if (SMS.igpActive) {
                    final String key3 = requestData + Logger.encodeField("001001", AppState.getIgpCode());
                    requestData = key3 + Logger.encodeField("001010", SMS.pageCode);
                    Logger.debugLog("ENCRYPTION_SCREEN " + SMS.pageCode);
                    if (SMS.digpType != null) {
                        requestData = requestData + Logger.encodeField("011010", SMS.digpType);
                        Logger.debugLog("ENCRYPTION_DIGP_TYPE " + SMS.digpType);
                    }
                }
                // The serial key is added only when it is longer than one character; null or a
                // one-character value adds no segment.
                final String serialKey = readSerialKey();
                final String key4 = serialKey != null && serialKey.length() > 1
                        ? requestData + Logger.encodeField("000111", serialKey)
                        : requestData;
                String profileType;
                // Same "0"/"2"/"1" scheme as getProfileType, but for TnB promo under IGP it is
                // based on the DIGP profile flags.
                if (AppState.useTnBPromo && SMS.igpActive) {
                    Logger.debugLog(" getProfileType SMSModel.s_loadDIGPProfilesForPromoBuilSuccess " + AppState.digpLoaded
                            + " SMSModel.isUseCacheDIGPProfileForPromoBuild " + AppState.useCacheDigpProfileForPromo);
                    profileType = (AppState.digpLoaded && !AppState.useCacheDigpProfileForPromo)
                            ? "0" : (AppState.useCacheDigpProfileForPromo ? "2" : "1");
                }
                else {
                    profileType = getProfileType();
                }
                String binaryData = key4 + Logger.encodeField("010110", profileType);
                // The old unique code is appended only when it is non-empty.
                if (Logger.oldUniqueCode != null && Logger.oldUniqueCode.length() > 0) {
                    binaryData += Logger.encodeField("011000", Logger.oldUniqueCode);
                }
                // The promo-state bit ("1" or "0") is sent only for TnB promo outside IGP, the
                // same case that selected the "01" header.
                if (AppState.useTnBPromo && !SMS.igpActive) {
                    binaryData = binaryData + Logger.encodeField("011100", AppState.isPromoState ? "1" : "0");
                }
                Logger.debugLog("1 binaryData length= " + binaryData.length());
                // Pad the bit string to whole bytes
                if (binaryData.length() % 8 != 0) {
                    do {
                        binaryData += "0";
                    } while (binaryData.length() % 8 != 0);
                }
                Logger.debugLog("2 binaryData length= " + binaryData.length());
                // The packed bytes are encrypted with a key parsed from a hex string and then
                // turned into characters by Base64Encoder, so the payload can go in a text
                // message.
                final byte[] keyBytes = CipherUtil.hexToBytes("YOUR_SMS_ENCRYPTION_KEY_HEX");
                final byte[] encrypt = CipherUtil.encrypt(Logger.binaryToBytes(binaryData), keyBytes);
                final char[] b = new Base64Encoder().encode(encrypt);
                String key6 = "" + new String(b);
                // Final body: the optional prefix, the literal order keyword, then the encoded
                // payload, each followed by a space.
                if (!ac.equalsIgnoreCase("")) {
                    appendSmsContent(ac, false);
                }
                appendSmsContent("SolsatraOrder", false);
                appendSmsContent(key6, false);
                Logger.debugLog("3 m_strSMSContent= " + Start.smsContent);
                // The destination number is trimmed and stored under PREFERENCES_SEVER_NUMBER
                // before the sender is launched.
                s = s.trim();
                Logger.putValue("PREFERENCES_SEVER_NUMBER", s);
                Start.gameActivity.setLayout(R.layout.layout_sms_sending);
                // An explicit component in AppState.SMS_GAME_PACKAGENAME receives the number and
                // text as extras; its result returns to onActivityResult with request code 666.
                final ComponentName componentName = new ComponentName(AppState.SMS_GAME_PACKAGENAME, AppState.SMS_GAME_PACKAGENAME + ".SMSSender");
                final Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("SMS_SERVER_NUMBER", s);
                intent.putExtra("SMS_TEXT", Start.smsContent);
                startActivityForResult(intent, 666);
            }
        }
    }
    
    /**
     * Does nothing while returning from the wrapper screen. With IGP open and not already closing,
     * it only closes IGP and the app keeps running. Otherwise it stops the demo, finishes IGP,
     * midlet and this activity, destroys AppState, shows the demo notification when the game is
     * still locked, and finally starts ExitRunnable on a new thread.
     */
    public final void exitApplication() {
        if (!AppState.isComeBackFromWrapperScreen) {
            Logger.debugLog("call Exit wrapper");
            if (SMS.igpActive && !IGP.isClosing) {
                IGP.closeIgp();
            }
            else {
                AppState.demoRunning = false;
                if (Start.gameActivity != null) {
                    AppState.isExiting = true;
                }
                IGPUtils.finishActivities();
                Logger.putValue("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
                if (Start.gameActivity != null) {
                    AppState.onDestroy();
                }
                if (javax.microedition.midlet.MidletActivity.launcher != null) {
                    javax.microedition.midlet.MidletActivity.launcher.finish();
                }
                if (javax.microedition.midlet.MidletActivity.current != null) {
                    javax.microedition.midlet.MidletActivity.current.finish();
                }
                Start.instance.finish();
                try {
                    if (javax.microedition.midlet.MidletActivity.current != null) {
                        // A current midlet activity started with the IS_FULL extra suppresses the
                        // notification; exceptions here are ignored so the exit still proceeds.
                        if (!javax.microedition.midlet.MidletActivity.current.getIntent().hasExtra("IS_FULL") && !Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
                            javax.microedition.midlet.DemoNotification.show();
                        }
                    }
                    else if (!Logger.getBoolean("PREFERENCES_GAME_UNLOCKED")) {
                        javax.microedition.midlet.DemoNotification.show();
                    }
                }
                catch (Exception ex) {}
                new Thread(new ExitRunnable(this)).start();
            }
        }
    }
    
    /**
     * Ensures the locale manager exists before any branch restores or applies locales, then
     * dispatches on the request code; every code, including unknown ones, reaches super.
     */
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        Logger.debugLog("StartSMSDemo: ***** onActivityResult()  requestCode " + n + " resultCode " + n2);
        if (AppState.localeManager == null) {
            AppState.localeManager = SmsLocaleManager.getInstance(Start.instance);
        }
        switch (n) {
            case 60:
            {
                if (smsSendPending) {
                    // While a send is pending, the wrapper language is reapplied from the game
                    // language before the permission result is handled.
                    ConfigUtil.setWrapperLanguage(AppState.currentGameLanguage, false);
                }
                // For RESULT_OK only the pending send is failed, and only when permission was
                // still not granted.
                if (n2 == RESULT_OK) {
                    Logger.debugLog("Permission RESULT_OK");
                    DeviceUtils.isRequestingPermission = false;
                    if (smsSendPending && !DeviceUtils.smsPermissionGranted) {
                        Start.gameActivity.setLayout(R.layout.layout_sms_sent_failed);
                        smsSendPending = false;
                    }
                    
                } else if (n2 == RESULT_FIRST_USER) {
                    Logger.debugLog("Permission RESULT_FIRST_USER");
                    try {
                        final Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent2.setData(Uri.parse("package:" + this.getPackageName()));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                    catch (Exception e) {
                        Logger.debugLog("error when open setting app screen:");
                        
                    }
                    if (smsSendPending && !DeviceUtils.smsPermissionGranted) {
                        Start.gameActivity.setLayout(R.layout.layout_sms_sent_failed);
                        smsSendPending = false;
                    }
                    DeviceUtils.isRequestingPermission = false;
                    
                    
                } else if (n2 == RESULT_CANCELED) {
                    Logger.debugLog("Permission RESULT_CANCELED");
                    try {
                        final Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent2.setData(Uri.parse("package:" + this.getPackageName()));
                        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent2);
                    }
                    catch (Exception e) {
                        Logger.debugLog("error when open setting app screen:");  
                    }
                    this.finish();
                    System.exit(0);
                    
                    
                }
                break;
            }
            case 666: {
                // Result code 1 means sent, and debug mode forces success. A sent flag already
                // stored as true is never overwritten, so a later failure cannot clear an earlier
                // success; IGP sends use their own key.
                SmsLocaleManager.restoreSavedLocale();
                Boolean smsSent = false;
                if (n2 == 1) {
                    smsSent = true;
                }
                if (Flags.debugMode) {
                    smsSent = true;
                }
                if (SMS.igpActive) {
                    if (!Logger.getBoolean(Logger.igpSmsSentKey)) {
                        Logger.putValue(Logger.igpSmsSentKey, smsSent);
                    }
                }
                else if (!Logger.getBoolean("PREFERENCES_SMS_WAS_SENT")) {
                    Logger.putValue("PREFERENCES_SMS_WAS_SENT", smsSent);
                }
                Logger.debugLog("s_SMSModel.smsSent: " + smsSent);
                // On success the bill type (profile field 7) is saved under the IGP key or the
                // normal key.
                if (smsSent) {
                    if (SMS.igpActive) {
                        final String jy = Logger.igpBillTypeKey;
                        Logger.putValue(jy, AppState.getProfileField(7));
                    }
                    else {
                        Logger.putValue("PREFERENCES_BILL_TYPE", AppState.getProfileField(7));
                    }
                    if (SMS.igpActive) {
                        if (Start.gameActivity != null) {
                            Start.gameActivity.setLayout(R.layout.layout_sms_sent_sucess_igp);
                        }
                    }
                    else if (AppState.useSilentSmsBilling) {
                        if (AppState.pendingSmsTimeout == -1) {
                            AppState.pendingSmsTimeout = smsWaitTimeout;
                            if (Start.gameActivity != null) {
                                Start.gameActivity.setLayout(R.layout.layout_sms_sending);
                            }
                        }
                        if (!smsReceiverRegistered) {
                            final IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                            this.registerReceiver(Start.smsReceiver, intentFilter);
                            smsReceiverRegistered = true;
                        }
                        if (Start.gameActivity != null) {
                            Start.gameActivity.scheduleLayoutDelayed(R.layout.layout_sms_sent_sucess, smsWaitTimeout);
                        }
                    }
                    else if (Start.gameActivity != null) {
                        Start.gameActivity.setLayout(R.layout.layout_sms_sent_sucess);
                    }
                }
                else {
                    // Result code 3 shows the game-not-available layout; any other failure shows
                    // the generic failed layout.
                    if (n2 == 3) {
                        if (Start.gameActivity != null) {
                            Start.gameActivity.setLayout(R.layout.layout_sms_game_not_available);
                        }
                    }
                    else if (Start.gameActivity != null) {
                        Start.gameActivity.setLayout(R.layout.layout_sms_sent_failed);
                    }
                }
                break;
            }
            // Return from the demo: IGP and pending state are cleared first. Nothing more happens
            // unless the demo end flag is set.
            case 274:
                SMS.igpActive = false;
                GameState.pending = false;
                Logger.debugLog((new StringBuilder()).append("DEMO_ENDED_ID: ").append(Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END")).toString());
                if (Logger.getBoolean("PREFERENCES_DEMO_APPLICATION_END"))
                {
                    // Any result other than 111 ends the app: it shows the demo notification when
                    // the game is locked and the user is not returning from the wrapper, clears
                    // the flag, destroys AppState, finishes and exits the process.
                    if (n2 != 111)
                    {
                        if (!Logger.getBoolean("PREFERENCES_GAME_UNLOCKED"))
                            try
                            {
                                if (DeviceUtils.getContext() == null)
                                    DeviceUtils.setContext(instance);
                                if (!AppState.useWrapper || AppState.useWrapper && !AppState.isComeBackFromWrapperScreen)
                                    javax.microedition.midlet.DemoNotification.show();
                            }
                            catch (Exception exception2) { }
                        Logger.putValue("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
                        if (Start.gameActivity != null)
                            AppState.onDestroy();
                        finish();
                        System.exit(0);
                    } else
                    {
                        SmsLocaleManager.restoreSavedLocale();
                        Logger.putValue("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
                        // Result 111 keeps the app running. A stored count outside -1..200 is
                        // passed through Logger.readAttempts first, and a value of 0 or more is
                        // stored back as writeAttempts(value + 1); e.g. 2 stores writeAttempts(3),
                        // while -1 stores nothing.
                        int i1 = Logger.getInt("PREFERENCES_DEMO_ATTEMPTS", AppState.demoTrials);
                        Logger.debugLog((new StringBuilder()).append("SMSModel: ***** attemptRemaning: ").append(i1).toString());
                        if (i1 < -1 || i1 > 200)
                        {
                            i1 = Logger.readAttempts(i1);
                            Logger.debugLog((new StringBuilder()).append("SMSModel: ***** attemptRemaning: ").append(i1).toString());
                        }
                        if (i1 >= 0)
                            Logger.putValue("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(Logger.writeAttempts(i1 + 1)));
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(n, n2, intent);
    }
    
    /**
     * The configuration is applied by super first, then AppState is told to refresh.
     */
    public void onConfigurationChanged(Configuration configuration)
    {
        Logger.debugLog((new StringBuilder()).append("********** StartSMSDemo: onConfigurationChanged ********** ").append(configuration.locale.getLanguage()).toString());
        super.onConfigurationChanged(configuration);
        if (gameActivity != null) {
            gameActivity.onConfigurationChanged();
        }
    }
    
    /**
     * Sets instance and the DeviceUtils context before anything else reads them; after the calls
     * below DeviceUtils always holds this activity. Volume keys control the music stream, the
     * window goes fullscreen without layout limits, and an existing AppState is reused but still
     * receives onCreate.
     */
    public void onCreate(final Bundle bundle) {
        Logger.debugLog("********** StartSMSDemo: onCreate() ********** + Date" + DateFormat.getDateTimeInstance().format(new Date()));
        super.onCreate(bundle);
        Start.instance = this;
        
        if (DeviceUtils.getContext() == null) {
            DeviceUtils.setContext(this);
        }
        else if (!(DeviceUtils.getContext() instanceof Activity)) {
            DeviceUtils.setContext(this);
        }
        
        this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        DeviceUtils.setContext(this);
        
        Start.instance.getResources().getBoolean(R.integer.use_pausedemo_when_minimize);
        Start.useOpenBrowserPriority = Start.instance.getResources().getBoolean(R.integer.is_use_open_broweser_priority);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        if (Start.gameActivity == null) {
            Start.gameActivity = new AppState();
        }
        Start.gameActivity.onCreate();
        this.cancelNotification();
        Start.isCreated = true;
    }
    
    /**
     * Applies the selected locale first so dialog strings resolve in the chosen language. Id 0 is
     * a non-cancelable exit confirmation; 1 reports a failed SMS; 2 and 3 ask for SMS confirmation
     * with different messages but the same listeners; 4 uses other listeners; 5 is built by
     * AppState; any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        SmsLocaleManager.applySelectedLocale();
        switch (id) {
            case 0: {
                dialog = new AlertDialog.Builder(this).setMessage(R.string.MAINTEXT_CONFIRMATION_EXIT).setOnKeyListener(new ExitDialogKeyListener(this)).setCancelable(false).setOnCancelListener(new CancelListener(this)).setPositiveButton(R.string.COMMAND_YES, new ExitDialogYesListener(this)).setNegativeButton(R.string.COMMAND_NO, new DismissClickListener(this)).create();
                break;
            }
            case 1: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MAINTEXT_SMS_FAILED).setNegativeButton(R.string.COMMAND_OK, null).create();
                break;
            }
            case 2: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_CONFIRMATION_SMS).setPositiveButton(R.string.COMMAND_YES, new DeclineClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedClickListener(this)).create();
                break;
            }
            case 3: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_SMS_CONFIRM_INFO).setPositiveButton(R.string.COMMAND_YES, new DeclineClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsFailedClickListener(this)).create();
                break;
            }
            case 4: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_CONFIRMATION_SMS).setPositiveButton(R.string.COMMAND_YES, new ConfirmClickListener2(this)).setNegativeButton(R.string.COMMAND_NO, new DismissClickListener(this)).create();
                break;
            }
            case 5: {
                dialog = AppState.createBuyConfirmationDialog();
                break;
            }
        }
        return dialog;
    }
    
    
    
    /**
     * AppState is destroyed and released only when IGP is inactive and the user is not returning
     * from the wrapper; the wrapper flag is reset either way, and the SMS receiver is unregistered
     * if it was registered.
     */
    @Override
    protected void onDestroy() {
        Logger.debugLog("********** StartSMSDemo: onDestroy()**********");
        Logger.debugLog("isforceDestroy = " + false);
        Logger.debugLog("isComeBackFromWrapperScreen = " + AppState.isComeBackFromWrapperScreen);
        Logger.debugLog("isRegisterSMSReceiver = " + Start.smsReceiverRegistered);
        super.onDestroy();
        if (!SMS.igpActive && !AppState.isComeBackFromWrapperScreen) {
            if (Start.gameActivity != null) {
                AppState.onDestroy();
            }
            if (Start.gameActivity != null) {
                Start.gameActivity = null;
            }
        }
        AppState.isComeBackFromWrapperScreen = false;
        if (Start.smsReceiverRegistered) {
            this.unregisterReceiver(Start.smsReceiver);
            Start.smsReceiverRegistered = false;
        }
        Start.isActivityActive = false;
        Start.isCreated = false;
    }
    
    static void onBackKey(boolean pending) {
        backKeyPending = pending;
    }

    /**
     * Consumes every key-down and arms backKeyPending from the current focus; the actual handling
     * happens in onKeyUp.
     */
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent)
    {
        Logger.debugLog((new StringBuilder()).append("***** onKeyDown(), keyCode: ").append(keyCode).append(", event: ").append(keyEvent).toString());
        backKeyPending = hasWindowFocus;
        return true;
    }
    
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        Logger.debugLog("***** onKeyUp(), keyCode: " + keyCode + ", event: " + keyEvent);
        boolean b = false;
        if (this.getWindow() != null) {
            // A back release while focused and not yet armed only arms backKeyPending and returns
            // false. A normal press sets the flag from focus in onKeyDown, so its release is
            // forwarded instead.
            if (keyCode == KeyEvent.KEYCODE_BACK && !Start.backKeyPending && Start.hasWindowFocus) {
                Start.backKeyPending = true;
            }
            else {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_DPAD_UP:
                    // Back and up/down releases are forwarded to AppState.onKeyEvent only when
                    // they are not repeats and AppState exists; search is consumed, and every
                    // other key returns false.
                    case KeyEvent.KEYCODE_DPAD_DOWN: {
                        b = false;
                        if (keyEvent.getRepeatCount() != 0) {
                            break;
                        }
                        b = false;
                        if (Start.gameActivity != null) {
                            b = Start.gameActivity.onKeyEvent(keyCode);
                            break;
                        }
                        break;
                    }
                    case KeyEvent.KEYCODE_SEARCH: {
                        b = true;
                        break;
                    }
                    default: {
                        b = false;
                        break;
                    }
                }
            }
        }
        return b;
    }
    
    /**
     * Replaces the activity intent so later getIntent calls see the new one, refreshes instance
     * and the context, notifies AppState and clears the notification.
     */
    protected void onNewIntent(final Intent intent) {
        Logger.debugLog("********** StartSMSDemo: onNewIntent()**********");
        super.onNewIntent(intent);
        this.setIntent(intent);
        Start.instance = this;
        DeviceUtils.setContext(this);
        if (Start.gameActivity != null) {
            Start.gameActivity.onNewIntent();
        }
        this.cancelNotification();
    }
    
    protected void onPause() {
        Logger.debugLog("********** StartSMSDemo: onPause()**********");
        super.onPause();
        if (Start.gameActivity != null) {
            Start.gameActivity.onPause();
        }
    }
    
    /**
     * Drops the cached dialog for this id and gives super a newly built one, so the dialog is
     * rebuilt with the current locale.
     */
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        this.removeDialog(n);
        super.onPrepareDialog(n, onCreateDialog(n));
        
    }
    
    protected void onResume() {
        Logger.debugLog("********** StartSMSDemo: onResume()**********");
        super.onResume();
        // Re-arms backKeyPending from the focus state before AppState resumes, then notifies
        // ResumeHelper.
        Start.backKeyPending = Start.hasWindowFocus;
        if (Start.gameActivity != null) {
            Start.gameActivity.onResume();
        }
        ResumeHelper.onActivityResume(Start.instance);
    }
    
    protected void onStart() {
        Logger.debugLog("********** StartSMSDemo: onStart() **********");
        super.onStart();
        if (Start.gameActivity != null) {
            // AppState.onStart is static, but it runs only once an AppState instance exists.
            AppState.onStart();
        }
    }
    
    protected void onStop() {
        Logger.debugLog("********** StartSMSDemo: onStop()**********");
        super.onStop();
    }
    
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Stored statically before forwarding, because onKeyDown, onKeyUp and onResume read it.
        Start.hasWindowFocus = hasWindowFocus;
        Logger.debugLog("********** Start: onWindowFocusChanged()********** hasFocus : " + hasWindowFocus);
        if (Start.gameActivity != null) {
            Start.gameActivity.onWindowFocusChanged(hasWindowFocus);
        }
    }
    
}
