package com.belrebex.framework;

import java.util.Objects;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * In then(), kind 0 queries a drive folder by name and any other kind transfers one sync item.
 */
public final class TaskRunner implements Continuation {

    public final int kind;
    public final Object target;
    public final Object payload;

    @Override
    public final Object then(Task task) {
        switch (kind) {
        case 0: {
            FeralCloudDrive drive = (FeralCloudDrive) target;
            String name = (String) payload;
            // Without a root folder, a null result is handed on in place of a real query, so the
            // folder stays unresolved and the sync ends as failed instead of retrying forever.
            return drive.driveFolder != null ? drive.getFolder(name) : drive.driveClient.callAsync(app.drive.NullCallable.INSTANCE);
        }
        default: {
            FeralCloudDrive drive = (FeralCloudDrive) target;
            FeralCloudDrive.SyncItem item = (FeralCloudDrive.SyncItem) payload;
            Objects.requireNonNull(drive);
            FeralCloudDrive.CloudFolder folder = item.folder;
            Task<Void> transferTask = null;
            // && binds tighter than ||. The error is set when a folder has no remoteFolder, or
            // when there is no root folder. A null folder with a root folder still transfers.
            if (folder != null && folder.remoteFolder == null || drive.driveFolder == null) {
                drive.hasError = true;
            } else {
                transferTask = drive.uploadFile(item);
            }
            // Null is returned when hasError was set.
            return transferTask;
        }
        }
    }

    public TaskRunner(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }
}
