// Stand-in for Play Asset Delivery's AssetPackManager (com.google.android.play.core.assetpacks), which no
// registry serves; AssetPackManagerFactory.getInstance gives it. There is no Play Store to download from here:
// a fetch only records the packs asked for, per application, so a caller can see that a retry was requested.
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class AssetPackManager
{
    final Context application;
    /** Every pack name a fetch asked for, oldest first. */
    public final List<String> fetched = new ArrayList<>();

    AssetPackManager(Context app)
    {
        application = app;
    }

    /** Asks for the packs to be downloaded. */
    public synchronized void fetch(List<String> packNames)
    {
        // Returns and downloads nothing; Play's fetch returns a task of pack states.
        fetched.addAll(packNames);
    }
}
