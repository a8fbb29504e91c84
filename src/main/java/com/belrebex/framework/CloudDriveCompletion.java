package com.belrebex.framework;

/**
 * Calls beginSync with the stored flag when the task completes, whatever its outcome.
 */
public final class CloudDriveCompletion implements h3.d_2
{
    public final FeralCloudDrive drive;
    public final boolean flag;

    public CloudDriveCompletion(FeralCloudDrive drive0, boolean flag1)
    {
        this.drive = drive0;
        this.flag = flag1;
    }

    @Override
    public final void a(h3.i_2 task)
    {
        FeralCloudDrive.beginSync(this.drive, this.flag);
    }
}
