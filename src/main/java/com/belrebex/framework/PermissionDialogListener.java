/*
 * Reacts to two startup dialogs on the game activity, chosen by type: type 0 handles the
 * storage-read permission prompt, and any other type handles the cloud-save wait dialog.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

public final class PermissionDialogListener implements FeralCommonDialog.DialogResultListener {

    public final int type;
    public final FeralGameActivity target;

    @Override
    public final boolean onDialogResult(FeralCommonDialog dialog, int dismissedButton, int requestCode, Object[] contextObj) {
        switch (type) {
        case 0: {
            FeralGameActivity activity = target;
            byte[] encodedBytes = FeralGameActivity.encodedBytes;
            Objects.requireNonNull(activity);
            // Button 1 asks for read access; when requestPermission reports true, the read
            // callback runs at once.
            if (dismissedButton == 1) {
                if (activity.requestPermission("android.permission.READ_EXTERNAL_STORAGE", 1, "RequestedRead")) {
                    activity.readStorageCallback.onGranted();
                }
                // The RequestedRead preference is saved after the request, whatever its result.
                activity.getPreferences().edit().putBoolean("RequestedRead", true).apply();
            } else if (dismissedButton == 2) {
                // Button 2 ends the whole process; any other button leaves everything unchanged.
                System.exit(0);
            }
            return false;
        }
        default: {
            FeralGameActivity activity = target;
            byte[] encodedBytes = FeralGameActivity.encodedBytes;
            Objects.requireNonNull(activity);
            // Only button 2 (Cancel) ends the cloud-save wait: conflict handling stops, and the
            // listener is told the backup is done, so startup goes on.
            if (dismissedButton == 2) {
                CloudSaveSync session = activity.syncManager;
                // The listener is optional; with none set, only the finished flag changes.
                session.finished = true;
                CloudSaveSync.SyncListener2 listener = session.listener;
                if (listener != null) {
                    listener.onBackupDone();
                }
            }
            return false;
        }
        }
    }

    public PermissionDialogListener(FeralGameActivity activity, int type) {
        this.type = type;
        this.target = activity;
    }
}
