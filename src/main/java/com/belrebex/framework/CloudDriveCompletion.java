package com.belrebex.framework;

/**
 * Calls beginSync with the stored flag when the task completes, whatever its outcome.
 */
public final class CloudDriveCompletion implements h3.d_2
{
    public final FeralCloudDrive drive;
    public final boolean flag;

    public CloudDriveCompletion(FeralCloudDrive drive, boolean flag)
    {
        this.drive = drive;
        this.flag = flag;
    }

    @Override
    public final void a(h3.i_2 task)
    {
        FeralCloudDrive.beginSync(this.drive, this.flag);
    }
}
