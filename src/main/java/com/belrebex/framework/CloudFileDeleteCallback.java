/*
 * Completion listener that, on any task outcome, deletes the local file and then passes the sync
 * item to the drive's abortTransfer; the result of the delete is not checked.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.Objects;

public final class CloudFileDeleteCallback implements OnCompleteListener
{
    public final FeralCloudDrive drive;
    public final File file;
    public final FeralCloudDrive.SyncItem listener;

    public CloudFileDeleteCallback(final FeralCloudDrive drive, final File file, final FeralCloudDrive.SyncItem listener)
    {
        this.drive = drive;
        this.file = file;
        this.listener = listener;
    }

    @Override
    public final void onComplete(Task task)
    {
        final String remoteName;

        // A missing drive throws NullPointerException here, before the file is touched.
        Objects.requireNonNull(drive);

        file.delete();
        remoteName = listener.remoteName;
        drive.abortTransfer(listener);
    }
}
