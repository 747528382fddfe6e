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
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.solsatra.android.wrapper.DeviceUtils;
import com.solsatra.android.wrapper.ResumeHelper;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android2d.igp.IGPUtils;

import java.io.InputStream;
import java.text.DateFormat;
import java.util.Date;

import javax.microedition.midlet.BaseActivity;

public class Start extends BaseActivity
{
    public static Start instance;
    static PurchaseRequest purchaseManager;
    static DeviceHandler deviceInfo;
    public static AppState gameActivity;
    public static boolean isSmsRetry = false;
    
    // Checks whether the received message contains the expected unlock code
    static boolean validateUnlockCode(final String randomCode) {
        boolean b = false;
        Logger.log("***** validateUnlockCode : randomCode: " + randomCode);
        final String r = Logger.toUnlockCode(Logger.getStringPref("PREFERENCES_UNIQUE_CODE"));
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
        Logger.log("***** validateUnlockCode : isValid: " + b);
        Logger.log("***** validateUnlockCode : getStartCodeIndex: " + indexOf);
        return b;
    }
    
    public static String storedText;
    private static String smsContent = "";
    public static boolean smsReceiverRegistered = false;
    public static SMSReceiver smsReceiver;
    public static int smsWaitTimeout = 30000;
    static boolean hasWindowFocus = false;
    static boolean backKeyPending = false;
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
    long lastTimeMs;
    boolean timerFlag;
    long timeoutMs;

    private void cancelNotification() {
        ((NotificationManager)this.getSystemService("notification")).cancel(23426);
    }
    
