/*
 * Only kind 0 does anything when run; any other kind is a no-op. For kind 0, first must be a
 * FeralGoogleBillingServices and second a Purchase, or the casts throw ClassCastException.
 */
package com.belrebex.framework;

import com.android.billingclient.api.Purchase;

/**
 * Kind 0 hands a purchase to billing services as a background purchase.
 */
public final class PurchaseJobRunnable implements Runnable
{
    public final int kind;
    public final Object first;
    public final Object second;

    public PurchaseJobRunnable(final Object first0, final Object second1, final int kind2)
    {
        this.kind = kind2;
        this.first = first0;
        this.second = second1;
    }

    @Override
    public final void run()
    {
        switch (this.kind)
        {
            case 0:
            {

                FeralGoogleBillingServices.addBackgroundPurchase((FeralGoogleBillingServices) this.first, (Purchase) this.second);
            }
            break;
        }
    }
}
