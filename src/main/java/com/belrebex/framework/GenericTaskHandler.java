package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.ArrayList;
import java.util.Objects;

import app.drive.TaskRunner;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

/**
 * type picks the branch in each interface method. For dialogs, 0 clears user data, 1 finishes
 * sign-in and others start asset packs. For d, 0 starts downloads and others check for a root
 * folder.
 */
public final class GenericTaskHandler implements FeralCommonDialog.DialogResultListener, Continuation {

    public final int type;
    public final Object target;

    @Override
    public boolean onDialogResult(FeralCommonDialog dialog, int dismissedButton, int requestCode, Object[] contextObj) {
        switch (type) {
        case 0:
            FeralGameActivity.clearUserDataFolder((FeralGameActivity) target, requestCode);
            return false;
        case 1:
            FeralGameActivity googlePlay = (FeralGameActivity) target;
            googlePlay.signInDone = true;
            // signInDone is set first. Sign-in is finished here only while a drive sync is waiting
            // on it.
            if (googlePlay.driveSyncPending) {
                googlePlay.tryFinishSignIn(true);
            }
            return false;
        default:
            FeralAssetPacksHandler handler = (FeralAssetPacksHandler) target;
            Objects.requireNonNull(handler);
            // Only request code 1 starts the download.
            if (requestCode == 1) {
                handler.startAssetPackDownload(null);
            }
            return false;
        }
    }

    @Override
    public Object then(Task task) {
        switch (type) {
        case 0:
            FeralCloudDrive drive = (FeralCloudDrive) target;
            Objects.requireNonNull(drive);
            ArrayList list = new ArrayList<>();
            // Null entries are skipped. Each item's download is followed by CloudItemCompletion
            // kind 0, which drops and aborts items whose status is not 1.
            for (FeralCloudDrive.SyncItem item : (ArrayList<FeralCloudDrive.SyncItem>) drive.pendingDownloads) {
                if (item != null) {
                    list.add(drive.downloadFile(item).addOnCompleteListener(new CloudItemCompletion(drive, item, 0)));
                }
            }
            // CloudDriveCallback kind 0 runs once all chained transfers have completed.
            drive.driveClient.whenAll(list).continueWith(new CloudDriveCallback(drive, 0));
            return null;
        default:
            TaskRunner.Folder folder = (TaskRunner.Folder) target;
            // The folder is passed on only if it is the root, otherwise null.
            return folder.isRoot() ? folder : null;
        }
    }

    public GenericTaskHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }
}
