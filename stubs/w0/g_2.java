// Stand-in for the Play Billing Library's SkuDetailsResponseListener (shrunk to w0.g_2); the library is not on Maven Central.
package w0;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface g_2 {
    void onSkuDetailsResponse(d_2 billingResult, List<SkuDetails> skuDetails);
}
