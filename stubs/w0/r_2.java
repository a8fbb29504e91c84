// Stand-in for the Play Billing Library's acknowledge worker (shrunk to w0.r_2): acknowledges the token at the stand-in
// client and reports the result.
package w0;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

import java.util.concurrent.Callable;

public final class r_2 implements Callable<Object> {
    private final com.android.billingclient.api.b_2 client;
    private final b_2 params;
    private final AcknowledgePurchaseResponseListener listener;

    public r_2(com.android.billingclient.api.b_2 client, b_2 params, AcknowledgePurchaseResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(client.acknowledge(params.a));
        return null;
    }
}
