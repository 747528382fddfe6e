/*
 * Static strings shared across the app: defaultText starts empty, platformName null.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class AppStrings {
    public static String platformName;
    public static String defaultText = "";
}
