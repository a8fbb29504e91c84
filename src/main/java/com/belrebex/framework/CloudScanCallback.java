/*
 * Handles the listing of one remote cloud folder: it deletes remote duplicates, compares each
 * remote file's LAST_SYNC stamp with the local file's modification time, and queues items on the
 * drive's pendingDownloads, pendingUploads or pendingTasks lists. Then, in merge mode or while
 * drive.pendingSync is set, it walks the local folder for files with no remote copy and either
 * queues them for upload or deletes them. All results go into shared lists on the FeralCloudDrive.
 */
package com.belrebex.framework;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Objects;

import app.drive.TaskRunner;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class CloudScanCallback implements OnCompleteListener {

    public final FeralCloudDrive drive;

    public final FeralCloudDrive.CloudFolder request;
    public final boolean mergeMode;

    @Override
    public final void onComplete(Task task) {
        Objects.requireNonNull(drive);

        // Only status 1 with a successful task goes on. Any other case sets hasError, and status 6
        // also refreshes the remote folder.
        int state = request.remoteFolder.status;
        if (state != 1 || !task.isSuccessful()) {
            drive.hasError = true;

            if (state == 6) {
                request.remoteFolder.refresh();
            }
        }

        ArrayList<TaskRunner.DriveFile> files = (ArrayList) task.getResult();
        if (!task.isSuccessful() || files == null || state != 1) {
            return;
        }

        // Holds each remote name once; it detects duplicates here and later marks which local
        // files have a remote copy.
        ArrayList<String> names = new ArrayList<>();

        Iterator<TaskRunner.DriveFile> iterator = files.iterator();
        while (iterator.hasNext()) {
            TaskRunner.DriveFile df = iterator.next();
            // Remote duplicates of an already listed name are deleted
            if (names.contains(df.name)) {
                df.delete();
            } else {
                names.add(df.name);
                FeralCloudDrive.SyncItem item = new FeralCloudDrive.SyncItem(df.name, request, df);
                File file = new File(drive.activity.getExternalFilesDir(null), drive.getRelativePath(item));

                long localStamp = file.lastModified();

                // A missing LAST_SYNC value, or text that is not a number, counts as 0, so one bad
                // remote entry cannot stop the scan. lastModified gives 0 for a missing local file.
                long remoteStamp;
                try {
                    remoteStamp = df.lastSync == null ? 0L : Long.parseLong(df.lastSync);
                } catch (NumberFormatException e) {
                    remoteStamp = 0L;
                }

                // In merge mode without pendingSync, a newer local file is uploaded and a missing
                // one goes to pendingTasks; local 500 against remote 300 gives an upload.
                if (mergeMode && !drive.pendingSync) {
                    if (file.exists() && localStamp > remoteStamp) {
                        drive.pendingUploads.add(item);
                    } else if (!file.exists()) {
                        drive.pendingTasks.add(item);
                    }
                } else if (!file.exists() || (drive.pendingSync ? (remoteStamp == 0L || remoteStamp != localStamp) : (remoteStamp > localStamp))) {
                    drive.pendingDownloads.add(item);
                }
            }
        }

        if (!drive.pendingSync && !mergeMode) {
            return;
        }

        File dir = request.localDir;
        if (dir != null && dir.isDirectory()) {
            File[] list = request.localDir.listFiles();
            if (list != null) {
                for (File f : list) {
                    // Directories, names seen remotely and names containing .tmp are left alone.
                    if (!f.exists() || f.isDirectory() || names.contains(f.getName()) || f.getName().contains(".tmp")) {
                        continue;
                    }
                    // Merge mode uploads local-only files; a plain pendingSync pass deletes them
                    // so the folder matches the remote list.
                    if (mergeMode) {
                        drive.pendingUploads.add(new FeralCloudDrive.SyncItem(f.getName(), request));
                    } else {
                        f.getName();
                        if (!f.delete()) {
                            f.getName();
                        }
                    }
                }
            }
        }
    }

    public CloudScanCallback(FeralCloudDrive drive, FeralCloudDrive.CloudFolder request, boolean mergeMode) {
        this.drive = drive;
        this.request = request;
        this.mergeMode = mergeMode;
    }
}
