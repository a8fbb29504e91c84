package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.Objects;

/**
 * After the task, deletes the local file and aborts the item's transfer. This runs on any task
 * outcome, and a failed delete is ignored.
 */
public final class CloudFileDeleteCallback implements OnCompleteListener
{
    public final FeralCloudDrive drive;
    public final File file;
    public final FeralCloudDrive.SyncItem listener;

    public CloudFileDeleteCallback(final FeralCloudDrive drive0, final File file1, final FeralCloudDrive.SyncItem listener2)
    {
        this.drive = drive0;
        this.file = file1;
        this.listener = listener2;
    }

    @Override
    public final void onComplete(Task task)
    {
        final FeralCloudDrive drive;
        final File file;

        final FeralCloudDrive.SyncItem listener;
        final String remoteName;

        drive = this.drive;
        file = this.file;

        listener = this.listener;
        // The drive is checked before the file is touched, so a null drive leaves the file in
        // place.
        Objects.requireNonNull(drive);

        file.delete();
        remoteName = listener.remoteName;
        drive.abortTransfer(listener);
    }
}
