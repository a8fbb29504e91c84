/*
 * Runs one startup action on the activity, chosen by kind. Kind 0 either clears user data or moves
 * on to the next startup step. Kind 1 reports that startup is complete. Any other kind asks
 * whether to use Drive for save sync.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.belrebex.medieval2_android.R;

public final class GameActivityRunnable implements Runnable {
    public final FeralGameActivity activity;

    public final int kind;

    public GameActivityRunnable(FeralGameActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    public void run() {
        switch (this.kind) {
            case 0: {
                // A non-zero clear request means stored data is cleared first, and the clearing
                // waits until the activity is resumed. Otherwise startup goes straight on.
                if (activity.clearUserDataRequest != 0) {
                    ClearSaveDataRunnable clearSaveDataRunnable = new ClearSaveDataRunnable(activity, new GenericTaskHandler(activity, 0));
                    activity.runWhenResumed(true, clearSaveDataRunnable);
                }
                else {
                    activity.runNextStartupStep();
                }
                return;
            }
            case 1: {
                activity.notifyStartupComplete();
                return;
            }
            default: {
                // The Yes/No answer goes to SaveSyncDialogCallback, which stores the choice and
                // decides whether a Drive permission request is needed.
                FeralCommonDialog.showQuestion(activity, new SaveSyncDialogCallback(activity), activity.getReplacedString(R.string.GenericUI_CreateOrSyncSaveProfile_Title), activity.getReplacedString(R.string.GenericUI_GoogleDrivePermissionRequest_Body), activity.getReplacedString(R.string.GenericUI_Yes), activity.getReplacedString(R.string.GenericUI_No));
            }
        }
    }
}
