// Stand-in for the Play Billing Library's BillingFlowParams.ProductDetailsParams (shrunk to
// com.android.billingclient.api.c_2). The project never builds one; it only appears in casts.
package com.android.billingclient.api;

public final class c_2 {
}
