// Stand-in for Play Asset Delivery's AssetPackManagerFactory (com.google.android.play.core.assetpacks), which
// no registry serves: getInstance gives the application's AssetPackManager.
package com.google.android.play.core.assetpacks;

import android.content.Context;

public final class AssetPackManagerFactory
{
    private static AssetPackManager instance;

    private AssetPackManagerFactory()
    {
    }

    /** One manager per application object. */
    public static synchronized AssetPackManager getInstance(Context context)
    {
        final Context app = context.getApplicationContext();
        if (instance == null || instance.application != app)
        {
            instance = new AssetPackManager(app);
        }
        return instance;
    }
}
