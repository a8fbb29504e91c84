/*
 * Runs after a drive file query for one sync item; the task it returns, or null, becomes the
 * result of the continued chain.
 */
package com.belrebex.framework;

import java.util.ArrayList;
import java.util.Objects;

import app.drive.TaskRunner;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * then() deletes the first remote file in a query result.
 */
public final class CloudItemTask implements Continuation {

    public final Object owner;
    public final Object item;

    @Override
    public final Object then(Task task) {
        FeralCloudDrive drive = (FeralCloudDrive) owner;
        FeralCloudDrive.SyncItem syncItem = (FeralCloudDrive.SyncItem) item;
        Objects.requireNonNull(drive);
        ArrayList list = (ArrayList) task.getResult();
        Task<Void> deleteTask;
        // A failed query or an empty result marks the drive with hasError and hands on null
        // instead of a task.
        if (task.isSuccessful() && list != null && list.size() > 0) {
            String name = syncItem.remoteName;
            deleteTask = ((TaskRunner.DriveFile) list.get(0)).delete();
        } else {
            drive.hasError = true;
            deleteTask = null;
        }
        return deleteTask;
    }

    public CloudItemTask(Object owner, Object item) {
        this.owner = owner;
        this.item = item;
    }
}
