/*
 * Wraps MD5 hashing for the activity: hashMD5 digests the given bytes in one call and renders the
 * 16-byte digest as hex text.
 */
package com.belrebex.framework;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Hashing for the game activity. Billing uses hashMD5 to turn the Google account ID into the
 * obfuscated account ID that is handed to native code and sent with every purchase.
 */
public final class FeralCipher
{
    private final FeralGameActivity activity;

    public FeralCipher(FeralGameActivity activity)
    {
        this.activity = activity;
    }

    /**
     * Returns the MD5 digest of data as 32 lower-case hex digits, so the same input always gives
     * the same string.
     */
    public String hashMD5(byte[] data)
    {
        try
        {
            final byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            // The 16-byte digest needs exactly two hex digits per byte, so the builder is sized to
            // 32 characters.
            final StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest)
            {
                // Masking with 0xff turns the signed byte into 0 to 255, so a byte of -1 prints as
                // ff rather than as a negative number.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        }
        catch (NoSuchAlgorithmException e)
        {
            // Every Java and Android runtime is required to provide MD5.
            throw new IllegalStateException(e);
        }
    }
}
