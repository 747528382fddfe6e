package com.solsatra.android.LATAM.GloftUNOG;

/** The price of the promotion page being bought. */
final class IgpPrice {
    /**
     * One static price, shared by all pages; null until assigned.
     */
    static String current;
}
