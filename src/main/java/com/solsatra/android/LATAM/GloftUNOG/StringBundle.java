package com.solsatra.android.LATAM.GloftUNOG;

/**
 * The values of one language entry of a profile's field 14: E the language code, F the legal text,
 * then the other texts in order.
 */
final class StringBundle {
    /**
     * Each field is null until filled from the entry.
     */
    String extraStringE, extraStringF, extraStringG, extraStringH, extraStringI, extraStringJ;
    String extraStringK, extraStringL, extraStringM, extraStringN, extraStringO;
}
