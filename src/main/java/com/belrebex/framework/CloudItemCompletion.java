/*
 * Completion listener that decides what happens to one sync item when its task finishes, whatever
 * the outcome, since the task itself is never inspected.
 */
package com.belrebex.framework;

import java.util.Objects;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * Kind 0 removes and aborts the item unless its file's status is 1. Other kinds always abort it.
 */
public final class CloudItemCompletion implements OnCompleteListener {

    public final int kind;

    public final FeralCloudDrive drive;
    public final FeralCloudDrive.SyncItem item;

    @Override
    public final void onComplete(Task task) {
        switch (kind) {
        case 0:
            // Only this branch checks drive for null explicitly; a null drive fails here with a
            // NullPointerException before any list is touched.
            Objects.requireNonNull(drive);
            // Items with status 1 stay in pendingDownloads.
            if (item.metadata.status != 1) {
                drive.pendingDownloads.remove(item);
                drive.abortTransfer(item);
            }
            return;
        default:
            drive.abortTransfer(item);
            return;
        }
    }

    public CloudItemCompletion(FeralCloudDrive drive, FeralCloudDrive.SyncItem item, int kind) {
        this.kind = kind;
        this.drive = drive;
        this.item = item;
    }
}
