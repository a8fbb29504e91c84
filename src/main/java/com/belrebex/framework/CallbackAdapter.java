/*
 * Adapts two untyped objects to either a task continuation or a dialog-result listener, so one
 * class can be handed to callback APIs that need different interfaces. As a continuation, kind
 * picks the branch, and only kind 0 does any work. As a dialog listener, kind is ignored: first
 * must be a billing purchases-update task and second a purchase token string.
 */
package com.belrebex.framework;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;

@SuppressWarnings({"unchecked", "rawtypes"})
public final class CallbackAdapter implements Continuation,
                                              FeralCommonDialog.DialogResultListener
{
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter(Object firstIn, Object secondIn, int kindIn)
    {
        kind = kindIn;
        first = firstIn;
        second = secondIn;
    }

    @Override
    public final Object then(Task task)
    {
        Task result = null;
        switch (kind)
        {
            case 0:
            {
                final FeralCloudDrive drive = (FeralCloudDrive)first;
                final FeralCloudDrive.SyncItem item = (FeralCloudDrive.SyncItem)second;
                // Queues the item only if it has no folder, or its folder already has a remote
                // counterpart, and the drive folder exists. Otherwise it sets the drive's error
                // flag, and then returns null as the continuation's result.
                if ((item.folder == null ||
                    item.folder.remoteFolder != null) &&
                    drive.driveFolder != null)
                {
                    result = drive.queueTransfer(item);
                }
                else
                {
                    drive.hasError = true;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public final boolean onDialogResult(FeralCommonDialog dialog,
                                        int buttonId,
                                        int requestCode,
                                        Object[] payload)
    {
        final FeralGoogleBillingServices.PurchasesUpdatedTask billing =
            (FeralGoogleBillingServices.PurchasesUpdatedTask)first;
        final String purchaseToken = (String)second;
        billing.outer.onPendingPurchasesClose(purchaseToken);
        return false;
    }
}
