/*
 * Completion listener that calls FeralCloudDrive.beginSync with the stored drive and flag once the
 * task finishes, whether it succeeded, failed or was cancelled.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CloudDriveCompletion implements OnCompleteListener
{
    public final FeralCloudDrive drive;
    public final boolean flag;

    public CloudDriveCompletion(FeralCloudDrive drive, boolean flag)
    {
        this.drive = drive;
        this.flag = flag;
    }

    @Override
    public final void onComplete(Task task)
    {
        FeralCloudDrive.beginSync(this.drive, this.flag);
    }
}
