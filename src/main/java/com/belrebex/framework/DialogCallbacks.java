package com.belrebex.framework;

import app.drive.TaskRunner;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.assetpacks.AssetPackManagerFactory;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The meaning of target and payload depends on the constructor. With (owner, data), kind 0:
 * onDialogResult needs a FeralAssetPacksHandler and a String pack name, d needs a FeralCloudDrive
 * and a mutable ArrayList. With (target) alone, kind 1: onDialogResult needs the activity (the
 * write-permission dialog) and d a FeralCloudDrive.CloudFolder (the folder lookup result).
 */
public final class DialogCallbacks implements FeralCommonDialog.DialogResultListener, Continuation
{
    public final Object payload;
    public final int kind;
    @Override
    public final boolean onDialogResult(final @SuppressWarnings("unused") FeralCommonDialog dialog, final int button, final int dialogId, @SuppressWarnings("unused") final Object[] contextData)
    {
        if (kind == 1)
        {
            return onPermissionDialogResult(button);
        }
        final FeralAssetPacksHandler self = (FeralAssetPacksHandler) target;
        final String packName = (String) payload;
        // Dialog id 1 retries the pack. Any other id exits the process.
        boolean reloadParentActivity = dialogId == 1;
        synchronized (self.lock)
        {
            if (reloadParentActivity)
            {
                // The retry is skipped when the pack is no longer pending, and fetchFailed is
                // cleared only when it is retried.
                if (self.pendingPacks.contains(packName))
                {
                    self.fetchFailed = false;
                    AssetPackManagerFactory.getInstance(self.context).fetch(Collections.singletonList(packName));
                }
            }
            else
            {
                System.exit(0);
            }
            return false;
        }
    }

    // The write-permission dialog's buttons, decided on the button id.
    private boolean onPermissionDialogResult(final int buttonId)
    {
        final FeralGameActivity activity = (FeralGameActivity)target;
        // Button 1 starts the download only when requestPermission returns true, but records the
        // request flag either way. Button 2 ends the process.
        if (buttonId == 1)
        {
            if (activity.requestPermission("android.permission.WRITE_EXTERNAL_STORAGE",
                                           2,
                                           "RequestedWrite"))
            {
                activity.googlePlay.startNorsaTra();
            }
            activity.getPreferences().edit()
                                      .putBoolean("RequestedWrite", true)
                                      .apply();
        }
        else if (buttonId == 2)
        {
            System.exit(0);
        }
        return false;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final Object then(final Task task)
    {
        if (kind == 1)
        {
            final FeralCloudDrive.CloudFolder cloudFolder = (FeralCloudDrive.CloudFolder)target;
            // On failure the folder's remote folder keeps its previous value.
            if (task.isSuccessful())
            {
                cloudFolder.remoteFolder = (TaskRunner.Folder)task.getResult();
            }
            return null;
        }
        final FeralCloudDrive self = (FeralCloudDrive) target;
        // Start syncing queued items by using individual callbacks on each item
        final ArrayList syncingTasks = (ArrayList) payload;
        // Each queued item adds one task to the payload list, so the list must accept additions.
        for (final FeralCloudDrive.SyncItem backupItem : (ArrayList<FeralCloudDrive.SyncItem>) self.pendingTasks)
        {
            syncingTasks.add(self.queueTransfer(backupItem).addOnCompleteListener(new CloudItemCompletion(self, backupItem, 1)));
        }
        syncingTasks.size();
        // Combine all transfer tasks and attach the completion callback
        self.driveClient.whenAll(syncingTasks).continueWith(new CloudDriveCallback(self, 1));
        return null;
    }
    public DialogCallbacks(final Object owner, final Object data)
    {
        this.target = owner;
        this.payload = data;
        this.kind = 0;
    }
    public DialogCallbacks(final Object targetIn)
    {
        this.target = targetIn;
        this.payload = null;
        this.kind = 1;
    }
    public final Object target;
}
