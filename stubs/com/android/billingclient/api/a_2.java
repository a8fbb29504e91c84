// Stand-in for the Play Billing Library's BillingClient (shrunk to com.android.billingclient.api.a_2).
package com.android.billingclient.api;

public abstract class a_2 {
    /** Ends the connection (endConnection). */
    public abstract void a();

    /** Whether the client is connected and ready (isReady). */
    public abstract boolean b();

    /** The owned in-app purchases (queryPurchases("inapp")), answered at once. */
    public abstract Purchase.a_2 c();

    /** Connects and reports to the listener (startConnection). */
    public abstract void d(w0.c_2 listener);
}