    private static String readSerialKey() {
        String s = null;
        final int identifier;
        if ((identifier = Start.instance.getResources().getIdentifier("serialkey", "raw", AppState.resourcePackage)) == 0) {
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
    
    public static String getProfileType() {
        Logger.log(" getProfileType SMSModel.s_loadProfilesSuccess " + AppState.loadProfilesSuccess + " SMSModel.isUseCacheProfile " + AppState.useCacheProfile);
        String s;
        if (AppState.loadProfilesSuccess && !AppState.useCacheProfile) {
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
    
    public final void startSmsSending() {
        Start.gameActivity.showLayout(R.layout.layout_sms_sending);
        Start.isSendingSms = true;
        final String ac = AppState.getProfileField(19);
        final String bc = AppState.getIgpCode();
        final String ac2 = AppState.getProfileField(0);
        final String g = Logger.getStringPref("PREFERENCES_UNIQUE_CODE");
        String s;
        if (AppState.isPromoPrice) {
            s = "PROMO";
        }
        else {
            s = "STANDARD";
        }
        final String profileType = getProfileType();
        final String serialKey = readSerialKey();
        Logger.log(" billingUrl " + ac);
        Logger.log(" igpCode " + bc);
        Logger.log(" profID " + ac2);
        Logger.log(" price_mode " + s);
        Logger.log(" offline_profile " + profileType);
        Logger.log(" downloadCode " + serialKey);
        new SmsSenderThread(this, ac, bc, ac2, g, s, profileType, serialKey).start();        
    }
    
    public final void buildSmsMessage() {
        if (!AppSettingsHelper.hasSmsPermission()) {
            WrapperConfig.smsPermissionPending = true;            
            AppSettingsHelper.requestSmsPermission();
        }
        else {
            final String ac = AppState.getProfileField(11);
            String s = AppState.getProfileField(12);
            if (Flags.pendingUrl != null) {
                s = Flags.pendingUrl;
            }
            Logger.getStringPref("PREFERENCES_SELECTED_LANGUAGE").toUpperCase();
            final String profID = AppState.getProfileField(0);
            Start.smsContent = "";
            if (Flags.debugMode) {
                appendSmsContent("Your unlock code for your game is: " + (Logger.getIntPref("PREFERENCES_UNIQUE_NUMBER") ^ 0xd0a4) + ". Thanks for buying!", false);
            }
            else {
                String str;
                if (AppState.isPromoBuild && !SMS.igpActive) {
                    str = "100000" + "01";
                }
                else {
                    str = "100000" + "00";
                }
                String key;
                if (SMS.igpActive) {
                    key = str + Logger.encodeField("000000", SMS.gameCode);
                    Logger.log("1 ENCRYPTION_GAMECODE =  " + SMS.gameCode);
                }
                else {
                    key = str + Logger.encodeField("000000", AppState.getIgpCode());
                    Logger.log("2 ENCRYPTION_GAMECODE =  " + AppState.getIgpCode());
                }
                final String randomCode = Logger.getStringPref("PREFERENCES_UNIQUE_CODE");
                final String str2 = key + Logger.encodeField("011011", randomCode);
                final String string = str2 + Logger.encodeField("000010", AppState.getContentId());
                String key2 = string + Logger.encodeField("000011", profID);
                Logger.log(" ENCRYPTION_PROFILEID " + profID);
                new DeviceHandler();
                final String imei = DeviceHandler.getImei();
                if (imei != null && !imei.equalsIgnoreCase("") && Build.VERSION.SDK_INT < 23 || AppState.deviceIdMode == 0) {
                    if (imei != null && !imei.equalsIgnoreCase("") && AppState.deviceIdMode != 2) {
                        key2 = key2 + Logger.encodeField(Logger.getDeviceIdTag(imei), imei);
                        Logger.log(" ENCRYPTION_IMEI " + imei);
                    }
                    else if (AppState.deviceIdMode == 2 || !DeviceUtils.useImei) {
                        key2 = key2 + Logger.encodeField("011001", DeviceUtils.getHdidfv(Start.instance));
                        Logger.log(" ENCRYPTION_HDIDFV " + DeviceUtils.getHdidfv(Start.instance));
                    }
                }
                else {
                    key2 = key2 + Logger.encodeField("011001", DeviceUtils.getHdidfv(Start.instance));
                }
                final boolean isSmsOnly = AppState.isSmsOnly;
                String language;
                if (AppState.languageCode != null && (AppState.languageCode == null || !AppState.languageCode.equalsIgnoreCase(""))) {
                    language = AppState.languageCode;
                }
                else {
                    language = SMSLocale.getOriginalLocale().getLanguage();
                }
                if (language.equalsIgnoreCase("ec")) {
                    language = "le";
                }
                final String string3 = key2 + Logger.encodeField("000100", language);
                Logger.log(" ENCRYPTION_LANGUAGE " + language);
                String requestData;
                if (SMS.igpActive) {
                    requestData = string3 + Logger.encodeField("000101", "9");
                    Logger.log("This is a DIGP unlock request.");
                    Start.isDigpRequest = true;
                }
                else {
                    Start.isDigpRequest = false;
                    String str3 = AppState.getProfileField(13);
                    if (SMSProfileManager.isInvalid(str3)) {
                        if (AppState.getProfileField(1).toLowerCase().indexOf("retail") != -1) {
                            str3 = "2";
                        }
                        else {
                            str3 = "0";
                        }
                        Logger.log("!!!SMSProfile's type is invalid!!! Forcing type to: " + str3);
                    }
                    if (AppState.retryEnabled && Start.isSmsRetry) {
                        str3 = "3";
                    }
                    Logger.log(" ENCRYPTION_REQUESTTYPE " + str3);
                    requestData = string3 + Logger.encodeField("000101", str3);
                }
                if (SMS.igpActive) {
                    final String key3 = requestData + Logger.encodeField("001001", AppState.getIgpCode());
                    requestData = key3 + Logger.encodeField("001010", SMS.pageCode);
                    Logger.log("ENCRYPTION_SCREEN " + SMS.pageCode);
                    if (SMS.digpType != null) {
                        requestData = requestData + Logger.encodeField("011010", SMS.digpType);
                        Logger.log("ENCRYPTION_DIGP_TYPE " + SMS.digpType);
                    }
                }
                final String serialKey = readSerialKey();
                final String key4 = serialKey != null && serialKey.length() > 1
                        ? requestData + Logger.encodeField("000111", serialKey)
                        : requestData;
                String profileType;
                if (AppState.isPromoBuild && SMS.igpActive) {
                    Logger.log(" getProfileType SMSModel.s_loadDIGPProfilesForPromoBuilSuccess " + AppState.loadDigpProfilesForPromoSuccess
                            + " SMSModel.isUseCacheDIGPProfileForPromoBuild " + AppState.useCacheDigpProfileForPromo);
                    profileType = (AppState.loadDigpProfilesForPromoSuccess && !AppState.useCacheDigpProfileForPromo)
                            ? "0" : (AppState.useCacheDigpProfileForPromo ? "2" : "1");
                }
                else {
                    profileType = getProfileType();
                }
                String binaryData = key4 + Logger.encodeField("010110", profileType);
                if (Logger.oldUniqueCode != null && Logger.oldUniqueCode.length() > 0) {
                    binaryData += Logger.encodeField("011000", Logger.oldUniqueCode);
                }
                if (AppState.isPromoBuild && !SMS.igpActive) {
                    binaryData = binaryData + Logger.encodeField("011100", AppState.isPromoPrice ? "1" : "0");
                }
                Logger.log("1 binaryData length= " + binaryData.length());
                // Pad the bit string to whole bytes
                if (binaryData.length() % 8 != 0) {
                    do {
                        binaryData += "0";
                    } while (binaryData.length() % 8 != 0);
                }
                Logger.log("2 binaryData length= " + binaryData.length());
                final byte[] keyBytes = CipherUtil.hexToBytes("YOUR_SMS_ENCRYPTION_KEY_HEX");
                final byte[] encrypt = CipherUtil.encrypt(Logger.binaryToBytes(binaryData), keyBytes);
                final char[] b = new Base64Encoder().encode(encrypt);
                String key6 = "" + new String(b);
                if (!ac.equalsIgnoreCase("")) {
                    appendSmsContent(ac, false);
                }
                appendSmsContent("SolsatraOrder", false);
                appendSmsContent(key6, false);
                Logger.log("3 m_strSMSContent= " + Start.smsContent);
                s = s.trim();
                Logger.savePreference("PREFERENCES_SEVER_NUMBER", s);
                Start.gameActivity.showLayout(R.layout.layout_sms_sending);
                final ComponentName componentName = new ComponentName(AppState.senderPackage, AppState.senderPackage + ".SMSSender");
                final Intent intent = new Intent();
                intent.setComponent(componentName);
                intent.putExtra("SMS_SERVER_NUMBER", s);
                intent.putExtra("SMS_TEXT", Start.smsContent);
                startActivityForResult(intent, 666);
            }
        }
    }
    
    public final void exitApplication() {
        if (!AppState.isComeBackFromWrapperScreen) {
            Logger.log("call Exit wrapper");
            if (SMS.igpActive && !AppState.isIgpClosed) {
                AppState.closeIgp();
            }
            else {
                AppState.isRunning = false;
                if (Start.gameActivity != null) {
                    AppState.isExiting = true;
                }
                IGPUtils.finishActivities();
                Logger.savePreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
                if (Start.gameActivity != null) {
                    AppState.onDestroy();
                }
                if (javax.microedition.midlet.c.Fx != null) {
                    javax.microedition.midlet.c.Fx.finish();
                }
                if (javax.microedition.midlet.c.Fw != null) {
                    javax.microedition.midlet.c.Fw.finish();
                }
                Start.instance.finish();
                try {
                    if (javax.microedition.midlet.c.Fw != null) {
                        if (!javax.microedition.midlet.c.Fw.getIntent().hasExtra("IS_FULL") && !Logger.readBooleanPref("PREFERENCES_GAME_UNLOCKED")) {
                            javax.microedition.d.a.hk();
                        }
                    }
                    else if (!Logger.readBooleanPref("PREFERENCES_GAME_UNLOCKED")) {
                        javax.microedition.d.a.hk();
                    }
                }
                catch (Exception ex) {}
                System.runFinalizersOnExit(true);
                new Thread(new ExitRunnable(this)).start();
            }
        }
    }
    
    @Override
    public void onActivityResult(final int n, final int n2, final Intent intent) {
        Logger.log("StartSMSDemo: ***** onActivityResult()  requestCode " + n + " resultCode " + n2);
        if (AppState.smsLocale == null) {
            AppState.smsLocale = SMSLocale.getInstance(Start.instance);
        }
        switch (n) {
            case 60:
            {
                if (smsSendPending) {
                    AppSettingsHelper.setWrapperLanguage(AppState.languageCode, false);
                }
                if (n2 == RESULT_OK) {
                    Logger.log("Permission RESULT_OK");
                    DeviceUtils.isRequestingPermission = false;
                    if (smsSendPending && !DeviceUtils.isPermissionGranted) {
                        Start.gameActivity.showLayout(R.layout.layout_sms_sent_failed);
                        smsSendPending = false;
                    }
                    
                } else if (n2 == RESULT_FIRST_USER) {
                    Logger.log("Permission RESULT_FIRST_USER");
                    try {
                        final Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent2.setData(Uri.parse("package:" + this.getPackageName()));
                        intent2.setFlags(268435456);
                        startActivity(intent2);
                    }
                    catch (Exception e) {
                        Logger.log("error when open setting app screen:");
                        
                    }
                    if (smsSendPending && !DeviceUtils.isPermissionGranted) {
                        Start.gameActivity.showLayout(R.layout.layout_sms_sent_failed);
                        smsSendPending = false;
                    }
                    DeviceUtils.isRequestingPermission = false;
                    
                    
                } else if (n2 == RESULT_CANCELED) {
                    Logger.log("Permission RESULT_CANCELED");
                    try {
                        final Intent intent2 = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent2.setData(Uri.parse("package:" + this.getPackageName()));
                        intent2.setFlags(268435456);
                        startActivity(intent2);
                    }
                    catch (Exception e) {
                        Logger.log("error when open setting app screen:");  
                    }
                    this.finish();
                    System.exit(0);
                    
                    
                }
                break;
            }
            case 666: {
                SMSLocale.restoreSavedLocale();
                Boolean smsSent = false;
                if (n2 == 1) {
                    smsSent = true;
                }
                if (Flags.debugMode) {
                    smsSent = true;
                }
                if (SMS.igpActive) {
                    if (!Logger.getBooleanPref(Logger.igpSmsSentKey)) {
                        Logger.savePreference(Logger.igpSmsSentKey, smsSent);
                    }
                }
                else if (!Logger.getBooleanPref("PREFERENCES_SMS_WAS_SENT")) {
                    Logger.savePreference("PREFERENCES_SMS_WAS_SENT", smsSent);
                }
                Logger.log("s_SMSModel.smsSent: " + smsSent);
                if (smsSent) {
                    if (SMS.igpActive) {
                        final String jy = Logger.igpBillTypeKey;
                        Logger.savePreference(jy, AppState.getProfileField(7));
                    }
                    else {
                        Logger.savePreference("PREFERENCES_BILL_TYPE", AppState.getProfileField(7));
                    }
                    if (SMS.igpActive) {
                        if (Start.gameActivity != null) {
                            Start.gameActivity.showLayout(R.layout.layout_sms_sent_sucess_igp);
                        }
                    }
                    else if (AppState.waitForSmsReply) {
                        if (AppState.smsWaitTime == -1) {
                            AppState.smsWaitTime = smsWaitTimeout;
                            if (Start.gameActivity != null) {
                                Start.gameActivity.showLayout(R.layout.layout_sms_sending);
                            }
                        }
                        if (!smsReceiverRegistered) {
                            final IntentFilter intentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
                            this.registerReceiver(Start.smsReceiver, intentFilter);
                            smsReceiverRegistered = true;
                        }
                        if (Start.gameActivity != null) {
                            Start.gameActivity.showLayoutWithTimeout(R.layout.layout_sms_sent_sucess, smsWaitTimeout);
                        }
                    }
                    else if (Start.gameActivity != null) {
                        Start.gameActivity.showLayout(R.layout.layout_sms_sent_sucess);
                    }
                }
                else {
                    if (n2 == 3) {
                        if (Start.gameActivity != null) {
                            Start.gameActivity.showLayout(R.layout.layout_sms_game_not_available);
                        }
                    }
                    else if (Start.gameActivity != null) {
                        Start.gameActivity.showLayout(R.layout.layout_sms_sent_failed);
                    }
                }
                break;
            }
            case 274:
                SMS.igpActive = false;
                GameState.pending = false;
                Logger.log((new StringBuilder()).append("DEMO_ENDED_ID: ").append(Logger.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END")).toString());
                if (Logger.getBooleanPref("PREFERENCES_DEMO_APPLICATION_END"))
                {
                    if (n2 != 111)
                    {
                        if (!Logger.readBooleanPref("PREFERENCES_GAME_UNLOCKED"))
                            try
                            {
                                if (DeviceUtils.getContext() == null)
                                    DeviceUtils.setContext(instance);
                                if (!AppState.useWrapper || AppState.useWrapper && !AppState.isComeBackFromWrapperScreen)
                                    javax.microedition.d.a.hk();
                            }
                            catch (Exception exception2) { }
                        Logger.savePreference("PREFERENCES_DEMO_APPLICATION_END", Boolean.valueOf(false));
                        if (Start.gameActivity != null)
                            AppState.onDestroy();
                        finish();
                        System.exit(0);
                    } else
                    {
                        SMSLocale.restoreSavedLocale();
                        Logger.savePreference("PREFERENCES_DEMO_STARTED", Boolean.valueOf(false));
                        int i1 = Logger.getIntPrefOrDefault("PREFERENCES_DEMO_ATTEMPTS", AppState.defaultDemoAttempts);
                        Logger.log((new StringBuilder()).append("SMSModel: ***** attemptRemaning: ").append(i1).toString());
                        if (i1 < -1 || i1 > 200)
                        {
                            i1 = Logger.decodeAttempts(i1);
                            Logger.log((new StringBuilder()).append("SMSModel: ***** attemptRemaning: ").append(i1).toString());
                        }
                        if (i1 >= 0)
                            Logger.savePreference("PREFERENCES_DEMO_ATTEMPTS", Integer.valueOf(Logger.encodeAttempts(i1 + 1)));
                    }
                }
                break;
            default:
                break;
        }
        super.onActivityResult(n, n2, intent);
    }
    
    public void onConfigurationChanged(Configuration configuration)
    {
        Logger.log((new StringBuilder()).append("********** StartSMSDemo: onConfigurationChanged ********** ").append(configuration.locale.getLanguage()).toString());
        super.onConfigurationChanged(configuration);
        if (gameActivity != null) {
            gameActivity.refreshLayout();
        }
    }
    
    public void onCreate(final Bundle bundle) {
        Logger.log("********** StartSMSDemo: onCreate() ********** + Date" + DateFormat.getDateTimeInstance().format(new Date()));
        super.onCreate(bundle);
        Start.instance = this;
        
        if (DeviceUtils.getContext() == null) {
            DeviceUtils.setContext(this);
        }
        else if (!(DeviceUtils.getContext() instanceof Activity)) {
            DeviceUtils.setContext(this);
        }
        
        this.setVolumeControlStream(3);
        Logger.setContext(this);
        
        Start.instance.getResources().getBoolean(R.integer.use_pausedemo_when_minimize);
        Start.useOpenBrowserPriority = Start.instance.getResources().getBoolean(R.integer.is_use_open_broweser_priority);
        this.getWindow().setFlags(1536, 1536);
        
        if (Start.gameActivity == null) {
            Start.gameActivity = new AppState();
        }
        Start.gameActivity.onCreate();
        this.cancelNotification();
        Start.isCreated = true;
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        SMSLocale.applyLocale();
        switch (id) {
            case 0: {
                dialog = new AlertDialog.Builder(this).setMessage(R.string.MAINTEXT_CONFIRMATION_EXIT).setOnKeyListener(new BackKeyListener2(this)).setCancelable(false).setOnCancelListener(new CancelListener(this)).setPositiveButton(R.string.COMMAND_YES, new StartClickListener(this)).setNegativeButton(R.string.COMMAND_NO, new DismissClickListener(this)).create();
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
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_SMS_CONFIRM_INFO).setPositiveButton(R.string.COMMAND_YES, new SmsConfirmYesListener(this)).setNegativeButton(R.string.COMMAND_NO, new SmsConfirmNoListener(this)).create();
                break;
            }
            case 4: {
                dialog = new AlertDialog.Builder(this).setTitle(R.string.MENUITEM_SEND_SMS).setMessage(R.string.MAINTEXT_CONFIRMATION_SMS).setPositiveButton(R.string.COMMAND_YES, new ConfirmClickListener2(this)).setNegativeButton(R.string.COMMAND_NO, new SmsResendNoListener(this)).create();
                break;
            }
            case 5: {
                dialog = AppState.createDialog();
                break;
            }
        }
        return dialog;
    }
    
    
    
    @Override
    protected void onDestroy() {
        Logger.log("********** StartSMSDemo: onDestroy()**********");
        Logger.log("isforceDestroy = " + false);
        Logger.log("isComeBackFromWrapperScreen = " + AppState.isComeBackFromWrapperScreen);
        Logger.log("isRegisterSMSReceiver = " + Start.smsReceiverRegistered);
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
    
    public boolean onKeyDown(int i, KeyEvent keyevent)
    {
        Logger.log((new StringBuilder()).append("***** onKeyDown(), keyCode: ").append(i).append(", event: ").append(keyevent).toString());
        backKeyPending = hasWindowFocus;
        return true;
    }
    
    @Override
    public boolean onKeyUp(final int n, final KeyEvent keyEvent) {
        Logger.log("***** onKeyUp(), keyCode: " + n + ", event: " + keyEvent);
        boolean b = false;
        if (this.getWindow() != null) {
            if (n == 4 && !Start.backKeyPending && Start.hasWindowFocus) {
                Start.backKeyPending = true;
            }
            else {
                switch (n) {
                    case 4:
                    case 19:
                    case 20: {
                        b = false;
                        if (keyEvent.getRepeatCount() != 0) {
                            break;
                        }
                        b = false;
                        if (Start.gameActivity != null) {
                            b = Start.gameActivity.handleKey(n);
                            break;
                        }
                        break;
                    }
                    case 84: {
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
    
    protected void onNewIntent(final Intent intent) {
        Logger.log("********** StartSMSDemo: onNewIntent()**********");
        super.onNewIntent(intent);
        this.setIntent(intent);
        Start.instance = this;
        Logger.setContext(this);
        if (Start.gameActivity != null) {
            Start.gameActivity.handleNewIntent();
        }
        this.cancelNotification();
    }
    
    protected void onPause() {
        Logger.log("********** StartSMSDemo: onPause()**********");
        super.onPause();
        if (Start.gameActivity != null) {
            Start.gameActivity.onPause();
        }
    }
    
    @Override
    protected void onPrepareDialog(final int n, final Dialog dialog) {
        this.removeDialog(n);
        super.onPrepareDialog(n, onCreateDialog(n));
        
    }
    
    protected void onResume() {
        Logger.log("********** StartSMSDemo: onResume()**********");
        super.onResume();
        Start.backKeyPending = Start.hasWindowFocus;
        if (Start.gameActivity != null) {
            Start.gameActivity.onResume();
        }
        ResumeHelper.onActivityResumed(Start.instance);
    }
    
    protected void onStart() {
        Logger.log("********** StartSMSDemo: onStart() **********");
        super.onStart();
        if (Start.gameActivity != null) {
            AppState.onStart();
        }
    }
    
    protected void onStop() {
        Logger.log("********** StartSMSDemo: onStop()**********");
        super.onStop();
    }
    
    public void onWindowFocusChanged(final boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        Start.hasWindowFocus = hasWindowFocus;
        Logger.log("********** Start: onWindowFocusChanged()********** hasFocus : " + hasWindowFocus);
        if (Start.gameActivity != null) {
            Start.gameActivity.onWindowFocusChanged(hasWindowFocus);
        }
    }
    
}
