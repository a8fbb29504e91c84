// Stand-in for the Play Billing Library's PurchasesUpdatedListener (shrunk to w0.f_2); the library is not on Maven Central.
package w0;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface f_2 {
    void onPurchasesUpdated(d_2 billingResult, List<Purchase> purchases);
}
