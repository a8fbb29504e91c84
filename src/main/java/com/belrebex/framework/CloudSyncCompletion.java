/*
 * Completion listener that calls FeralCloudDrive.syncWhenReady with the stored drive and flag once
 * the task finishes, without reading the task or checking whether it succeeded.
 */
package com.belrebex.framework;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CloudSyncCompletion implements OnCompleteListener
{
    public final FeralCloudDrive drive;
    public final boolean flag;

    public CloudSyncCompletion(FeralCloudDrive drive, boolean flag)
    {
        this.drive = drive;
        this.flag = flag;
    }

    @Override
    public final void onComplete(Task task)
    {
        FeralCloudDrive.syncWhenReady(this.drive, this.flag);
    }
}
