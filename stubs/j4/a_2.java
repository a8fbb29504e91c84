// Stand-in for two Google licensing library (LVL) classes merged under one name (j4.a_2): the Base64
// decoder (static c) and the NullDeviceLimiter (an instance allows every device).
package j4;

public class a_2
{
    /** Decodes Base64 text; white space is skipped. Malformed input throws q3.a_2. */
    public static byte[] c(String source) throws q3.a_2
    {
        try
        {
            return java.util.Base64.getDecoder().decode(source.replaceAll("\\s", ""));
        }
        catch (IllegalArgumentException e)
        {
            throw new q3.a_2(e.getMessage());
        }
    }

    /** isDeviceAllowed: the null limiter answers LICENSED (21047) for every user id. */
    public int a(String userId)
    {
        return 21047;
    }
}
