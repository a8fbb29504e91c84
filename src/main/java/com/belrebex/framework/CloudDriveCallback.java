/*
 * Continuation that calls back into FeralCloudDrive whatever the finished task's outcome. Kind 0
 * reports that downloads are complete, and any other kind reports that the sync is complete. It
 * always returns null, so the chained task carries no result.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

public final class CloudDriveCallback implements Continuation
{
    public final FeralCloudDrive drive;
    public final int kind;

    public CloudDriveCallback(final FeralCloudDrive drive, final int kind)
    {
        this.kind = kind;
        this.drive = drive;
    }

    @Override
    public final Object then(Task task)
    {
        switch (this.kind)
        {
            case 0:
                FeralCloudDrive.onDownloadsComplete(this.drive);
                break;
            default:
                FeralCloudDrive.onSyncComplete(this.drive);
                break;
        }
        return null;
    }
}
