package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.Objects;

/**
 * Type 0 handles the storage-read prompt. Any other type handles a decline for the game session.
 */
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
            // Button 1 requests read permission and runs the callback if the request returns true.
            // "RequestedRead" is saved either way. Button 2 ends the process.
            if (dismissedButton == 1) {
                if (activity.requestPermission("android.permission.READ_EXTERNAL_STORAGE", 1, "RequestedRead")) {
                    activity.readStorageCallback.onGranted();
                }
                activity.getSettings().edit().putBoolean("RequestedRead", true).apply();
            } else if (dismissedButton == 2) {
                System.exit(0);
            }
            // The result is false for every button.
            return false;
        }
        default: {
            FeralGameActivity activity = target;
            byte[] encodedBytes = FeralGameActivity.encodedBytes;
            Objects.requireNonNull(activity);
            // Only button 2 marks the session declined. The listener is then notified as a
            // FeralGameActivity.
            if (dismissedButton == 2) {
                GameSession session = activity.session;
                session.userDeclined = true;
                GameSession.Listener listener = session.listener;
                if (listener != null) {
                    ((FeralGameActivity) listener).onUserDeclined();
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
