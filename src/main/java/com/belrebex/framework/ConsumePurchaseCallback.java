/*
 * Consume listener for the billing library. It reports the outcome to native code, removes a
 * consumed token from the purchased items, then clears its pending-request entry and runs the next
 * queued request.
 */
package com.belrebex.framework;

import com.android.billingclient.api.ConsumeResponseListener;

public final class ConsumePurchaseCallback implements ConsumeResponseListener
{
    public final Object owner;
    public final String token;
    public final Object task;

    public ConsumePurchaseCallback(Object owner0, String token1, Object task2)
    {
        owner = owner0;
        token = token1;
        task = task2;
    }

    @Override
    public final void a(w0.d_2 result, String purchaseToken)
    {
        final FeralGoogleBillingServices.BillingSession owner;
        final String token;
        final FeralGoogleBillingServices.BillingSession task;

        // owner and task are stored as Object and cast back to BillingSession here, so a value of
        // another type throws ClassCastException.
        owner = (FeralGoogleBillingServices.BillingSession) this.owner;
        token = this.token;
        task = (FeralGoogleBillingServices.BillingSession) this.task;

        owner.billing.getBillingResultDebugMsg(result);

        // Response code 0 counts as success. Any other code reports failure, but the pending
        // request below is still removed and the queue still advances.
        FeralGoogleBillingServices.nativeConsumePurchaseCompleted(token, purchaseToken, result.a == 0);
        // A consumed purchase is no longer owned, so a later consume cannot pick its token again.
        if (result.a == 0)
        {
            owner.billing.removePurchasedItem(purchaseToken);
        }
        owner.billing.removePendingRequest(300, task);
        owner.billing.executePendingRequest();
    }
}
