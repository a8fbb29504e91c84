package com.belrebex.framework;

/**
 * Once the sync has finished, nothing happens. Otherwise conflicts are resolved, and the activity
 * is told the backup is done unless a choice is still needed.
 */
public final class StartupCallback implements h3.a_2
{
    public final CloudSaveSync.SyncListener owner;

    public StartupCallback(CloudSaveSync.SyncListener owner0)
    {
        this.owner = owner0;
    }

    @Override
    public final Object d(h3.i_2 task)
    {
        if (!owner.sync.finished)
        {
            owner.sync.resolveConflicts(true);

            if (!owner.sync.needsChoice && owner.sync.listener != null)
            {
                ((FeralGameActivity) owner.sync.listener).onBackupDone();
            }
        }
        return null;
    }
}
