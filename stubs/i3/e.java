// Stands for Play Asset Delivery's AssetPackManager (obfuscated i3.e; g = AssetPackManagerFactory.getInstance,
// c = fetch), which no registry serves. There is no Play Store to download from here: a fetch only records the
// packs asked for, per application, so a caller can see that a retry was requested.
package i3;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class e
{
    private static e instance;

    private final Context application;
    /** Every pack name a fetch asked for, oldest first. */
    public final List<String> fetched = new ArrayList<>();

    private e(Context app)
    {
        application = app;
    }

    /** getInstance: one manager per application object. */
    public static synchronized e g(Context context)
    {
        final Context app = context.getApplicationContext();
        if (instance == null || instance.application != app)
        {
            instance = new e(app);
        }
        return instance;
    }

    /** fetch: asks for the packs to be downloaded. */
    public synchronized void c(List<String> packNames)
    {
        fetched.addAll(packNames);
    }
}
