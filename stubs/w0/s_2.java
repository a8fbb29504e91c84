// Stand-in for the Play Billing Library's consume worker (shrunk to w0.s_2): consumes the token at the stand-in client
// and reports the result with the token.
package w0;

import com.android.billingclient.api.ConsumeResponseListener;

import java.util.concurrent.Callable;

public final class s_2 implements Callable<Object> {
    private final com.android.billingclient.api.b_2 client;
    private final e params;
    private final ConsumeResponseListener listener;

    public s_2(com.android.billingclient.api.b_2 client, e params, ConsumeResponseListener listener) {
        this.client = client;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Object call() {
        listener.a(client.consume(params.a), params.a);
        return null;
    }
}
