package com.belrebex.framework;

import java.util.Objects;

/**
 * On success the task result becomes the slot's session. On failure the existing session is left
 * unchanged.
 */
public final class TaskResultCallback implements h3.a_2
{
    public final CloudSaveSync.AccountSlot owner;

    public TaskResultCallback(final CloudSaveSync.AccountSlot owner)
    {
        this.owner = owner;
    }

    @Override
    public final Object d(final h3.i_2 task)
    {
        if (task.p())
        {
            owner.session = (app.drive.TaskRunner.Folder) task.l();
        }
        else
        {
            // A failed task only has the owner null-checked. Nothing else is done.
            Objects.requireNonNull(owner);
        }

        return null;
    }
}
