package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

public final class SaveSyncDialogCallback implements FeralCommonDialog.DialogResultListener {
    public final Object owner;

    public SaveSyncDialogCallback(Object owner) {
        this.owner = owner;
    }

    @Override
    public boolean onDialogResult(FeralCommonDialog fragment, int buttonID, int linkID, Object[] extra) {
        final FeralGameActivity activity = (FeralGameActivity) this.owner;
        // Link 1 chooses Drive sync. The choice is stored before the network check, so having no
        // network (type 0) only affects this run.
        boolean useDrive = (linkID == 1);
        activity.getPreferences().edit().putBoolean("UseDriveSaveSync", useDrive).apply();
        if (useDrive) {
            if (activity.getNetworkType() == 0) {
                useDrive = false;
            }
        }
        // This is true when Drive is not used, or when no Drive permission request could be started.
        // Otherwise the request's result (1002) finishes sign-in.
        boolean mustSignInBeforeStartup = useDrive ? !activity.googlePlay.requestDriveScope() : !useDrive;
        if (mustSignInBeforeStartup) {
            activity.signInDone = true;
            if (activity.driveSyncPending) {
                activity.tryFinishSignIn(true);
            }
        }
        return false;
    }
}
