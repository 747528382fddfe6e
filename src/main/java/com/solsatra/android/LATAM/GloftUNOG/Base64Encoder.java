/*
 * Encodes bytes as a single unbroken line of Base64 characters.
 */
package com.solsatra.android.LATAM.GloftUNOG;

import android.util.Base64;

final class Base64Encoder {
    final char[] encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP).toCharArray();
    }
}
