/*
 * Acknowledge-purchase listener that does no work in the billing callback itself. It wraps the
 * result, product id, token and purchase in an AcknowledgeResultTask and hands that task to the
 * billing object's task runner to run asynchronously.
 */
package com.belrebex.framework;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;

public final class PurchaseTask implements AcknowledgePurchaseResponseListener
{
    public final FeralGoogleBillingServices.BillingSession owner;
    public final String productId;
    public final String token;
    public final Purchase purchase;

    public PurchaseTask(FeralGoogleBillingServices.BillingSession owner0, String productId1, String token2, Purchase purchase3)
    {
        owner = owner0;
        productId = productId1;
        token = token2;
        purchase = purchase3;
    }

    @Override
    public final void a(w0.d_2 result)
    {
        owner.billing.mTaskRunner.runAsync(owner.billing.new AcknowledgeResultTask(result, productId, token, purchase));
    }
}
