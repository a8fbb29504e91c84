package com.belrebex.framework;

import java.util.Objects;

import scheduling.Uploader;
import synchronization.Guard;
import tasks.Continuation;
import tasks.Task;

/**
 * In then(), kind 0 queries a drive folder by name and any other kind transfers one sync item.
 * execute() ignores kind.
 */
public final class TaskRunner implements Continuation, Guard.CriticalSection {

    public final int kind;
    public final Object target;
    public final Object payload;

    @Override
    public final Object then(Task task) {
        switch (kind) {
        case 0: {
            FeralCloudDrive drive = (FeralCloudDrive) target;
            String name = (String) payload;
            // Without a drive client, EmptyDriveQuery is submitted in place of a real query.
            return drive.driveClient != null ? drive.queryFolder(name) : drive.taskHelper.submit(EmptyDriveQuery.INSTANCE);
        }
        default: {
            FeralCloudDrive drive = (FeralCloudDrive) target;
            FeralCloudDrive.SyncItem item = (FeralCloudDrive.SyncItem) payload;
            Objects.requireNonNull(drive);
            FeralCloudDrive.CloudFolder folder = item.folder;
            Task<Void> transferTask = null;
            // && binds tighter than ||. The error is set when a folder has no remoteFolder, or
            // when there is no client. A null folder with a client still transfers.
            if (folder != null && folder.remoteFolder == null || drive.driveClient == null) {
                drive.hasError = true;
            } else {
                transferTask = drive.transferItem(item);
            }
            // Null is returned when hasError was set.
            return transferTask;
        }
        }
    }

    @Override
    public final Object execute() {
        Uploader uploader = (Uploader) target;
        Iterable events = (Iterable) payload;
        uploader.eventStore.recordSuccess(events);
        return null;
    }

    public TaskRunner(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
