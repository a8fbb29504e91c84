package com.belrebex.framework;

/**
 * Kind 0 starts a drive sync when the task completes, and any other kind reports the sync as
 * complete. The task is never inspected, so success and failure take the same path.
 */
public final class CloudDriveCallback implements h3.a_2
{
    public final FeralCloudDrive drive;
    public final int kind;

    public CloudDriveCallback(final FeralCloudDrive drive, final int kind)
    {
        this.kind = kind;
        this.drive = drive;
    }

    @Override
    public final Object d(h3.i_2 task)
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
