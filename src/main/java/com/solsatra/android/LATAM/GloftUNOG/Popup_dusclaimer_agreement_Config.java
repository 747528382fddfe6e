package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Texts of the terms popup by device language: LANGUAGES holds the language codes, the other
 * arrays the string ids at the same index. Index 0 is the fallback.
 */
final class Popup_dusclaimer_agreement_Config {
    /**
     * All four arrays keep the same length and order; a language not listed uses index 0.
     */
    static final String[] LANGUAGES = {"en"};
    static final int[] MAIN_CONTENT = {R.string.POPUP_DISCLAIMER_CONTENT};
    static final int[] AGREE = {R.string.POPUP_DISCLAIMER_AGREE};
    static final int[] DISAGREE = {R.string.POPUP_DISCLAIMER_DISAGREE};
}
