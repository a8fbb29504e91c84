// Stand-in for the Play Billing Library's consume timeout (shrunk to w0.w_2): reports SERVICE_TIMEOUT with the token.
package w0;

import com.android.billingclient.api.ConsumeResponseListener;

public final class w_2 implements Runnable {
    private final ConsumeResponseListener listener;
    private final e params;

    public w_2(ConsumeResponseListener listener, e params, int kind) {
        this.listener = listener;
        this.params = params;
    }

    @Override
    public void run() {
        listener.a(l_2.k, params.a);
    }
}
