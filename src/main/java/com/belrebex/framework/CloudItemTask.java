package com.belrebex.framework;

import java.util.ArrayList;
import java.util.Objects;

import clouddrive.DriveApi;
import scheduling.Uploader;
import synchronization.Guard;
import tasks.Continuation;
import tasks.Task;
import transport.TransportContext;

/**
 * execute() checks for pending events of a transport context. then() deletes the first remote file
 * in a query result.
 */
public final class CloudItemTask implements Continuation, Guard.CriticalSection {

    public final Object owner;
    public final Object item;

    @Override
    public final Object execute() {
        return ((Uploader) owner).eventStore.hasPendingEventsFor((TransportContext) item);
    }

    @Override
    public final Object then(Task task) {
        FeralCloudDrive drive = (FeralCloudDrive) owner;
        FeralCloudDrive.SyncItem syncItem = (FeralCloudDrive.SyncItem) item;
        Objects.requireNonNull(drive);
        ArrayList list = (ArrayList) task.getResult();
        Task<Void> deleteTask;
        // Only the first match is deleted. A failed or empty result sets hasError and returns
        // null.
        if (task.isSuccessful() && list != null && list.size() > 0) {
            String name = syncItem.name;
            deleteTask = ((DriveApi.DriveFile) list.get(0)).delete();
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
