package com.solsatra.android.LATAM.GloftUNOG;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the SMS order payload (Blowfish, ECB, PKCS5 padding) with the key given in hex.
 */
final class CipherUtil {
    /** Two hex digits a byte; a trailing odd digit is dropped. */
    static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            // For example, "0aFF" gives {0x0A, (byte) 0xFF}. Character.digit returns -1 for a
            // non-hex character, and that value is used as is.
            bytes[i] = (byte) ((Character.digit(hex.charAt(2 * i), 16) << 4) + Character.digit(hex.charAt(2 * i + 1), 16));
        }
        return bytes;
    }

    static byte[] encrypt(byte[] data, byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"));
            // PKCS5 pads to whole 8-byte blocks, so both 10 bytes and 8 bytes come out as 16.
            return cipher.doFinal(data);
        } catch (Exception e) {
            // The failure is rethrown unchecked, so callers need no try block.
            throw new IllegalStateException("SMS payload not encrypted", e);
        }
    }
}
