// Stand-in for the Play Billing Library's BillingFlowParams (shrunk to com.android.billingclient.api.d_2): what a
// purchase launch asks for.
package com.android.billingclient.api;

import java.util.ArrayList;

public final class d_2 {
    /** Whether the SKU details carry a package name. */
    public boolean a;
    /** The obfuscated account ID. */
    public String b;
    /** The purchase token of the SKU being replaced. */
    public String c;
    /** The obfuscated profile ID. */
    public String d;
    /** The proration mode of a replacement. */
    public int e;
    /** The product details parameters (ProductDetailsParams). */
    public b3.r_2<?> f;
    /** The SKU details to buy. */
    public ArrayList<SkuDetails> g;
    /** Whether the flow is a VR purchase flow. */
    public boolean h;
}
