package com.belrebex.framework;

import java.util.ArrayList;
import java.util.Objects;

import app.drive.TaskRunner;
import h3.a_2;
import h3.i_2;

/**
 * d() deletes the first remote file in a query result.
 */
public final class CloudItemTask implements a_2 {

    public final Object owner;
    public final Object item;

    @Override
    public final Object d(i_2 task) {
        FeralCloudDrive drive = (FeralCloudDrive) owner;
        FeralCloudDrive.SyncItem syncItem = (FeralCloudDrive.SyncItem) item;
        Objects.requireNonNull(drive);
        ArrayList list = (ArrayList) task.l();
        i_2<Void> deleteTask;
        // Only the first match is deleted. A failed or empty result sets hasError and returns
        // null.
        if (task.p() && list != null && list.size() > 0) {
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
