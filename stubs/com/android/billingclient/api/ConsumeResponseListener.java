// Stand-in for the Play Billing Library's ConsumeResponseListener. In the shrunk app this interface was merged into
// its only implementer (ConsumePurchaseCallback) and its onConsumeResponse method became `a`.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void a(w0.d_2 billingResult, String purchaseToken);
}
