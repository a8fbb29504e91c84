// Stand-in for the Google licensing library (LVL) AESObfuscator (p3.a_2), which no registry serves:
// values are AES-encrypted with a key derived from the salt, the application id and the device id.
package p3;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class a_2 implements f_2
{
    // Each stored value starts with this header and its key, so a value moved to another key is refused.
    private static final String HEADER = "com.android.vending.licensing.AESObfuscator-1|";
    private static final byte[] IV = new byte[16];

    private final SecretKeySpec secret;

    public a_2(byte[] salt, String applicationId, String deviceId)
    {
        try
        {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            final PBEKeySpec spec = new PBEKeySpec((applicationId + deviceId).toCharArray(), salt, 1024, 256);
            secret = new SecretKeySpec(factory.generateSecret(spec).getEncoded(), "AES");
        }
        catch (GeneralSecurityException e)
        {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    private Cipher cipher(int mode) throws GeneralSecurityException
    {
        final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, secret, new IvParameterSpec(IV));
        return cipher;
    }

    @Override
    public String a(String original, String key)
    {
        if (original == null)
        {
            return null;
        }
        try
        {
            final byte[] plain = (HEADER + key + original).getBytes(StandardCharsets.UTF_8);
            return java.util.Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(plain));
        }
        catch (GeneralSecurityException e)
        {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    @Override
    public String b(String obfuscated, String key) throws GeneralSecurityException
    {
        if (obfuscated == null)
        {
            return null;
        }
        final byte[] encrypted;
        try
        {
            encrypted = java.util.Base64.getDecoder().decode(obfuscated);
        }
        catch (IllegalArgumentException e)
        {
            throw new GeneralSecurityException(e.getMessage() + ": " + obfuscated);
        }
        final String plain = new String(cipher(Cipher.DECRYPT_MODE).doFinal(encrypted), StandardCharsets.UTF_8);
        final String prefix = HEADER + key;
        if (!plain.startsWith(prefix))
        {
            throw new GeneralSecurityException("Header not found (invalid data or key): " + obfuscated);
        }
        return plain.substring(prefix.length());
    }
}
