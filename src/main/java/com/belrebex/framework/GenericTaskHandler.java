package com.belrebex.framework;

import android.database.Cursor;

import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.ArrayList;
import java.util.Objects;

import clouddrive.DriveApi;
import encoding.Encoding;
import logging.LogEventDropped;
import persistence.EventDatabase;
import persistence.StorageCleaner;
import scheduling.Uploader;
import scheduling.WorkInitializer;
import synchronization.Guard;
import tasks.Continuation;
import tasks.Task;
import transport.TransportContext;

/**
 * type picks the branch in each interface method. For dialogs, 0 clears user data, 1 finishes
 * sign-in and others start asset packs. For execute, 2 cleans storage, 3 resets metrics and others
 * reschedule contexts. For then, 0 starts downloads and others check for a root folder.
 */
public final class GenericTaskHandler implements FeralCommonDialog.DialogResultListener, Continuation, Guard.CriticalSection, EventDatabase.Function {

    public final int type;
    public final Object target;

    @Override
    public boolean onDialogResult(FeralCommonDialog dialog, int dismissedButton, int requestCode, Object[] contextObj) {
        switch (type) {
        case 0:
            FeralGameActivity.clearUserData((FeralGameActivity) target, requestCode);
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
    public Object execute() {
        switch (type) {
        case 2:
            return ((StorageCleaner) target).cleanUp();
        case 3:
            ((Uploader) target).metricsStore.reset();
            return null;
        default:
            WorkInitializer initializer = (WorkInitializer) target;
            for (TransportContext item : initializer.store.loadActiveContexts()) {
                // Every stored active context is scheduled again.
                initializer.scheduler.schedule(item, 1);
            }
            return null;
        }
    }

    @Override
    public Object then(Task task) {
        switch (type) {
        case 0:
            FeralCloudDrive drive = (FeralCloudDrive) target;
            Objects.requireNonNull(drive);
            ArrayList list = new ArrayList<>();
            // Null entries are skipped. Each transfer gets the download continuation, then
            // CloudDriveCallback2 kind 0, which drops and aborts items whose status is not 1.
            for (FeralCloudDrive.SyncItem item : (ArrayList<FeralCloudDrive.SyncItem>) drive.pendingDownloads) {
                if (item != null) {
                    list.add(item.transfer.addListener(new CloudDownloadContinuation(drive, item)).addListener(new CloudDriveCallback2(drive, item, 0)));
                }
            }
            // CloudDriveCallback kind 0 runs once all chained transfers have completed.
            drive.taskHelper.whenAll(list).addOnCompleteListener(new CloudDriveCallback(drive, 0));
            return null;
        default:
            DriveApi.Folder folder = (DriveApi.Folder) target;
            // The folder is passed on only if it is the root, otherwise null.
            return folder.isRoot() ? folder : null;
        }
    }

    public GenericTaskHandler(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public Object apply(Object cursorObj) {
        EventDatabase database = (EventDatabase) target;
        Cursor cursor = (Cursor) cursorObj;

        Encoding encoding = EventDatabase.ENCODING;

        Objects.requireNonNull(database);
        while (cursor.moveToNext()) {
            int id = cursor.getInt(0);
            String name = cursor.getString(1);
            database.recordDropped(id, LogEventDropped.Reason.MESSAGE_TOO_OLD, name);
        }

        return null;
    }
}
