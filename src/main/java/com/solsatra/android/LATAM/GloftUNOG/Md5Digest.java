package com.solsatra.android.LATAM.GloftUNOG;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * One shared MD5 digest: reset(), then update() with text, then toHexString() for the hash.
 */
public final class Md5Digest {
    /**
     * A single static digest shared by all callers: each reset, update, toHexString sequence must
     * finish before the next begins.
     */
    private static MessageDigest digest;

    public static void reset() {
        try {
            digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A null charset means the platform default. */
    public static void update(String text, String charset) throws UnsupportedEncodingException {
        // reset() must have run once before, or there is no digest to update.
        digest.update(charset == null ? text.getBytes() : text.getBytes(charset));
    }

    public static String toHexString() {
        // digest() also resets the digest, so a second call without update() hashes empty input.
        return HexEncoder.encode(digest.digest());
    }
}
