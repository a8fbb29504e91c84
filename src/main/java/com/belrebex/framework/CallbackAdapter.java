package com.belrebex.framework;

import android.content.Context;
import android.content.Intent;

import com.belrebex.framework.fragments.FeralCommonDialog;
import com.google.firebase.messaging.FcmBroadcastProcessor;

/**
 * Meaning of first and second depends on kind and on which interface is called. A mismatch fails
 * at the casts.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public final class CallbackAdapter implements h3.a_2,
                                              FeralCommonDialog.DialogResultListener,
                                              t1.b_2.a_2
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
    public final Object d(h3.i_2 task)
    {
        h3.i_2 result = null;
        switch (kind)
        {
            // Kind 0 transfers the item only when the drive folder exists and the item's folder,
            // if any, has a remote folder. Otherwise it flags an error and returns null.
            case 0:
            {
                final FeralCloudDrive drive = (FeralCloudDrive)first;
                final FeralCloudDrive.SyncItem item = (FeralCloudDrive.SyncItem)second;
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

            default:
            {
                final Context context = (Context)first;
                final Intent intent = (Intent)second;
                // For other kinds, a result of 402 passes the intent to the FCM broadcast
                // processor, with the continuation run inline. Any other result is returned as the
                // same task.
                if ((Integer)task.l() == 402)
                {
                    result = FcmBroadcastProcessor.a(context, intent).h(Runnable::run, s1.r_2.g);
                }
                else
                {
                    result = task;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public final Object b()
    {
        return ((r1.k_2)first).c.w((k1.q_2)second);
    }

    @Override
    public final boolean onDialogButton(FeralCommonDialog dialog,
                                        int buttonId,
                                        int requestCode,
                                        Object[] payload)
    {
        // Any button closes pending purchases for this token.
        final FeralGoogleBillingServices.PurchasesUpdatedTask billing =
            (FeralGoogleBillingServices.PurchasesUpdatedTask)first;
        final String purchaseToken = (String)second;
        billing.outer.onPendingPurchasesClose(purchaseToken);
        return false;
    }
}
