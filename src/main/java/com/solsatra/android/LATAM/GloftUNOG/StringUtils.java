/*
 * Provides trimOrNull, which returns its argument unchanged, including null and empty strings.
 */
package com.solsatra.android.LATAM.GloftUNOG;

public final class StringUtils  extends Config{
    /**
     * Returns the given string unchanged.
     */
    public static String trimOrNull(String s) {
        if (s != null && s.equals("")) {
        }
        return s;
    }

}
