// Stand-in for the Play Billing Library's acknowledge timeout (shrunk to w0.p_2): reports SERVICE_TIMEOUT.
package w0;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;

public final class p_2 implements Runnable {
    private final AcknowledgePurchaseResponseListener listener;

    public p_2(AcknowledgePurchaseResponseListener listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.a(l_2.k);
    }
}
