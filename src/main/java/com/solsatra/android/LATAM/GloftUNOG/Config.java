/*
 * Holds mutable static tuning values; HttpRequest copies connectTimeout, in milliseconds, into its
 * own constant when that class loads, so later changes to it have no effect there.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public class Config
{
    public static int maxAttempts = 3;
    public static int pollCount = 20;
    public static int longTimeout = 30 * 1000;
    public static int shortTimeout = 3 * 1000;
    public static int connectTimeout = 5 * 1000;
    public static int readTimeout = 5 * 1000;
    public static int retryLimit = 99;

    public static boolean DEBUG = false;
    public static boolean verbose = false;
    public static boolean traceEnabled = false;
}
