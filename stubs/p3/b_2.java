// Stand-in for the Google licensing library (LVL) APKExpansionPolicy (p3.b_2), which no registry serves:
// the server-managed policy that also keeps the expansion files named in a LICENSED answer.
package p3;

import android.content.Context;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class b_2 implements g_2
{
    private static final long MILLIS_PER_MINUTE = 60000L;

    public final h_2 g;
    public final Vector<String> h = new Vector<>();
    public final Vector<String> i = new Vector<>();

    private long validityTimestamp;
    private long retryUntil;
    private long maxRetries;
    private long retryCount;
    private long lastResponseTime;
    private int lastResponse;

    public b_2(Context context, f_2 obfuscator)
    {
        g = new h_2(context.getSharedPreferences("com.android.vending.licensing.APKExpansionPolicy", Context.MODE_PRIVATE), obfuscator);
        lastResponse = Integer.parseInt(g.b("lastResponse", "2584"));
        validityTimestamp = Long.parseLong(g.b("validityTimestamp", "0"));
        retryUntil = Long.parseLong(g.b("retryUntil", "0"));
        maxRetries = Long.parseLong(g.b("maxRetries", "0"));
        retryCount = Long.parseLong(g.b("retryCount", "0"));
    }

    /** setValidityTimestamp: a missing or bad value means one minute from now. */
    public void e(String value)
    {
        validityTimestamp = parse(value, System.currentTimeMillis() + MILLIS_PER_MINUTE);
        g.c("validityTimestamp", Long.toString(validityTimestamp));
    }

    /** setRetryUntil. */
    public void c(String value)
    {
        retryUntil = parse(value, 0L);
        g.c("retryUntil", Long.toString(retryUntil));
    }

    /** setMaxRetries. */
    public void f(String value)
    {
        maxRetries = parse(value, 0L);
        g.c("maxRetries", Long.toString(maxRetries));
    }

    /** setRetryCount. */
    public void d(long count)
    {
        retryCount = count;
        g.c("retryCount", Long.toString(count));
    }

    private static long parse(String value, long fallback)
    {
        try
        {
            return Long.parseLong(value);
        }
        catch (NumberFormatException ex)
        {
            return fallback;
        }
    }

    @Override
    public boolean a()
    {
        final long now = System.currentTimeMillis();
        if (lastResponse == 21047)
        {
            return now <= validityTimestamp;
        }
        return lastResponse == 2584 && now < lastResponseTime + MILLIS_PER_MINUTE
                && (now <= retryUntil || retryCount <= maxRetries);
    }

    @Override
    public void b(int response, i_2 rawData)
    {
        d(response != 2584 ? 0 : retryCount + 1);
        if (response == 21047)
        {
            // The extras carry VT, GT, GR and the expansion files FILE_URLn and FILE_NAMEn (n from 1).
            final Map<String, String> extras = new HashMap<>();
            try
            {
                b6.l_2.b(new URI("?" + rawData.g), extras);
            }
            catch (URISyntaxException ignored)
            {
            }
            e(extras.get("VT"));
            // LVL keeps the stored GT and GR when a LICENSED answer lacks them; here a missing GT
            // or GR resets retryUntil or maxRetries to 0.
            c(extras.get("GT"));
            f(extras.get("GR"));
            h.clear();
            i.clear();
            // LVL also keeps each FILE_SIZEn and places every FILE_URLn by its number; here sizes
            // are dropped and the list stops at the first missing number, so FILE_URL1 with
            // FILE_URL3 but no FILE_URL2 keeps only the first.
            for (int n = 1; extras.containsKey("FILE_URL" + n); n++)
            {
                h.add(extras.get("FILE_URL" + n));
                i.add(extras.get("FILE_NAME" + n));
            }
        }
        else if (response == 8119)
        {
            e("0");
            c("0");
            f("0");
        }
        lastResponseTime = System.currentTimeMillis();
        lastResponse = response;
        g.c("lastResponse", Integer.toString(response));
        g.a();
    }
}
