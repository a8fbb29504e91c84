package com.belrebex.framework;

import android.database.Cursor;

import com.belrebex.framework.fragments.FeralCommonDialog;

import metrics.DroppedEvents;
import storage.EventStore;

public final class SaveSyncDialogCallback implements EventStore.Operation, FeralCommonDialog.DialogResultListener {
    public final Object owner;

    public SaveSyncDialogCallback(Object owner) {
        this.owner = owner;
    }

    /**
     * For each row, column 0 is the count and column 1 the name. Every row is recorded as dropped
     * for reaching max retries. The cursor is not closed here.
     */
    @Override
    public Object apply(Object arg) {
        final EventStore store = (EventStore) owner;
        final Cursor cursor = (Cursor) arg;
        while (cursor.moveToNext()) {
            int value = cursor.getInt(0);
            String name = cursor.getString(1);
            store.recordDroppedEvent(value, DroppedEvents.Reason.MAX_RETRIES_REACHED, name);
        }
        return null;
    }

    @Override
    public boolean onDialogResult(FeralCommonDialog fragment, int buttonID, int linkID, Object[] extra) {
        final FeralGameActivity activity = (FeralGameActivity) this.owner;
        // Link 1 chooses Drive sync. The choice is stored before the network check, so having no
        // network (type 0) only affects this run.
        boolean useDrive = (linkID == 1);
        activity.getDefaultPrefs().edit().putBoolean("UseDriveSaveSync", useDrive).apply();
        if (useDrive) {
            if (activity.getNetworkType() == 0) {
                useDrive = false;
            }
        }
        // This is true when Drive is not used, or when Drive is kept but not signed in. Sign-in is
        // then finished only if a Drive sync is pending.
        boolean mustSignInBeforeStartup = useDrive ? !activity.googlePlay.isSignedIn() : !useDrive;
        if (mustSignInBeforeStartup) {
            activity.signInDone = true;
            if (activity.driveSyncPending) {
                activity.tryFinishSignIn(true);
            }
        }
        return false;
    }
}
