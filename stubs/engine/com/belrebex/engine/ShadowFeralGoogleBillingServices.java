// Part of the engine stand-in (the native library is not rebuilt): the native methods of FeralGoogleBillingServices,
// through which billing hands the account ID, product details, purchases and purchase outcomes to the engine. Each
// call is only recorded.
package com.belrebex.engine;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.belrebex.framework.FeralGoogleBillingServices;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(FeralGoogleBillingServices.class)
public class ShadowFeralGoogleBillingServices
{
    @Implementation
    protected static void nativeAcknowledgePurchase(Purchase purchase)
    {
        EngineCalls.record("nativeAcknowledgePurchase", purchase);
    }

    @Implementation
    protected static void nativeConsumePurchaseCompleted(String productID, String purchaseToken, boolean success)
    {
        EngineCalls.record("nativeConsumePurchaseCompleted", productID, purchaseToken, success);
    }

    @Implementation
    protected static void nativeProcessPurchaseItems(boolean success, Purchase[] purchases, boolean queriedPurchaseItems)
    {
        EngineCalls.record("nativeProcessPurchaseItems", success, purchases, queriedPurchaseItems);
    }

    @Implementation
    protected static void nativeProductDetails(SkuDetails[] products)
    {
        EngineCalls.record("nativeProductDetails", (Object) products);
    }

    @Implementation
    protected static void nativeRequestPurchaseCompleted(int result, String SKUid)
    {
        EngineCalls.record("nativeRequestPurchaseCompleted", result, SKUid);
    }

    @Implementation
    protected static void nativeSetObfuscatedAccountID(String obfuscatedAccountID)
    {
        EngineCalls.record("nativeSetObfuscatedAccountID", obfuscatedAccountID);
    }
}
