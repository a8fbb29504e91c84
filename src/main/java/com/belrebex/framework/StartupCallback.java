/*
 * Continuation that runs when a cloud task finishes. Unless the sync has already finished, it
 * calls resolveConflicts(true). Then, if no user choice is needed and a listener is set, it tells
 * the activity the backup is done. It always returns null.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class StartupCallback implements Continuation
{
    public final CloudSaveSync owner;

    public StartupCallback(CloudSaveSync owner)
    {
        this.owner = owner;
    }

    @Override
    public final Object then(Task task)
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
