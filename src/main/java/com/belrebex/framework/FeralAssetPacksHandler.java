/*
 * Holds the set of pack names still to fetch and a failed flag, both changed only under lock, so
 * the dialog callbacks can call in from any thread.
 */
package com.belrebex.framework;

import android.content.Context;

import java.util.HashSet;

/**
 * Keeps the asset packs that still have to be fetched. The activity hands none to the engine
 * (getAssetPacksHandler answers null), so this holds only what the dialog callbacks use.
 */
public final class FeralAssetPacksHandler
{
    public final Object lock = new Object();
    public final Context context;
    public final HashSet<String> pendingPacks = new HashSet<>();
    /**
     * Reset by startAssetPackDownload, so a retry starts from a clean state even when no pack name
     * is given.
     */
    public boolean fetchFailed;

    public FeralAssetPacksHandler(Context context)
    {
        this.context = context;
    }

    /** Marks a pack as wanted again (null keeps the pending set) and clears the failed state. */
    public void startAssetPackDownload(String packName)
    {
        synchronized (this.lock)
        {
            if (packName != null)
            {
                this.pendingPacks.add(packName);
            }
            this.fetchFailed = false;
        }
    }
}
