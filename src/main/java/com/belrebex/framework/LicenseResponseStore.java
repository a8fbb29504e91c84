/*
 * Keeps the last license verdict and its time limits and decides from them whether access is
 * allowed. The values are persisted as strings in the private com.belrebex.settings preferences
 * through a store object. b records a new response code and updates the limits, and a reads them
 * back. Every field except lastResponseTime is loaded from preferences; lastResponseTime starts at
 * 0 in each process, so a stored 2584 verdict cannot allow access until a fresh response is
 * recorded.
 */
package com.belrebex.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public final class LicenseResponseStore implements p3.g_2
{
    public long validUntil;
    public long graceUntil;
    public long lastResponseTime;
    public long retryCount;
    public long errorCount;
    public int lastResponseCode;
    public final p3.h_2 store;

    public LicenseResponseStore(Context context, p3.f_2 observer)
    {
        lastResponseTime = 0L;
        SharedPreferences sp = context.getSharedPreferences("com.belrebex.settings",
                                                            Context.MODE_PRIVATE);
        store = new p3.h_2(sp, observer);
        lastResponseCode = Integer.parseInt(store.b("a26", Integer.toString(2584)));
        validUntil = Long.parseLong(store.b("a27", "0"));
        graceUntil = Long.parseLong(store.b("a25", "0"));
        retryCount = Long.parseLong(store.b("a24", "0"));
        errorCount = Long.parseLong(store.b("a23", "0"));
    }

    @Override
    public final boolean a()
    {
        boolean result;
        final long now = System.currentTimeMillis();
        // A 21047 code allows access until validUntil. Otherwise only 2584 can allow access:
        // within 60000 ms of the last response, no later than 1209600000 ms (14 days) past
        // graceUntil, and either before graceUntil or while errorCount has not passed retryCount.
        if (lastResponseCode == 21047)
        {
            result = (now <= validUntil);
        }
        else
        {
            result = (lastResponseCode == 2584 &&
                      now < lastResponseTime + 60000L &&
                      now <= (graceUntil + 1209600000L) &&
                      (now <= graceUntil || errorCount <= retryCount));
        }
        return result;
    }

    @Override
    public final void b(int responseCode, p3.i_2 data)
    {
        // Any code other than 2584 resets the consecutive error count, and each 2584 adds one; for
        // example, three in a row leave errorCount at 3.
        if (responseCode != 2584)
        {
            errorCount = 0L;
            store.c("a23", Long.toString(errorCount));
        }
        else
        {
            store.c("a23", Long.toString(++errorCount));
        }

        if (responseCode == 21047)
        {
            // Field g is parsed as a URI query so its VT parameter can set validUntil. If parsing
            // fails, params stays empty, and updateValidUntil receives null and falls back to one
            // minute from now.
            final String begin = "?" + data.g;
            final Map<String, String> params = new HashMap<>();

            try
            {
                b6.l_2.b(new URI(begin), params);
            }
            catch (URISyntaxException ignored)
            {
            }

            lastResponseCode = responseCode;
            updateValidUntil(params.get("VT"));

            // Update the retry count trackers
            graceUntil = System.currentTimeMillis() + 2419200000L;
            retryCount = Long.parseLong("30");
            store.c("a25", Long.toString(graceUntil));
            store.c("a24", Long.toString(retryCount));
        }
        else if (responseCode == 8119)
        {
            // 8119 resets validUntil, graceUntil and retryCount to 0.
            updateValidUntil("0");
            graceUntil = Long.parseLong("0");
            retryCount = Long.parseLong("0");
            store.c("a25", Long.toString(graceUntil));
            store.c("a24", Long.toString(retryCount));
        }

        lastResponseTime = System.currentTimeMillis();
        lastResponseCode = responseCode;
        store.c("a26", Integer.toString(responseCode));
        store.a();
    }

    /**
     * maxTime must be decimal epoch milliseconds. Anything else, including null, sets a limit one
     * minute ahead and stores that value instead, so the stored string parses on the next load.
     */
    public final void updateValidUntil(String maxTime)
    {
        long timeInMillis;
        try
        {
            timeInMillis = Long.parseLong(maxTime);
        }
        catch (final NumberFormatException e)
        {
            timeInMillis = System.currentTimeMillis() + 60000L;
            maxTime = Long.toString(timeInMillis);
        }
        validUntil = timeInMillis;
        store.c("a27", maxTime);
    }
}
