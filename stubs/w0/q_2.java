// Stand-in for the Play Billing Library's launch worker (shrunk to w0.q_2): asks the stand-in client for a buy intent
// for the SKU, with the obfuscated account ID from the extra parameters.
package w0;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class q_2 implements Callable<Bundle> {
    private final com.android.billingclient.api.b_2 client;
    private final String sku;
    private final Bundle extraParams;

    public q_2(com.android.billingclient.api.b_2 client, int apiVersion, String sku, String skuType,
               com.android.billingclient.api.d_2 flowParams, Bundle extraParams) {
        this.client = client;
        this.sku = sku;
        this.extraParams = extraParams;
    }

    @Override
    public Bundle call() {
        // Ignores version and SKU type; the library sends both to the billing service.
        return client.launch(sku, extraParams.getString("accountId"));
    }
}
