package com.belrebex.framework;

/**
 * Calls syncWhenReady with the stored flag on completion. The task result is not examined.
 */
public final class CloudSyncCompletion implements h3.d_2
{
    public final FeralCloudDrive drive;
    public final boolean flag;

    public CloudSyncCompletion(FeralCloudDrive drive, boolean flag)
    {
        this.drive = drive;
        this.flag = flag;
    }

    @Override
    public final void a(h3.i_2 task)
    {
        FeralCloudDrive.syncWhenReady(this.drive, this.flag);
    }
}
