/*
 * Runnable that performs one action chosen by a numeric task id against a target object whose
 * required type depends on that id. Ids 0 through 5 cast target to FeralGameActivity and either
 * advance startup, push the cursor clamp flag to the capture view, show a review prompt, open
 * notch calibration, or restart cloud save sync. Any other id casts target to
 * FeralGoogleBillingServices and hides its progress bar. Each case casts without checking, so a
 * target of the wrong class fails with ClassCastException.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.framework.fragments.MouseCaptureDialogFragment;
import com.belrebex.framework.fragments.NotchCalibrationDialog;
import com.belrebex.medieval2_android.R;

import java.util.Iterator;

public final class GameActivityTask implements Runnable {
    /**
     * Selects the branch in run() and therefore which class target must be.
     */
    public final int taskId;
    public final Object target;

    public GameActivityTask(Object target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                ((FeralGameActivity) this.target).runNextStartupStep();
                return;
            case 1:
                FeralGameActivity activity = (FeralGameActivity) this.target;
                activity.runNextStartupStep();
                return;
            case 2:
                activity = (FeralGameActivity) this.target;
                MouseCaptureDialogFragment holder = activity.webViewHolder;
                if (holder != null) {
                    // The clamp flag is applied only when both the holder and its capture view
                    // exist; otherwise this task does nothing.
                    boolean cursorClamp = activity.cursorClamped;
                    if (holder.captureView != null) {
                        holder.captureView.setCursorClamp(cursorClamp);
                    }
                }

                return;
            case 3:
                activity = (FeralGameActivity) this.target;
                // Yes/Cancel prompt whose response goes to a MultiModeCallback bound to the
                // activity with mode 0.
                FeralCommonDialog.showConfirmDialog(activity, new MultiModeCallback(activity, 0), null, activity.getGameString(R.string.GenericUI_LeaveReview), activity.getResources().getString(R.string.GenericUI_Yes), activity.getResources().getString(R.string.GenericUI_Cancel));
                return;
            case 4:
            {
                activity = (FeralGameActivity) this.target;
                NotchCalibrationDialog notchCalibrationDialog = new NotchCalibrationDialog();
                notchCalibrationDialog.host = activity;
                notchCalibrationDialog.forceDirect = true;
                notchCalibrationDialog.dismissable = true;
                notchCalibrationDialog.show(activity.getFragmentManager(), "NotchCallibration");
                return;
            }
            case 5:
            {
                CloudSaveSync sync = ((FeralGameActivity) this.target).syncManager;
                // State is reset and rebuilt while holding the class-wide lock, so other code
                // synchronizing on it never sees a half-updated list or flags.
                synchronized (CloudSaveSync.sharedLock) {
                    sync.entries.clear();
                    // Starts from every pending upload for conflict resolution; if syncing
                    // proceeds, the list is narrowed again below.
                    sync.entries.addAll(sync.pendingUploads);
                    sync.resolution = 0;
                    sync.syncStarted = false;
                    sync.finished = false;
                    sync.changed = false;
                    sync.resolveConflicts(false);
                    // If resolveConflicts marks the run finished, nothing further happens here,
                    // including no completion callback.
                    if (!sync.finished) {
                        boolean uploading = false;
                        // A sync starts only when no user choice is pending, none has started yet
                        // and the client's service is available.
                        if (!sync.needsChoice && !sync.syncStarted && sync.client.ensureService()) {
                            sync.syncStarted = true;
                            sync.entries.clear();
                            // only entries already linked to a remote copy take part
                            Iterator iterator = sync.pendingUploads.iterator();

                            while (iterator.hasNext()) {
                                CloudSaveSync.SyncEntry entry = (CloudSaveSync.SyncEntry) iterator.next();
                                if (entry.driveRef != null) {
                                    sync.entries.add(entry);
                                }
                            }

                            // A true result skips the immediate completion callback below.
                            uploading = sync.syncAll();
                        }

                        // With no choice pending and no upload running, completion is reported
                        // now; the listener is cast, so it must be the activity.
                        if (!sync.needsChoice && !uploading) {
                            CloudSaveSync.SyncListener2 listener = sync.listener;
                            if (listener != null) {
                                ((FeralGameActivity) listener).onBackupDone();
                            }
                        }
                    }
                    // Returns inside the synchronized block, so id 5 never reaches the progress
                    // bar call at the end.
                    return;
                }
            }
            default:
        }

        // Reached only by ids outside 0 to 5.
        FeralGoogleBillingServices.callHideProgressBar((FeralGoogleBillingServices) this.target);
    }
}
