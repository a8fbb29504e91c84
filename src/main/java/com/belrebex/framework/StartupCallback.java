package com.belrebex.framework;

/**
 * Once the sync has finished, nothing happens. Otherwise conflicts are resolved, and the activity
 * is told the backup is done unless a choice is still needed.
 */
public final class StartupCallback implements h3.a_2
{
    public final CloudSaveSync owner;

    public StartupCallback(CloudSaveSync owner)
    {
        this.owner = owner;
    }

    @Override
    public final Object d(h3.i_2 task)
    {
        if (!owner.finished)
        {
            owner.resolveConflicts(true);

            if (!owner.needsChoice && owner.listener != null)
            {
                ((FeralGameActivity) owner.listener).onBackupDone();
            }
        }
        return null;
    }
}
