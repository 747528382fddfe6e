package com.solsatra.android.LATAM.GloftUNOG;

/** DIGP settings of a profile: the MCCs it serves, '|'-separated ("722|724"). */
final class DigpConfig {
    String mccList;
}
