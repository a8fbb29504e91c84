// Stand-in for the Play Billing Library's launch worker for billing API 3 (shrunk to w0.t_2), which has no extra
// parameters and so no account ID.
package w0;

import android.os.Bundle;

import java.util.concurrent.Callable;

public final class t_2 implements Callable<Bundle> {
    private final com.android.billingclient.api.b_2 client;
    private final String sku;

    public t_2(com.android.billingclient.api.b_2 client, String sku, String skuType) {
        this.client = client;
        this.sku = sku;
    }

    @Override
    public Bundle call() {
        // Ignores skuType, which the library sends to the service.
        return client.launch(sku, null);
    }
}
