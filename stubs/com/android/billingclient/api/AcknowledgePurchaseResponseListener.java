// Stand-in for the Play Billing Library's AcknowledgePurchaseResponseListener. In the shrunk app this interface was
// merged into its only implementer (PurchaseTask) and its onAcknowledgePurchaseResponse method became `a`.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void a(w0.d_2 billingResult);
}
