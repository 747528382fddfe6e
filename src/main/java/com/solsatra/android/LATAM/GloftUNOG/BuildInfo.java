/*
 * Static build constants: three SDK version strings and one device profile string.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class BuildInfo
{
    public static String[] sdkVersions;
    public static String deviceProfile;
    
    static {
        BuildInfo.sdkVersions = new String[] { "1146", "1146", "1146" };
        BuildInfo.deviceProfile = "resolution|320240 chipset|MT6253 touch|1";
    }
}
