// Stand-in for the Play Billing Library's product-details query worker (shrunk to w0.v_2): asks the stand-in client
// for the details of the requested SKUs and hands them to the listener.
package w0;

import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class v_2 implements Callable<Object> {
    private final com.android.billingclient.api.b_2 client;
    private final String skuType;
    private final List<m_2> skus;
    private final g_2 listener;

    public v_2(com.android.billingclient.api.b_2 client, String skuType, ArrayList<m_2> skus, g_2 listener) {
        this.client = client;
        this.skuType = skuType;
        this.skus = skus;
        this.listener = listener;
    }

    @Override
    public Object call() {
        final List<String> ids = new ArrayList<>();
        for (m_2 sku : skus) {
            ids.add(sku.a);
        }
        final List<SkuDetails> details = client.queryDetails(skuType, ids);
        // Always reports OK with an empty message here; the library passes on the service's
        // failure codes.
        listener.onSkuDetailsResponse(new d_2(0, ""), details);
        return null;
    }
}
