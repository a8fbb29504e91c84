package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The meaning of target and payload depends on the callback. onDialogButton needs a
 * FeralAssetPacksHandler and a String pack name. d needs a FeralCloudDrive and a mutable
 * ArrayList.
 */
public final class DialogCallbacks implements FeralCommonDialog.DialogResultListener, h3.a_2
{
    public final Object payload;
    @Override
    public final boolean onDialogButton(final @SuppressWarnings("unused") FeralCommonDialog dialog, @SuppressWarnings("unused") final int button, final int dialogId, @SuppressWarnings("unused") final Object[] contextData)
    {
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
                    i3.e.g(self.context).c(Collections.singletonList(packName));
                }
            }
            else
            {
                System.exit(0);
            }
            return false;
        }
    }
    @Override
    @SuppressWarnings("unchecked")
    public final Object d(final h3.i_2 task)
    {
        final FeralCloudDrive self = (FeralCloudDrive) target;
        // Start syncing queued items by using individual callbacks on each item
        final ArrayList syncingTasks = (ArrayList) payload;
        // Each queued item adds one task to the payload list, so the list must accept additions.
        for (final FeralCloudDrive.SyncItem backupItem : (ArrayList<FeralCloudDrive.SyncItem>) self.pendingTasks)
        {
            syncingTasks.add(self.queueTransfer(backupItem).c(new CloudDriveCallback2(self, backupItem, 1)));
        }
        syncingTasks.size();
        // Combine all transfer tasks and attach the completion callback
        self.driveClient.c(syncingTasks).g(new CloudDriveCallback(self, 1));
        return null;
    }
    public DialogCallbacks(final Object owner, final Object data)
    {
        this.target = owner;
        this.payload = data;
    }
    public final Object target;
}
