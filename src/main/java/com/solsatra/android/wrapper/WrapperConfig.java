package com.solsatra.android.wrapper;

/**
 * Launch configuration of the wrapper, filled by StartGame and the SMS front end before the game
 * starts.
 */
public final class WrapperConfig {
    /**
     * Static launch state; every field starts at the Java default (null, false or 0) until the
     * front end sets it.
     */
    public static String screenOrientation;
    public static boolean singleAxisAutoAlign, multipleAxisAutoAlign;
    public static boolean launchFlag1, launchFlag2, launchFlag3, launchFlag4, launchFlag5, launchFlag6, launchFlag7, launchFlag8, launchFlag9;
    public static boolean launchFlag10, launchFlag11, launchFlag12, launchFlag13, launchFlag14, launchFlag15, launchFlag16, launchFlag17, launchFlag18;
    public static String regionCode, gameCode, productCode, secondaryProductCode, versionLabel, launchText1, launchText2;
    public static int launchSetting;
    /** Launches counted since the game started; the front end closes when it is above 1. */
    public static int launchCount;
    public static boolean sdkLevel19OrHigher;

    public static boolean smsPermissionPending;
    public static boolean wrapperActive;
    public static String supportedPackageName, supportedGameName;
    public static boolean checkNeededGame;
    public static int hdidfvUpdate;
}
