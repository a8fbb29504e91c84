// Stand-in for the Play Billing Library's product-details query timeout (shrunk to w0.x_2): reports SERVICE_TIMEOUT.
package w0;

public final class x_2 implements Runnable {
    private final g_2 listener;

    public x_2(g_2 listener, int kind) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.onSkuDetailsResponse(l_2.k, null);
    }
}
