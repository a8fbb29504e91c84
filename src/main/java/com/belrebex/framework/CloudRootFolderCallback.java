/*
 * Continuation that records the root folder on the drive once the folder's creation task has
 * finished, returning null in every case.
 */
package com.belrebex.framework;

import app.drive.TaskRunner;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * Runs after the root folder's ensureExists. A folder that got a Drive id becomes the drive's root
 * folder; otherwise driveFolder stays null and the sync that waits on it ends as failed.
 */
public final class CloudRootFolderCallback implements Continuation
{
    public final FeralCloudDrive drive;
    public final TaskRunner.Folder folder;

    public CloudRootFolderCallback(final FeralCloudDrive drive, final TaskRunner.Folder folder)
    {
        this.drive = drive;
        this.folder = folder;
    }

    @Override
    public final Object then(final Task task)
    {
        // The task's own outcome is not read; the choice rests only on what folder.isRoot()
        // answers at this moment.
        if (this.folder.isRoot())
        {
            this.drive.driveFolder = this.folder;
        }
        return null;
    }
}
