/*
 * Process-wide download and display settings held as public mutable static fields, which any code
 * can change at runtime. These values are only the defaults.
 */
package com.solsatra.android2d.igp;

public final class FreemiumConfig {
    /**
     * The game id is presumably appended to this base URL elsewhere.
     */
    public static String iapBaseUrl = "http://iap.publisher.example/freemium/game/";
    public static String[] freemiumGameIds = {
        "1769"
    };
    public static String defaultGameId = "1234";
    public static boolean skipIapCheck = false;
    public static boolean showWelcome = true;
    public static boolean forceDownload = false;
    public static boolean testMode = false;
    public static boolean logEnabled = false;
    public static boolean useCache = true;
    public static boolean autoStart = false;
    /**
     * When false, DownloadStarter finishes with result 101 instead of downloading inside the
     * activity.
     */
    public static boolean downloadInApp = true;
    public static boolean yellowText = true;
    /**
     * When true and Wi-Fi is not connected, DownloadStarter stops and shows the mobile-data dialog
     * before any download starts.
     */
    public static boolean confirmMobileDownload = true;
    public static boolean showProgress = true;
    public static boolean debugLogging = false;
    public static String[] moreGamePackages = {
        "com.solsatra.android.BAZA.GloftPDHM", "com.solsatra.android.GAND.GloftHA90", "com.solsatra.android.BAZA.GloftLBCR", "com.solsatra.android.GAND.GloftHA88"
    };
    public static boolean skipPlayStore = false;
    public static boolean trackingEnabled = true;
    public static boolean closeOnBack = false;
    public static boolean verboseLog = false;
}
