package com.solsatra.android.LATAM.GloftUNOG;

/**
 * Writes bytes as lower-case hex digits, two per byte.
 */
public final class HexEncoder {
    /**
     * Masking with 0xF drops the sign extension, so byte -1 gives "ff" and byte 10 gives "0a".
     */
    public static String encode(byte[] bytes) {
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }
}
