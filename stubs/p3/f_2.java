// Stand-in for the Google licensing library (LVL) Obfuscator interface (p3.f_2), which no registry serves.
package p3;

public interface f_2
{
    /** obfuscate: hides a value stored under the given key. */
    String a(String original, String key);

    /** unobfuscate: recovers a value; throws when it was not written by this obfuscator for this key. */
    String b(String obfuscated, String key) throws java.security.GeneralSecurityException;
}
