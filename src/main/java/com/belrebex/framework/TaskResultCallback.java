/*
 * Continuation that stores a successful task's result as the account slot's Folder session. On
 * failure the existing session is left unchanged. It always returns null.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

public final class TaskResultCallback implements Continuation
{
    public final CloudSaveSync.AccountSlot owner;

    public TaskResultCallback(final CloudSaveSync.AccountSlot owner)
    {
        this.owner = owner;
    }

    @Override
    public final Object then(final Task task)
    {
        if (task.isSuccessful())
        {
            // A result that is not a Folder makes this cast throw ClassCastException.
            owner.session = (app.drive.TaskRunner.Folder) task.getResult();
        }
        else
        {
            Objects.requireNonNull(owner);
        }

        return null;
    }
}
