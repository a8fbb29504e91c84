/*
 * Holds only constants for the downloader's licence check; the class has no state or behaviour of
 * its own.
 */
package com.belrebex.framework.downloader;

/**
 * Holds what the data-file downloader's licence check reads: the app's RSA public key (the same key
 * as the startup licence check) and the salt of the policy's preference obfuscator.
 */
public class GoogleDownloaderService
{
    public static final String PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAleMInr0ZgPgAhrc0YdB1tcFmk2PYwaxcz1YOeZum34s4NE/UWL3pWijUQ9sk2UefQ96og7PX48JoCLAWN47zYa7lXuwl7ptbiFrSjjcFfyIr43AcW8wGFhLHwWiyQQyXWZkqxYSpCNd3b8KAn5R2CCprj553BXaywy84cdS+PLYXT2q8uNRHbHocXJ5sydGBQz6TxP9OUhugjGC7x8fDKc380OAoNalJyNGWcnTaREIT6c88xti0pJUvk9hu04dF0TSROtc2V+6JaRr7koKLxiH4laI5VDUIEiCoBvOyvFqK26wn9FtnJgEpdPysbbzojkef65S3G58uoO6NUVCt+wIDAQAB";

    /**
     * Twenty signed bytes; values above 127 appear as negative numbers because Java bytes are
     * signed.
     */
    public static final byte[] SALT = new byte[] {
        37, -51, 74, -104, -91, -80, 59, -99, -19, -109, -84, 94, 86, -93, -5, -82, 89, -98, -65, -14
    };
}
